/*
 * Reads and writes timer tasks, logs and customers through the app's content provider for code
 * that runs timed reminders. The existence checks and finders select tasks by calendar fields plus
 * COL_TASK_TYPE and COL_RMIND_TYPE. The finders then look up each task's customer by
 * COL_CUSTOMER_ID and copy the name into a TimerTaskTO, keeping only tasks whose customer row
 * exists. saveLog inserts a log row and then stamps the customer with that log's id and time, so
 * the insert must come first.
 */
package com.nordenia.superseller.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BootTimerTaskReceiverBiz extends PersistentBiz {
    public BootTimerTaskReceiverBiz(Context ctx) {
        super(ctx);
    }

    /**
     * Counts rows with task type 2 on the given year, month and date, with no hour, minute or
     * remind-type filter, so any such task that day makes this true. Only COL_ID is projected
     * because just the row count is used.
     */
    public boolean hasCare(int year, int month, int day) throws SQLException {

        long count = 0;
        TimerTaskVO vo = new TimerTaskVO();
        vo.year = year;
        vo.month = month;
        vo.date = day;
        vo.timerTaskType = 2;

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                new String[]{"COL_ID"},
                "COL_YEAR=? and " +
                        "COL_MONTH=? and " +
                        "COL_DATE=? and " +
                        "COL_TASK_TYPE=?",
                new String[]{vo.year + "", vo.month + "", vo.date + "", vo.timerTaskType + ""},
                null);

        // A null cursor leaves count at 0, so the method answers false rather than throwing.
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return (count > 0);
    }

    /**
     * Matches on all five date and time fields plus task type 1 and remind type 2, so a task type
     * 1 row at the same hour but a different minute does not count.
     */
    public boolean hasLogRemind(int year, int month, int day, int hour,
                                int minute) throws SQLException {

        long count = 0;
        TimerTaskVO vo = new TimerTaskVO();
        vo.year = year;
        vo.month = month;
        vo.date = day;
        vo.hour = hour;
        vo.minute = minute;
        vo.timerTaskType = 1;
        vo.remindType = 2;

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                new String[]{"COL_ID"},
                "COL_YEAR=? and " +
                        "COL_MONTH=? and " +
                        "COL_DATE=? and " +
                        "COL_HOUR=? and " +
                        "COL_MINUTE=? and " +
                        "COL_TASK_TYPE=? and " +
                        "COL_RMIND_TYPE=?",
                new String[]{vo.year + "", vo.month + "", vo.date + "", vo.hour + "",
                        vo.minute + "", vo.timerTaskType + "", vo.remindType + ""},
                null);

        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return (count > 0);
    }

    /**
     * Collects remind-type-2 tasks of task type 1 and task type 2 on the given day; the selections
     * use only year, month and date.
     */
    public ArrayList<TimerTaskTO> findRemindByDate(int year, int month,
                                                   int day, int hour, int min) throws SQLException {

        TimerTaskVO remind_vo = new TimerTaskVO();
        remind_vo.year = year;
        remind_vo.month = month;
        remind_vo.date = day;
        remind_vo.hour = hour;
        remind_vo.minute = min;
        remind_vo.timerTaskType = 1;
        remind_vo.remindType = 2;

        TimerTaskVO care_vo = new TimerTaskVO();
        care_vo.year = year;
        care_vo.month = month;
        care_vo.date = day;
        care_vo.timerTaskType = 2;
        care_vo.remindType = 2;

        ArrayList<TimerTaskTO> result = new ArrayList<TimerTaskTO>();
        List<TimerTaskVO> list = new ArrayList<TimerTaskVO>();

        // The task type 2 rows are read first into care_list but are appended after the type 1
        // rows below.
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_YEAR=? and " +
                        "COL_MONTH=? and " +
                        "COL_DATE=? and " +
                        "COL_TASK_TYPE=? and " +
                        "COL_RMIND_TYPE=?",
                new String[]{care_vo.year + "", care_vo.month + "", care_vo.date + "",
                        care_vo.timerTaskType + "", care_vo.remindType + ""},
                null);
        List<TimerTaskVO> care_list = TimerTaskVO.fromCursor(cursor);

        // Same selection with task type 1; this reuses the variable, so the earlier cursor is no
        // longer referenced here.
        cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_YEAR=? and " +
                        "COL_MONTH=? and " +
                        "COL_DATE=? and " +
                        "COL_TASK_TYPE=? and " +
                        "COL_RMIND_TYPE=?",
                new String[]{remind_vo.year + "", remind_vo.month + "", remind_vo.date + "",
                        remind_vo.timerTaskType + "", remind_vo.remindType + ""},
                null);
        List<TimerTaskVO> log_list = TimerTaskVO.fromCursor(cursor);

        // Order of the returned list follows this order: all type 1 tasks, then all type 2 tasks,
        // each group in provider order.
        list.addAll(log_list);  //日志的
        list.addAll(care_list); //问候的

        if(list != null) {
            result = new ArrayList<TimerTaskTO>();
            for(TimerTaskVO vo : list) {
                TimerTaskTO task_to = new TimerTaskTO(vo);
                // One customer query per task, so a day with N tasks costs N extra provider
                // queries.
                cursor = ctx.getContentResolver().query(
                        Constants.Provider.URI_CUSTOMER, 
                        null,
                        "COL_ID=?",
                        new String[]{task_to.customerId + ""},
                        null);
                List<CustomerVO> customerList = CustomerVO.fromCursor(cursor);
                // A task whose customer row is missing is left out of the result rather than
                // returned without a name.
                if(customerList != null && customerList.size() > 0) {

                    task_to.customerName = customerList.get(0).name;
                    result.add(task_to);
                }
            }
        }

        return result;
    }

    /**
     * Selects every task on the given day with remind type 1, whatever its task type, and joins
     * customer names the same way findRemindByDate does.
     */
    public ArrayList<TimerTaskTO> findSMSByDate(int year, int month, int day)
            throws SQLException {

        TimerTaskVO vo = new TimerTaskVO();
        vo.year = year;
        vo.month = month;
        vo.date = day;
        vo.remindType = 1;

        ArrayList<TimerTaskTO> result = new ArrayList<TimerTaskTO>();

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_YEAR=? and " +
                        "COL_MONTH=? and " +
                        "COL_DATE=? and "+
                        "COL_RMIND_TYPE=?",
                new String[]{vo.year + "", vo.month + "", vo.date + "",vo.remindType + ""},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        if(list != null) {
            for(TimerTaskVO temp : list) {
                TimerTaskTO to = new TimerTaskTO(temp);
                cursor = ctx.getContentResolver().query(
                        Constants.Provider.URI_CUSTOMER, 
                        null,
                        "COL_ID=?",
                        new String[]{to.customerId + ""},
                        null);
                List<CustomerVO> customerList = CustomerVO.fromCursor(cursor);
                if(customerList != null && customerList.size() > 0) {

                    to.customerName = customerList.get(0).name;
                    result.add(to);
                }
            }
        }
        return result;
    }

    /**
     * Inserts the log and returns its id; a logId of 0 means the id is taken from getMaxId on the
     * log URI, while a nonzero id is written as given.
     */
    public long saveLog(LogVO vo) throws SQLException {

        // 生成ID
        if(vo.logId == 0) {
            vo.logId = getMaxId(Constants.Provider.URI_LOG);
        }
        // 插入日志
        ContentValues value = new ContentValues();
        // typeCode is stored in the column named COL_TEAM_CODE.
        value.put("COL_ID", vo.logId);
        value.put("COL_CONTENT", vo.content);
        value.put("COL_TEAM_CODE", vo.typeCode);
        value.put("COL_TYPE_DESC", vo.typeDesc);
        value.put("COL_CUSTOMER_ID", vo.customerId);
        value.put("COL_MILL_TIME", vo.dateTime);
        value.put("COL_SIMPLE_LOG_DATE", vo.simpleLogDate);

        ctx.getContentResolver().insert(Constants.Provider.URI_LOG, value);

        // If no customer matches vo.customerId, the log row stays inserted and no customer row is
        // changed.
        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_CUSTOMER, 
                null,
                "COL_ID=?",
                new String[]{vo.customerId + ""},
                null);
        List<CustomerVO> list = CustomerVO.fromCursor(cursor);
        if(list != null && list.size() > 0) {
            CustomerVO customer = list.get(0);
            // The customer is rewritten in full through createContentValue, with lastLogId and
            // lastLogTime replaced by this log's id and dateTime.
            customer.lastLogId = vo.logId;
            customer.lastLogTime = vo.dateTime;
            ContentValues customerValue = CustomerVO.createContentValue(customer);
            ctx.getContentResolver().update(
                    Constants.Provider.URI_CUSTOMER, 
                    customerValue,
                    "COL_ID=?",
                    new String[]{customer.customerId + ""});
        }

        return vo.logId;
    }

    /**
     * Overwrites the listed columns of the row whose COL_ID equals timerTaskId; COL_EXECUTED is
     * not in the values, so its stored value is left as it was.
     */
    public void update(TimerTaskVO vo) throws SQLException {
        ContentValues value = new ContentValues();
        value.put("COL_ID", vo.timerTaskId);
        value.put("COL_LOG_ID",vo.logId);
        value.put("COL_CUSTOMER_ID",vo.customerId);
        value.put("COL_NUMBER",vo.num);
        value.put("COL_RMIND_TYPE",vo.remindType);
        value.put("COL_TASK_TYPE",vo.timerTaskType);
        value.put("COL_CONTENT",vo.content);

        value.put("COL_YEAR",vo.year);
        value.put("COL_MONTH",vo.month);
        value.put("COL_DATE",vo.date);
        value.put("COL_HOUR",vo.hour);
        value.put("COL_MINUTE",vo.minute);
        value.put("COL_DATE_TYPE",vo.dateType);
        value.put("COL_INTERVAL",vo.interval);
        value.put("COL_REPEAT", vo.repeat);

        ctx.getContentResolver().update(
                Constants.Provider.URI_TIMER_TASK, 
                value,
                "COL_ID=?",
                new String[]{vo.timerTaskId + ""});
    }

    /**
     * Only timerTaskId is read from vo; no matching row means nothing is deleted.
     */
    public void delTimerTask(TimerTaskVO vo) throws SQLException {
        ctx.getContentResolver().delete(
                Constants.Provider.URI_TIMER_TASK, 
                "COL_ID=?",
                new String[]{vo.timerTaskId + ""});
    }

    /**
     * Returns task type 1, remind type 2 rows whose COL_EXECUTED is 0, across all dates; the
     * selection arguments are the literal strings.
     */
    public List<TimerTaskVO> getAllLogTask() throws SQLException {

        TimerTaskVO vo = new TimerTaskVO();
        vo.timerTaskType = 1;
        vo.remindType = 2;

        Cursor cursor = ctx.getContentResolver().query(
                Constants.Provider.URI_TIMER_TASK, 
                null,
                "COL_TASK_TYPE=? and " +
                        "COL_RMIND_TYPE=? and " +
                        "COL_EXECUTED=?",
                new String[]{"1", "2", "0"},
                null);
        List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
        return list;
    }
}
