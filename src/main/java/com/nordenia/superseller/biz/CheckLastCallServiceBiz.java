/*
 * Looks up call-related data. It finds which customer owns a phone number, whether a call log row
 * already exists for a customer at a given time, the newest system call record after an off-hook
 * moment, and whether a number is in the device contacts. Each method runs its own content
 * resolver queries through the Context held by the base class. Each method closes its cursors
 * before returning, so calls share no state.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.CallLogTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CheckLastCallServiceBiz extends PersistentBiz {

    public CheckLastCallServiceBiz(Context ctx) {
        super(ctx);
    }

    /**
     * Runs two queries. The first collects customer ids whose contact row has this number, and the
     * second loads the full customer row for the first id found. Returns null when the number
     * matches no contact or the customer row is missing; otherwise it wraps the row in a
     * CustomerTO.
     */
    public CustomerTO findCustomerByContactNum(String phoneNum)
            throws SQLException {
        // The nested select compares COL_NUMBER by exact string equality, so the same number
        // written with other spacing or prefixes does not match.
        Cursor cursor = ctx
                .getContentResolver()
                .query(Constants.Provider.URI_CUSTOMER,
                        new String[]{"tab_customer.COL_ID"},
                        "tab_customer.COL_ID"
                                + "=(select tab_contact.COL_CUSTOMER_ID"
                                + " from TAB_CONTACT as tab_contact where "
                                + "COL_NUMBER=?)",
                        new String[]{phoneNum}, null);
        CustomerVO customer = null;
        List<Long> customerIds = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            customerIds.add(cursor.getLong(0));
        }
        cursor.close();
        // Only the first collected id is used; any later ids are ignored.
        if (customerIds.size() != 0) {
            long customerId = customerIds.get(0);
            cursor = ctx.getContentResolver().query(
                    Constants.Provider.URI_CUSTOMER,
                    null,
                    "COL_ID=?",
                    new String[]{customerId + ""}, null);
            List<CustomerVO> customers = CustomerVO.fromCursor(cursor);
            if (customers != null && customers.size() > 0) {
                customer = customers.get(0);
            }
        }
        CustomerTO customerTO = null;
        if (customer != null) {
            customerTO = new CustomerTO(customer);
        }
        return customerTO;
    }

    /**
     * True only when a log row matches the customer, a call team code (21 received, 22 made) and
     * this exact millisecond time.
     */
    public boolean checkExistCallLog(CustomerVO customer, long time) throws SQLException {
        boolean exist = false;
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_LOG,
                new String[]{"COL_ID"},
                "COL_CUSTOMER_ID=? and COL_TEAM_CODE in (?,?) and COL_MILL_TIME=?",
                new String[]{customer.customerId + "", "21", "22", time + ""}, null);
        if (cursor.getCount() > 0) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    /**
     * Returns null when no call falls in the window; otherwise it fills a CallLogTO from the
     * newest row.
     */
    public CallLogTO findLastValidCall(long offHookTime) {
        CallLogTO callLog = null;
        ContentResolver cr = ctx.getContentResolver();
        // newest call logged within two days after the off-hook time
        Cursor c = cr.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                        CallLog.Calls.DATE, CallLog.Calls.TYPE,
                        CallLog.Calls.DURATION},
                "duration >= 0 and date >= " + offHookTime + " and date <= "
                        + (offHookTime + 2 * 24 * 60 * 60 * 1000), null,
                CallLog.Calls.DATE + " DESC");
        // The window is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms after offHookTime, with both ends
        // included. Because rows are ordered by DATE DESC, the first row read here is the latest
        // call in the window.
        if (c != null && c.getCount() > 0) {
            c.moveToNext();
            callLog = new CallLogTO();
            callLog.sysId = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
            callLog.num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
            callLog.date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
            // ioTypeCode keeps the raw system call type value, and duration keeps the call log's
            // value in seconds.
            callLog.ioTypeCode = c.getInt(c
                    .getColumnIndex(CallLog.Calls.TYPE));
            callLog.duration = c.getInt(c
                    .getColumnIndex(CallLog.Calls.DURATION));
        }
        if (c != null) {
            c.close();
        }
        return callLog;
    }

    /**
     * True when the device contacts hold an entry that the phone lookup filter matches by number,
     * not by exact text. A null or empty num returns false without a query. Any exception is
     * reported through MobclickAgent and yields false, because the return in finally ends the
     * method either way.
     */
    public boolean checkNum(String num) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(num)) {
                // Uri.encode keeps characters such as '+' or '#' in the number from being read as
                // URI syntax.
                Uri phoneUri = Uri
                        .withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(num));
                cursor = ctx.getContentResolver().query(
                        phoneUri,
                        new String[]{ContactsContract.PhoneLookup.NUMBER}, null,
                        null, null);

                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            MobclickAgent.reportError(ctx, e);
        } finally {
            return exist;
        }
    }

}
