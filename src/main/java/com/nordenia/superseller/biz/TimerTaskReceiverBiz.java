/*
 * Answers timer-driven questions about scheduled tasks for a given day or minute, and saves the
 * resulting log entries. Tasks are picked by task type (2 for care tasks, 1 for log tasks) and by
 * remind type. The has methods only test whether a matching row exists. The find methods load
 * pending rows (COL_EXECUTED = 0), look up each task's customer and return transfer objects
 * carrying the customer name. saveLog inserts a log and points the customer's last-log fields at
 * it.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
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

public class TimerTaskReceiverBiz extends PersistentBiz {

    public TimerTaskReceiverBiz(Context context) {
        super(context);
    }

    /**
     * 这一天是否有关注任务
     *
     * @throws SQLException
     */
    public boolean hasCare(int findYear, int findMonth, int findDate) throws SQLException {
        boolean result = false;
        ContentResolver cr = ctx.getContentResolver();
        //查看本日是否关注过
        Cursor cursor = cr.query(Constants.Provider.URI_TIMER_TASK, new String[]{"COL_ID"}, "COL_YEAR=? and COL_MONTH=? and COL_DATE=? " +
                "and COL_TASK_TYPE=?", new String[]{findYear + "", findMonth + "", findDate + "", "2"}, null);
        // Any care task on that date counts, executed or not, because this query has no
        // COL_EXECUTED filter, unlike findRemindByDate.
        if (cursor.getCount() > 0) {
            result = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    /**
     * 是否有日志任务,定时任务
     *
     * @throws SQLException
     */
    public boolean hasLogRemind(int currentYear, int currentMonth, int currentDate,
                                int currentHour, int currentMin) throws SQLException {
        boolean result = false;
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TIMER_TASK, new String[]{"COL_ID"}, "COL_YEAR=? and " +
                "COL_MONTH=? and COL_DATE=? and COL_HOUR=? and COL_MINUTE=?" +
                " and COL_TASK_TYPE=? and COL_RMIND_TYPE=?", new String[]{currentYear + "", currentMonth + "",
                currentDate + "", currentHour + "", currentMin + "",
                "1", "2"}, null);
        // The match is to the exact minute: a task set for 9:30 is found only when the call passes
        // hour 9 and minute 30.
        if (cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    /**
     * 某天未执行的关注任务,附带客户名称
     *
     * @throws SQLException
     */
    public ArrayList<TimerTaskTO> findRemindByDate(int year, int month, int day, int currentHour, int currentMin) throws
            SQLException {
        // The condition VO only carries the filter values into the selection arguments below; it
        // is never saved.
        TimerTaskVO condition = new TimerTaskVO();
        condition.year = year;
        condition.month = month;
        condition.date = day;
        condition.timerTaskType = 2;
        condition.remindType = 2;
        ArrayList<TimerTaskTO> allTasks = new ArrayList<TimerTaskTO>();
        ContentResolver cr = ctx.getContentResolver();
        List<TimerTaskVO> allVOs = new ArrayList<TimerTaskVO>();


        //查询关注任务
        Cursor cursor = cr.query(Constants.Provider.URI_TIMER_TASK, null, "COL_YEAR=? and " +
                        "COL_MONTH=? and COL_DATE=? and COL_TASK_TYPE=? and COL_RMIND_TYPE=? and COL_EXECUTED =0 ",
                new String[]{condition.year + "", condition.month + "", condition.date + "", condition.timerTaskType + "",
                        condition.remindType + ""}, null);
        // Only rows still marked with COL_EXECUTED = 0 for that date, task type 2 and remind type
        // 2 are loaded.
        List<TimerTaskVO> voList = TimerTaskVO.fromCursor(cursor);
        allVOs.addAll(voList);

        if (allVOs != null) {
            for (TimerTaskVO varTimerTask : allVOs) {
                TimerTaskTO taskTO = new TimerTaskTO(varTimerTask);

                // One customer query runs per task. A task whose customer row no longer exists is
                // left out of the result rather than returned without a name.
                Cursor cursor1 = cr.query(Constants.Provider.URI_CUSTOMER, null, "COL_ID=?", new String[]{taskTO.customerId + ""}, null);
                List<CustomerVO> cvoList = CustomerVO.fromCursor(cursor1);

                if (cvoList != null && cvoList.size() > 0) {
                    taskTO.customerName = cvoList.get(0).name;
                    allTasks.add(taskTO);
                }
            }
        }


        return allTasks;
    }


    /**
     * 某时刻未执行的日志任务,附带客户名称
     *
     * @throws java.sql.SQLException
     */
    public ArrayList<TimerTaskTO> findLogTaskByDate(int year, int month, int day, int currentHour, int currentMin) throws SQLException {

        // This works like findRemindByDate, except that the hour and minute join the filter and
        // the task type is 1.
        TimerTaskVO condition = new TimerTaskVO();
        condition.year = year;
        condition.month = month;
        condition.date = day;
        condition.hour = currentHour;
        condition.minute = currentMin;
        condition.timerTaskType = 1;
        condition.remindType = 2;

        ArrayList<TimerTaskTO> allTasks = new ArrayList<TimerTaskTO>();
        List<TimerTaskVO> allVOs = new ArrayList<TimerTaskVO>();

        ContentResolver cr = ctx.getContentResolver();

        Cursor cursor = cr.query(Constants.Provider.URI_TIMER_TASK, null, "COL_YEAR=? and " +
                        "COL_MONTH=? and COL_DATE=? and COL_HOUR=? and COL_MINUTE=? and COL_TASK_TYPE=? and COL_RMIND_TYPE=? and COL_EXECUTED =0 ",
                new String[]{condition.year + "", condition.month + "", condition.date + "", condition.hour + "", condition.minute + "",
                        condition.timerTaskType + "",
                        condition.remindType + ""}, null);
        List<TimerTaskVO> voList = TimerTaskVO.fromCursor(cursor);

        allVOs.addAll(voList);
        if (allVOs != null) {
            for (TimerTaskVO varTimerTask : allVOs) {
                TimerTaskTO taskTO = new TimerTaskTO(varTimerTask);

                // As above, tasks without a matching customer row are dropped.
                Cursor cursor1 = cr.query(Constants.Provider.URI_CUSTOMER, null, "COL_ID=?", new String[]{taskTO.customerId + ""}, null);
                List<CustomerVO> cvoList = CustomerVO.fromCursor(cursor1);

                if (cvoList != null && cvoList.size() > 0) {
                    taskTO.customerName = cvoList.get(0).name;
                    allTasks.add(taskTO);
                }
            }
        }


        return allTasks;
    }


    /**
     * 找出要发短信的列表
     *
     * @throws java.sql.SQLException
     */
    public ArrayList<TimerTaskTO> findSMSByDate(int year, int month, int date) throws SQLException {
        TimerTaskVO condition = new TimerTaskVO();
        condition.year = year;
        condition.month = month;
        condition.date = date;
        condition.remindType = 1;

        ArrayList<TimerTaskTO> allTasks = new ArrayList<TimerTaskTO>();

        ContentResolver cr = ctx.getContentResolver();
        // The filter uses remind type 1 and no task type, so pending care and log tasks of that
        // day can both appear.
        Cursor cursor = cr.query(Constants.Provider.URI_TIMER_TASK, null, "COL_YEAR=? and " +
                        "COL_MONTH=? and COL_DATE=? and COL_RMIND_TYPE=? and COL_EXECUTED =0 ",
                new String[]{year + "", month + "", date + "", "1"}, null);

        List<TimerTaskVO> allVOs = TimerTaskVO.fromCursor(cursor);

        for (TimerTaskVO vo : allVOs) {
            TimerTaskTO TimerTaskTO = new TimerTaskTO(vo);

            //设置customerName
            Cursor customerCursor = cr.query(Constants.Provider.URI_CUSTOMER, null, "COL_ID=?", new String[]{TimerTaskTO.customerId + ""}, null);
            // Tasks whose customer is gone are skipped, as in the other find methods.
            List<CustomerVO> cvoList = CustomerVO.fromCursor(customerCursor);
            if (cvoList != null && cvoList.size() > 0) {
                TimerTaskTO.customerName = cvoList.get(0).name;
                allTasks.add(TimerTaskTO);
            }

        }
        return allTasks;
    }

    /**
     * 保存日志
     *
     * @return logId
     * @throws SQLException
     */
    public long saveLog(LogVO logVO) throws SQLException {
        ContentResolver cr = ctx.getContentResolver();
        // A preset non-zero logId is kept; only 0 takes an id from getMaxId.
        if (logVO.logId == 0) {
            logVO.logId = getMaxId(Constants.Provider.URI_LOG);
        }
        cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(logVO));

        //修改客户对应的最后跟进时间
        Cursor cursor = cr.query(Constants.Provider.URI_CUSTOMER, null, "COL_ID=?", new String[]{logVO.customerId + ""}, null);
        List<CustomerVO> list = CustomerVO.fromCursor(cursor);

        // If the customer row is missing, the log stays inserted and only the customer update is
        // skipped.
        if (list != null && list.size() > 0) {
            CustomerVO customer = list.get(0);
            // Only lastLogId and lastLogTime change; other last-log fields, such as the type and
            // content, keep the values just read.
            customer.lastLogId = logVO.logId;
            customer.lastLogTime = logVO.dateTime;
            cr.update(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer), "COL_ID=?", new String[]{customer
                    .customerId + ""});
        }
        return logVO.logId;
    }

    public void update(TimerTaskVO timerTask) throws SQLException {
        // Every field of the VO is written to the row with the same timerTaskId.
        ctx.getContentResolver().update(Constants.Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(timerTask), "COL_ID=?",
                new String[]{"" + timerTask.timerTaskId});
    }

    public void delTimerTask(TimerTaskVO timerTask) throws SQLException {
        ctx.getContentResolver().delete(Constants.Provider.URI_TIMER_TASK, "COL_ID=?", new String[]{timerTask.timerTaskId + ""});
    }

}
