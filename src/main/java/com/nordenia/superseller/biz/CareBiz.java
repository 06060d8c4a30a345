/*
 * Reads and changes timer tasks, directory entries and customers for a chosen customer through the
 * app's content provider. Saving decides insert or update by whether the task id is 0, and sends
 * the one operation through applyBatch. The three delete methods share one pattern: find the
 * customer's task type 2 rows with a given COL_REPEAT value, then delete the first match by id.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CareBiz extends PersistentBiz {

    public CareBiz(Context ctx) {
        super(ctx);
    }

    /**
     * Returns every timer task of the customer, of any type.
     */
    public List<TimerTaskVO> findTimerTaskByCustomer(long customerId) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_CUSTOMER_ID=?",
                new String[]{customerId + ""},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        return list;
    }

    public List<DirectoryVO> findDirectorysByCustomer(long currentCustomerId) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_DIRECTORY, 
                null,
                "COL_CUSTOMER_ID=?",
                new String[]{currentCustomerId + ""},
                null);
        List<DirectoryVO> list = DirectoryVO.fromCursor(cursor);
        return list;
    }

    /**
     * An id of 0 means a new task: the id comes from getMaxId and the row is inserted; any other
     * id updates the row with that COL_ID.
     */
    public long saveOrUpdateTimerTask(TimerTaskVO timerTaskVO) throws SQLException {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if(timerTaskVO.timerTaskId == 0) {
            timerTaskVO.timerTaskId = getMaxId(Constants.Provider.URI_TIMER_TASK);

            operations.add(ContentProviderOperation
                    .newInsert(Constants.Provider.URI_TIMER_TASK)
                    .withValues(TimerTaskVO.createContentValue(timerTaskVO))
                    .build());

        }else {
            operations.add(ContentProviderOperation
                    .newUpdate(Constants.Provider.URI_TIMER_TASK)
                    .withValues(TimerTaskVO.createContentValue(timerTaskVO))
                    .withSelection("COL_ID=?",
                            new String[]{timerTaskVO.timerTaskId + ""})
                    .build());
        }

        // RemoteException and OperationApplicationException are printed and not rethrown, so the
        // id is returned even when the batch did not apply.
        try {
            ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return timerTaskVO.timerTaskId;
    }

    /**
     * Birthday tasks are task type 2 with COL_REPEAT 2; only the first match is deleted, so
     * further matches remain.
     */
    public void delBirthdayTaskByCustomer(CustomerVO currentCustomer) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_TASK_TYPE=? and " +
                        "COL_REPEAT=? and " +
                        "COL_CUSTOMER_ID=?",
                new String[]{"2", "2", currentCustomer.customerId + ""},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        if(list.size() > 0) {
            ctx.getContentResolver().delete(
                    Constants.Provider.URI_TIMER_TASK, 
                    "COL_ID=?",
                    new String[]{list.get(0).timerTaskId + ""});
        }
    }

    /**
     * Same as delBirthdayTaskByCustomer but for COL_REPEAT 1; only the first match is deleted.
     */
    public void delDayTaskByCustomer(CustomerVO currentCustomer) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_TASK_TYPE=? and " +
                        "COL_REPEAT=? and " +
                        "COL_CUSTOMER_ID=?",
                new String[]{"2", "1", currentCustomer.customerId + ""},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        if(list.size() > 0) {
            ctx.getContentResolver().delete(
                    Constants.Provider.URI_TIMER_TASK, 
                    "COL_ID=?",
                    new String[]{list.get(0).timerTaskId + ""});
        }
    }

    /**
     * Same pattern with COL_REPEAT 3; only the first matching task is deleted.
     */
    public void delEbbinghausTaskByCustomer(CustomerVO currentCustomer) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_TASK_TYPE=? and " +
                        "COL_REPEAT=? and " +
                        "COL_CUSTOMER_ID=?",
                new String[]{"2", "3", currentCustomer.customerId + ""},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        if(list.size() > 0) {
            ctx.getContentResolver().delete(
                    Constants.Provider.URI_TIMER_TASK, 
                    "COL_ID=?",
                    new String[]{list.get(0).timerTaskId + ""});
        }
    }

    /**
     * Wraps the first matching customer in a CustomerTO, or returns null when no row has that id.
     */
    public CustomerTO findCustomerById(long customerId) throws SQLException {

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_CUSTOMER, 
                null,
                "COL_ID=?",
                new String[]{customerId + ""},
                null);
        List<CustomerVO> list = CustomerVO.fromCursor(cursor);
        CustomerTO to = null;
        if(list != null && list.size() > 0) {
            to = new CustomerTO(list.get(0));
        }
        return to;
    }
}
