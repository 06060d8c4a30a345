/*
 * Reads and writes the app's customer records through its content provider: customers, their phone
 * directory entries, teams, log entries, performance rows, email types and tags. saveOrUpdate
 * carries the main path. It derives name initials and then takes one of two branches. For a new
 * customer it inserts the customer with its directory rows, a first log entry, a raised team
 * member count and, for one team code, a performance row. For an existing customer it updates the
 * row and reconciles its directory rows against the edited list. When the sync_add preference is
 * on, both branches also write the name and numbers into the system contacts in one batch. New row
 * ids come from getMaxId on the base class.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomerEditBiz extends PersistentBiz {

    public CustomerEditBiz(Context ctx) {
        super(ctx);
    }

    /**
     * Returns email types ordered by name ascending, converted by EmailTypeVO.fromCursor.
     */
    public List<EmailTypeVO> getAllEmailTyps(boolean isSort) throws SQLException {
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_EMAIL_TYPE, null,
                null, null, "COL_NAME asc");
        List<EmailTypeVO> emailTypes = EmailTypeVO.fromCursor(cursor);
        return emailTypes;
    }

    /**
     * Teams come back in their COL_ORDER sequence.
     */
    public List<TeamVO> getAllTeam(boolean isSort) throws SQLException {
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null,
                null, null, "COL_ORDER asc");
        List<TeamVO> teams = TeamVO.fromCursor(cursor);
        return teams;
    }

    /**
     * Returns the first row with this id, or null when none exists.
     */
    public CustomerVO findCustomerById(long customerId) throws SQLException {
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_CUSTOMER, null,
                "COL_ID=?",
                new String[]{"" + customerId}, null);
        List<CustomerVO> customers = CustomerVO.fromCursor(cursor);
        return (customers != null && customers.size() > 0) ? customers.get(0) : null;
    }

    /**
     * Returns all directory rows of the customer, matched on COL_CUSTOMER_ID; currentCustomer must
     * not be null.
     */
    public List<DirectoryVO> findDirectorysByCustomer(CustomerVO currentCustomer)
            throws SQLException {
        Cursor cursor = null;
        cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_DIRECTORY,
                null,
                "COL_CUSTOMER_ID=?",
                new String[]{"" + currentCustomer.customerId}, null);
        List<DirectoryVO> directorys = DirectoryVO.fromCursor(cursor);
        return directorys;
    }

    /**
     * Gets a customer id from getMaxId on the customer table, the same source saveOrUpdate uses
     * for a new customer.
     */
    public long getCustomerMaxId() throws SQLException {
        return getMaxId(Constants.Provider.URI_CUSTOMER);
    }

    /**
     * Returns null when no team has this id.
     */
    public TeamVO findTeamById(long teamId) throws SQLException {
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null,
                "COL_ID=?", new String[]{"" + teamId}, null);
        List<TeamVO> teams = TeamVO.fromCursor(cursor);
        return (teams != null && teams.size() > 0) ? teams.get(0) : null;
    }

    /**
     * A dirtyCustomerTO with customerId 0 is inserted as new; any other id updates that row.
     * dirtyDirectorys is the complete edited list of numbers for the customer. oldName is the name
     * before the edit and is used to find the matching system contact. Ids, initials and log data
     * are written back into the passed objects.
     */
    public void saveOrUpdate(CustomerTO dirtyCustomerTO,
                             ArrayList<DirectoryVO> dirtyDirectorys, String oldName) throws SQLException {

        ContentResolver cr = ctx.getContentResolver();

        GregorianCalendar calendar = new GregorianCalendar();

        ctx.getString(R.string.sms);

        // All teams are loaded once and keyed by teamId, so the new customer's team can be picked
        // from the map without another query.
        Cursor cursor = cr.query(Constants.Provider.URI_TEAM, null,
                null, null, null);

        List<TeamVO> teams = TeamVO.fromCursor(cursor);
        HashMap<Long, TeamVO> teamVOMap = new HashMap<Long, TeamVO>();
        if (teams.size() > 0) {
            for (TeamVO teamVO : teams) {
                teamVOMap.put(teamVO.teamId, teamVO);
            }
        }

        //添加拼音
        // The initial (letter strip) and initials (name sort, search), as for imported customers.
        dirtyCustomerTO.firstText = StringUtils.converterToFirstChar(dirtyCustomerTO.name, CharCase.UPPER);
        dirtyCustomerTO.shortText = StringUtils.converterToShortChar(dirtyCustomerTO.name, CharCase.UPPER);

        // Defaults to true, so contacts are written to the system address book unless the
        // preference is turned off.
        boolean isSyncAdd = Global.getPrefer(
                ctx).getBoolean(
                "sync_add", true);


        if (dirtyCustomerTO.customerId == 0) {
            // The id is assigned before the insert so that the directory rows and the log entry
            // below can refer to it.
            dirtyCustomerTO.customerId = getMaxId(Constants.Provider.URI_CUSTOMER);
            cr.insert(Constants.Provider.URI_CUSTOMER,
                    CustomerVO.createContentValue(dirtyCustomerTO));

            Iterator<DirectoryVO> iterator = dirtyDirectorys.iterator();
            DirectoryVO director = null;
            while (iterator.hasNext()) {
                director = iterator.next();
                // Entries that already carry a contactId keep it; only those with 0 get a new id.
                if (director.contactId == 0)
                    director.contactId = getMaxId(Constants.Provider.URI_DIRECTORY);
                cr.insert(Constants.Provider.URI_DIRECTORY,
                        DirectoryVO.createContentValue(director));
            }

            // The team is looked up by the customer's teamId. Its name becomes the log description
            // and its member count is raised below.
            TeamVO teamVO = teamVOMap.get(dirtyCustomerTO.teamId);

            // Builds the first log entry for a new customer: type code 4, empty content and the
            // team name as type description. It is stamped with the current time both in
            // milliseconds and as a formatted date.
            LogVO logVO = new LogVO();
            logVO.logId = getMaxId(Constants.Provider.URI_LOG);
            logVO.content = "";
            logVO.customerId = dirtyCustomerTO.customerId;
            long millTime = System.currentTimeMillis();
            logVO.dateTime = millTime;
            calendar.setTimeInMillis(millTime);
            logVO.simpleLogDate = Global.formatDate(calendar.getTime());
            logVO.typeCode = 4;
            logVO.typeDesc = teamVO.name;
            cr.insert(Constants.Provider.URI_LOG,
                    LogVO.createContentValue(logVO));

            // The customer row was inserted before the log existed, so it is updated here to point
            // at the log. This sets lastLogId, lastLogTime and lastLogType, with changeMillTime
            // set to the same moment.
            dirtyCustomerTO.lastLogId = logVO.logId;

            dirtyCustomerTO.changeMillTime = millTime;
            dirtyCustomerTO.lastLogTime = logVO.dateTime;
            dirtyCustomerTO.lastLogType = logVO.typeDesc;
            cr.update(Constants.Provider.URI_CUSTOMER,
                    CustomerVO.createContentValue(dirtyCustomerTO),
                    "COL_ID=?",
                    new String[]{"" + dirtyCustomerTO.customerId});

            // The count is raised on the in-memory TeamVO loaded above and the whole row is
            // written back, so the stored value becomes the loaded value plus one.
            teamVO.memberCount++;
            cr.update(Constants.Provider.URI_TEAM,
                    TeamVO.createContentValue(teamVO),
                    "COL_ID=?",
                    new String[]{"" + teamVO.teamId});

            // Only for a team whose teamCode is 100 is a performance row with money 0 added,
            // linked to the customer and the new log entry.
            if (teamVO.teamCode == 100) {
                PerformanceVO performanceVO = new PerformanceVO();
                performanceVO.performanceId = getMaxId(Constants.Provider.URI_PERFORMANCE);
                performanceVO.customerId = dirtyCustomerTO.customerId;
                performanceVO.logId = logVO.logId;
                performanceVO.money = 0;
                performanceVO.time = System.currentTimeMillis();
                cr.insert(Constants.Provider.URI_PERFORMANCE,
                        PerformanceVO.createContentValue(performanceVO));


            }
            // The batch first makes one raw contact with empty values at index 0. It then adds a
            // name row and one phone row per non-null number, each taking RAW_CONTACT_ID from
            // operation 0 by back reference, so the raw contact insert must stay first in the
            // list. A null name becomes an empty display name.
            if (isSyncAdd) {
                ArrayList<android.content.ContentProviderOperation> operationList =
                        new ArrayList<android.content.ContentProviderOperation>();

                android.content.ContentProviderOperation.Builder builder =
                        android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
                ContentValues values = new ContentValues();
                builder.withValues(values);
                operationList.add(builder.build());

                builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                builder.withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                builder.withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, dirtyCustomerTO.name == null ? "" : dirtyCustomerTO.name);
                operationList.add(builder.build());

                iterator = dirtyDirectorys.iterator();
                while (iterator.hasNext()) {
                    director = iterator.next();
                    if (director.num != null) {
                        builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER, director.num);
                        builder.withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        // Each phone row is marked as primary.
                        builder.withValue(
                                ContactsContract.Data.IS_PRIMARY, 1);
                        operationList.add(builder.build());
                    }
                }
                // A failed batch is logged and reported but not rethrown, so the app's rows
                // written above stay in place.
                try {
                    ctx.getContentResolver().applyBatch("com.android.contacts", operationList);
                } catch (Exception e) {
                    NLog.e(e);
                    ExceptionUtils.reportError(ctx, e);
                }
            }

        } else {
            // For an existing customer, the row is overwritten from dirtyCustomerTO, including the
            // initials computed above.
            cr.update(Constants.Provider.URI_CUSTOMER,
                    CustomerVO.createContentValue(dirtyCustomerTO),
                    "COL_ID=?",
                    new String[]{"" + dirtyCustomerTO.customerId});

            // Numbers are matched by string equality only. A stored number missing from the new
            // list is deleted, and a new number missing from the stored list is inserted. Entries
            // whose number appears in both lists are left as stored. Entries without a number
            // match each other.
            ArrayList<DirectoryVO> needDelete = new ArrayList<DirectoryVO>();
            ArrayList<DirectoryVO> needAdd = new ArrayList<DirectoryVO>();

            DirectoryVO searchParams = new DirectoryVO();
            searchParams.customerId = dirtyCustomerTO.customerId;
            cursor = cr.query(Constants.Provider.URI_DIRECTORY, null,
                    "COL_CUSTOMER_ID=?", new String[]{"" + dirtyCustomerTO.customerId}, null);
            List<DirectoryVO> oldDirectors = DirectoryVO.fromCursor(cursor);
            // Example: with stored numbers A and B and edited list B and C, A is deleted, C is
            // inserted and B's stored row is kept. Duplicates collapse too: A stored twice with A
            // once in the edited list deletes nothing.
            for (DirectoryVO dir : oldDirectors) {
                boolean find = false;
                for (DirectoryVO curDir : dirtyDirectorys) {
                    if (dir.num == null ? curDir.num == null : dir.num.equals(curDir.num)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    needDelete.add(dir);
                }
            }

            for (DirectoryVO curDir : dirtyDirectorys) {
                boolean find = false;
                for (DirectoryVO dir : oldDirectors) {
                    if (curDir.num == null ? dir.num == null : curDir.num.equals(dir.num)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    needAdd.add(curDir);
                }
            }

            Iterator<DirectoryVO> iterator = needDelete.iterator();
            while (iterator.hasNext()) {
                DirectoryVO dir = iterator.next();
                // Rows are removed by their contactId, which is stored in COL_ID.
                cr.delete(Constants.Provider.URI_DIRECTORY,
                        "COL_ID=?",
                        new String[]{"" + dir.contactId});
            }


            iterator = needAdd.iterator();
            while (iterator.hasNext()) {
                DirectoryVO dir = iterator.next();
                // Added entries without an id get one from getMaxId; entries with an id keep it.
                if (dir.contactId == 0) {
                    dir.contactId = getMaxId(Constants.Provider.URI_DIRECTORY);
                }
                cr.insert(Constants.Provider.URI_DIRECTORY,
                        DirectoryVO.createContentValue(dir));
            }
            // The stored numbers are looked up until a matching system contact is found, and
            // then a single batch is built and applied.
            if (isSyncAdd) {
                try {
                    // Zero means no matching system contact has been found yet; the loop stops as
                    // soon as one is found.
                    long raw_contact_id = 0;
                    for (DirectoryVO oldDirector : oldDirectors) {
                        if (raw_contact_id != 0) {
                            break;
                        }
                        // Each stored number goes to the phone lookup, which matches by number.
                        // The number it returns is then used to find Phone rows that also carry
                        // oldName as display name. A system contact is therefore matched only if
                        // it still has the customer's previous name.
                        Uri phoneUri = Uri
                                .withAppendedPath(
                                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                        Uri.encode(oldDirector.num));
                        Cursor phoneCursor = ctx.getContentResolver().query(
                                phoneUri,
                                new String[]{ContactsContract.PhoneLookup.NUMBER},
                                null,
                                null, null);
                        if (phoneCursor != null) {
                            // A freshly returned cursor sits before its first row, so isFirst is
                            // false and moveToFirst reads the first match.
                            if (phoneCursor.getCount() > 0 && !phoneCursor.isFirst()) {
                                phoneCursor.moveToFirst();
                                String phoneNumber = phoneCursor.getString(0);
                                Cursor phoneIdCursor = ctx.getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
                                        ContactsContract.CommonDataKinds.Phone.NUMBER + "=? and " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?",
                                        new String[]{phoneNumber, oldName}, null);
                                if (phoneIdCursor != null && phoneIdCursor.getCount() > 0 && !phoneIdCursor.isFirst()) {
                                    phoneIdCursor.moveToFirst();
                                    raw_contact_id = phoneIdCursor.getLong(0);
                                }
                                phoneIdCursor.close();
                            }
                            phoneCursor.close();
                        }
                    }


                        ArrayList<android.content.ContentProviderOperation> operationList =
                                new ArrayList<android.content.ContentProviderOperation>();

                        // With a known raw contact, the batch deletes all its phone rows, sets the
                        // new name on its name row and inserts every non-null number from the
                        // edited list. The delete comes first so the edited list replaces the old
                        // numbers rather than adding to them.
                        if (raw_contact_id != 0) {
                            android.content.ContentProviderOperation.Builder builder =
                                    android.content.ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                            builder.withSelection(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(raw_contact_id), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
                            operationList.add(builder.build());

                            builder = android.content.ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, dirtyCustomerTO.name == null ? "" : dirtyCustomerTO.name);
                            builder.withSelection(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(raw_contact_id), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
                            operationList.add(builder.build());

                            for (DirectoryVO directory : dirtyDirectorys) {
                                if (directory.num != null) {
                                    builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                                    // The raw contact id is set directly here because the raw
                                    // contact already exists.
                                    builder.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                                    builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, directory.num);
                                    builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    operationList.add(builder.build());
                                }
                            }

                        } else {
                            // With no match, a new system contact is created the same way as for a
                            // new customer, with back references pointing at operation 0.
                            android.content.ContentProviderOperation.Builder builder =
                                    android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
                            ContentValues values = new ContentValues();
                            builder.withValues(values);
                            operationList.add(builder.build());

                            builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                            builder.withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                            builder.withValue(
                                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, dirtyCustomerTO.name);
                            operationList.add(builder.build());

                            for (DirectoryVO directory : dirtyDirectorys) {
                                if (directory.num != null) {
                                    builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(
                                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                                    builder.withValue(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER, directory.num);
                                    builder.withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    builder.withValue(
                                            ContactsContract.Data.IS_PRIMARY, 1);
                                    operationList.add(builder.build());
                                }
                            }


                        }
                        // A failure in the batch is logged and reported but not rethrown.
                        try {
                            ctx.getContentResolver().applyBatch("com.android.contacts", operationList);
                        } catch (Exception e) {
                            NLog.e(e);
                            ExceptionUtils.reportError(ctx, e);
                        }

                } catch (Exception e) {
                    // Errors during the lookup or while building the batch are only logged.
                    NLog.e(e);
                }


            }

        }
    }

    /**
     * True when some customer has exactly this name, compared as stored.
     */
    public boolean checkCustomer(String name) throws SQLException {
        boolean exist = false;
        String where = "COL_NAME=?";
        String[] params = new String[]{name};
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_CUSTOMER,
                new String[]{},
                where, params, null);
        if (cursor.getCount() > 0) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    /**
     * Returns the name of another customer whose directory holds exactly this number. It returns
     * an empty string when no row has the number, when the number belongs to customerId itself, or
     * on any error. Only the first matching directory row is checked. Example: if the number is
     * stored for customer 7, a call with 5 gives customer 7's name and a call with 7 gives "".
     */
    public String checkNum(long customerId, String num) throws SQLException {
        String name = "";

        try {
            String where = "COL_NUMBER=?";
            String[] params = new String[]{num};
            Cursor cursor = ctx.getContentResolver().query(
                    Constants.Provider.URI_DIRECTORY,
                    new String[]{"COL_CUSTOMER_ID"},
                    where, params, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                long resCustomerId = cursor.getLong(0);
                if (resCustomerId != customerId) {
                    Cursor customerCursor = ctx.getContentResolver().query(
                            Constants.Provider.URI_CUSTOMER,
                            new String[]{"COL_NAME"},
                            "COL_ID=?",
                            new String[]{"" + resCustomerId}, null);
                    if (customerCursor.getCount() > 0) {
                        customerCursor.moveToNext();
                        name = customerCursor.getString(0);
                    }
                    customerCursor.close();
                }
            }
            cursor.close();
        } catch (Exception e) {
            name = "";
        } finally {
            // The return in finally ends the method with name in every case, including after the
            // catch.
            return name;
        }

    }

    /**
     * Inserts an email type with a new id only when no row already has this exact name, so
     * repeated calls with the same name add one row.
     */
    public void checkAndSaveEmailType(String emailTypeName) throws SQLException {
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = cr.query(Constants.Provider.URI_EMAIL_TYPE,
                new String[]{"COL_ID"},
                "COL_NAME=?",
                new String[]{emailTypeName},
                null);
        if (cursor.getCount() <= 0) {
            EmailTypeVO emailTypeVO = new EmailTypeVO();
            emailTypeVO.emailTypeId = getMaxId(Constants.Provider.URI_EMAIL_TYPE);
            emailTypeVO.name = emailTypeName;
            ctx.getContentResolver().insert(
                    Constants.Provider.URI_EMAIL_TYPE,
                    EmailTypeVO.createContentValue(emailTypeVO));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns tag names in the order the provider gives them, since no sort order is passed.
     */
    public ArrayList<String> getAllTagNames() throws SQLException {
        ArrayList<String> tagNames = new ArrayList<String>();
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TAG, null, null, null, null);
        List<TagVO> tags = TagVO.fromCursor(cursor);
        for (int i = 0, size = tags.size(); i < size; i++) {
            tagNames.add(tags.get(i).name);
        }
        return tagNames;
    }

    /**
     * Inserts a tag with a new id without checking whether the name already exists.
     */
    public void addTag(String tagName) throws SQLException {
        TagVO tagVO = new TagVO();
        tagVO.tagId = getMaxId(Constants.Provider.URI_TAG);
        tagVO.name = tagName;
        ctx.getContentResolver().insert(
                Constants.Provider.URI_TAG,
                TagVO.createContentValue(tagVO));
    }
}
