/*
 * Exposes the app's SQLite tables through Android's ContentProvider interface, so other components
 * reach them by content URI. A static UriMatcher turns each URI path into a numeric code. Insert,
 * query, update and delete each switch on that code to pick a table name, then pass the caller's
 * selection, values and sort order straight to SQLiteDatabase. onCreate builds the DBHelper that
 * every other method takes its database from, so it must run before them, which the framework
 * arranges. applyBatch wraps the inherited per-operation dispatch in one transaction, so a batch
 * commits or rolls back as a whole.
 */
package com.nordenia.superseller.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class SellerContentProvider extends ContentProvider {
    /**
     * Created in onCreate and shared by all operations; each call asks it for a database instead
     * of keeping one in a field.
     */
    private DBHelper dbHelper;
    /**
     * Codes come in pairs. An odd code names a whole table path, such as "customer" (1001), and
     * the next even code names that path with a numeric id, "customer/#" (1002). sys_msg breaks
     * the pattern with 1023 and 1026, and 1024 is the join path. Unmatched URIs give NO_MATCH
     * (-1).
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Every path is registered under this one authority string, so a URI with any other
        // authority falls to each method's default branch.
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","customer", 1001);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","customer/#",1002);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","directory", 1003);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","directory/#",1004);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","log", 1005);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","log/#",1006);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","team", 1007);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","team/#",1008);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","timer_task", 1009);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","timer_task/#",1010);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","goal", 1011);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","goal/#",1012);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","performance", 1013);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","performance/#",1014);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","email_type", 1015);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","email_type/#",1016);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","tag", 1017);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","tag/#",1018);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","msg", 1019);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","msg/#",1020);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","template", 1021);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","template/#",1022);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","customer_join_directory", 1024);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","sys_msg", 1023);
        uriMatcher.addURI("com.nordenia.superseller.CONTENT_PROVIDER","sys_msg/#",1026);
    }

    /**
     * The framework creates providers through this public no-argument constructor; setup belongs
     * in onCreate, where a Context is available.
     */
    public SellerContentProvider() {
    }

    /**
     * Deletes from the table picked by a collection code, using the caller's selection, and
     * returns the number of rows removed; a null selection removes every row in that table. An
     * item URI such as "customer/5" (code 1002) reaches the default branch and throws, so a single
     * row is chosen through selection, e.g. "COL_ID=?" with {"5"}.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long flag = 0;
        switch (uriMatcher.match(uri)) {
            case 1001:
                flag = db.delete("TAB_CUSTOMER",selection,selectionArgs);
                break;
            // The "directory" path maps to TAB_CONTACT here and in every other method.
            case 1003:
                flag = db.delete("TAB_CONTACT",selection,selectionArgs);
                break;
            case 1005:
                flag = db.delete("TAB_LOG",selection,selectionArgs);
                break;
            case 1007:
                flag = db.delete("TAB_TEAM",selection,selectionArgs);
                break;
            case 1009:
                flag = db.delete("TAB_TIMER_TASK",selection,selectionArgs);
                break;
            case 1011:
                flag = db.delete("TAB_GOAL",selection,selectionArgs);
                break;
            case 1013:
                flag = db.delete("TAB_PERFORMANCE",selection,selectionArgs);
                break;
            case 1015:
                flag = db.delete("TAB_EMAIL_TYPE",selection,selectionArgs);
                break;
            case 1017:
                flag = db.delete("TAB_TAG",selection,selectionArgs);
                break;
            case 1019:
                flag = db.delete("TAB_MSG",selection,selectionArgs);
                break;
            case 1021:
                flag = db.delete("TAB_TEMPLATE",selection,selectionArgs);
                break;
            case 1023:
                flag = db.delete("TAB_SYS_MSG",selection,selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return (int) flag;
    }

    @Override
    public String getType(Uri uri) {
        // MIME types are not supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Inserts values into the table picked by the code and returns the caller's URI with the new
     * row id appended, e.g. .../customer becomes .../customer/12 when SQLite assigns rowid 12. id
     * starts at -1, which is also what SQLiteDatabase.insert returns on failure. So both a failed
     * insert and an unmatched URI come back ending in "/-1" without throwing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = -1;
        switch (uriMatcher.match(uri)) {
            case 1001:
                id = db.insert("TAB_CUSTOMER", null, values);
                break;
            case 1003:
                id = db.insert("TAB_CONTACT", null, values);
                break;
            case 1005:
                // Log rows go through replace: if the values clash with a unique or primary key,
                // the old row is deleted and this one inserted, and the id returned is the new
                // row's.
                id = db.replace("TAB_LOG", null, values);
                break;
            case 1007:
                id = db.insert("TAB_TEAM", null, values);
                break;
            case 1009:
                id = db.insert("TAB_TIMER_TASK", null, values);
                break;
            case 1011:
                id = db.insert("TAB_GOAL", null, values);
                break;
            case 1013:
                id = db.insert("TAB_PERFORMANCE", null, values);
                break;
            case 1015:
                id = db.insert("TAB_EMAIL_TYPE", null, values);
                break;
            case 1017:
                id = db.insert("TAB_TAG", null, values);
                break;
            case 1019:
                id = db.insert("TAB_MSG", null, values);
                break;
            case 1021:
                id = db.insert("TAB_TEMPLATE", null, values);
                break;
            case 1023:
                id = db.insert("TAB_SYS_MSG", null, values);
                break;
            default:
                break;
        }
        // A caller reading the id back, e.g. with ContentUris.parseId, gets -1 for a failed or
        // unmatched insert.
        return Uri.withAppendedPath(uri, "" + id);
    }

    /**
     * The database behind this provider, so that a caller in this process can hold several
     * resolver calls in one transaction.
     */
    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Only builds the helper, and returning true tells the framework the provider loaded; each
     * operation requests the database itself when it runs.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        return true;
    }

    /**
     * Queries the table picked by a collection code, or the customer–contact join for 1024, with
     * no grouping or having clause. Item codes and unknown paths throw. The returned cursor
     * belongs to the caller, who must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1001:
                // The table is aliased tab_customer, so selection and sortOrder may qualify
                // columns as tab_customer.COL_NAME.
                cursor = db.query("TAB_CUSTOMER as tab_customer ", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 1003:
                cursor = db.query("TAB_CONTACT", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 1005:
                cursor = db.query("TAB_LOG", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1007:
                cursor = db.query("TAB_TEAM", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 1009:
                cursor = db.query("TAB_TIMER_TASK", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1011:
                cursor = db.query("TAB_GOAL", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1013:
                cursor = db.query("TAB_PERFORMANCE", projection,
                        selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 1015:
                cursor = db.query("TAB_EMAIL_TYPE", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1017:
                cursor = db.query("TAB_TAG", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 1019:
                cursor = db.query("TAB_MSG", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1021:
                cursor = db.query("TAB_TEMPLATE", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1023:
                cursor = db.query("TAB_SYS_MSG", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1024:
                // Customers joined with their contacts
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                // This is an inner join: a customer with no contact row is left out, and a
                // customer with three contacts yields three rows. Any column name present in both
                // tables must be qualified with t_customer or t_contact in projection, selection
                // and sortOrder.
                qb.setTables("TAB_CUSTOMER as t_customer join TAB_CONTACT as t_contact on t_customer.COL_ID = t_contact.COL_CUSTOMER_ID");
                cursor = qb.query(db, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return cursor;
    }

    /**
     * Updates the rows matching selection in the table picked by a collection code and returns how
     * many changed; a null selection updates every row. Item and unknown codes throw, as in
     * delete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long flag = 0;
        switch (uriMatcher.match(uri)) {
            case 1001:
                flag = db.update("TAB_CUSTOMER", values, selection,
                        selectionArgs);
                break;
            case 1003:
                flag = db.update("TAB_CONTACT", values, selection, selectionArgs);
                break;
            case 1005:
                flag = db.update("TAB_LOG", values, selection,
                        selectionArgs);
                break;
            case 1007:
                flag = db.update("TAB_TEAM", values, selection,
                        selectionArgs);
                break;
            case 1009:
                flag = db.update("TAB_TIMER_TASK", values, selection, selectionArgs);
                break;
            case 1011:
                flag = db.update("TAB_GOAL", values, selection,
                        selectionArgs);
                break;
            case 1013:
                flag = db.update("TAB_PERFORMANCE", values, selection, selectionArgs);
                break;
            case 1015:
                flag = db.update("TAB_EMAIL_TYPE", values, selection,
                        selectionArgs);
                break;
            case 1017:
                flag = db.update("TAB_TAG", values, selection, selectionArgs);
                break;
            case 1019:
                flag = db.update("TAB_MSG", values, selection,
                        selectionArgs);
                break;
            case 1021:
                flag = db.update("TAB_TEMPLATE", values, selection,
                        selectionArgs);
                break;
            case 1023:
                flag = db.update("TAB_SYS_MSG", values, selection,
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return (int) flag;
    }


    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Run the whole batch in a single transaction
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The inherited applyBatch runs each operation in list order, on this thread, through
            // this provider's insert, update and delete.
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if every operation succeeded. An exception from any of them, including
            // OperationApplicationException, skips this line, so endTransaction rolls back the
            // whole batch; for example, a failed third insert also undoes the first two.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on every path, committing when the transaction was marked successful and
            // rolling back otherwise; it must pair with the beginTransaction above on the same
            // thread.
            db.endTransaction();
        }
    }
}
