/*
 * Shows the timer tasks that are due, which arrive as a serialized list, plays the notification
 * sound, and lets the user snooze or acknowledge them. The same records list is shared by the
 * adapter, the item click handler and both button handlers. Snoozing resets each task in a
 * background thread and schedules a one-shot broadcast that carries the whole list fifteen minutes
 * ahead. Acknowledging moves each repeating task to its next date on the UI thread, saves it
 * through RemindBiz and closes the screen.
 */
package com.nordenia.superseller.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.RemindAdapter;
import com.nordenia.superseller.biz.RemindBiz;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.utils.AlarmUtil;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class RemindActivity extends BaseActivity {

    private ImageButton laterIBtn;
    private ImageButton closeIBtn;

    private ListView list;
    private RemindAdapter adapter;

    /**
     * Tasks shown on this screen; never null after initViewAndData, because a missing extra
     * becomes an empty list.
     */
    private ArrayList<TimerTaskTO> records;
    private RemindBiz remindBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndData() {

        setContentView(R.layout.remind);

        laterIBtn = (ImageButton)findViewById(R.id.ibtn_later);
        closeIBtn = (ImageButton)findViewById(R.id.ibtn_close);

        list = (ListView)findViewById(R.id.list_remind);
        records = (ArrayList<TimerTaskTO>)getIntent().getSerializableExtra("timer_task_list");
        if(records == null){
            records = new ArrayList<TimerTaskTO>();
        }
        remindBiz = new RemindBiz(ctx);
        adapter = new RemindAdapter(ctx, R.layout.remind_list_item, records);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes records directly, which works because the adapter was built on
                // this same list.
                long customerId = records.get(position).customerId;
                Intent intent = new Intent(RemindActivity.this, LogListActivity.class);
                intent.putExtra("customer_id", customerId);
                startActivity(intent);
            }
        });

        // Posts a bare notification whose only job is to play the default notification sound;
        // FLAG_AUTO_CANCEL clears it when tapped, and any exception here, such as one from reading
        // the ringtone URI, is reported instead of stopping the screen from opening.
        try{
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            Notification notify = new Notification();

            notify.flags = Notification.FLAG_AUTO_CANCEL;
            String ringtoneStr =  RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION).toString();
            notify.sound = Uri.parse(ringtoneStr);
            notify.defaults = Notification.DEFAULT_SOUND;

            nm.notify(hashCode(), notify);
        }catch (Exception e){
            reportException(e);
        }
    }

    @Override
    protected void refreshData() {

    }

    /**
     * Reads the buttons and records assigned in initViewAndData, so it needs that method to have
     * run first.
     */
    @Override
    protected void initListener() {

        // 稍后提醒
        laterIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 稍后执行某个任务
                GregorianCalendar calendar = new GregorianCalendar();
                // The snooze time is fifteen minutes after the click; a click at 10:50 schedules
                // the alarm for 11:05.
                calendar.add(GregorianCalendar.MINUTE, 15);

                // The broadcast carries the same list back with timer_task_is_old set and remind
                // type 2; the list's hashCode() is the request code, and FLAG_ONE_SHOT lets the
                // PendingIntent be sent only once.
                Intent intent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
                intent.putExtra("timer_task_list", records);
                intent.putExtra("timer_task_is_old", true);
                intent.putExtra("timer_task_redmind_type", 2);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, records.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

                // The updates are not awaited: the alarm is set and the activity finishes while
                // this thread may still be writing.
                new Thread(){

                    @Override
                    public void run() {

                        super.run();

                        // 将任务标记为未执行
                        for (TimerTaskVO timerTask : records) {
                            // Clearing executed marks the task as pending again; a failed update
                            // is only printed, and the loop goes on to the next task.
                            timerTask.executed = 0;
                            try {
                                remindBiz.update(timerTask);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();

                AlarmUtil.startAlarm(RemindActivity.this, calendar.getTimeInMillis(), pendingIntent);
                finish();
            }
        });

        // 知道了
        closeIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new GregorianCalendar();
                // Only repeat types 2 and 3 are advanced; a task with any other repeat value is
                // left unchanged and is not saved.
                for(TimerTaskVO timerTask : records){
                    if(timerTask.repeat == 2){
                        // For any dateType other than 1, the date goes through
                        // sCalendarSolarToLundarCalendar, gets one year added in that calendar,
                        // and comes back through sCalendarLundarToSolarCalendar, so the next date
                        // can fall on a different month and day.
                        if(timerTask.dateType != 1){
                            // Stored months are zero-based, as the write-back from
                            // GregorianCalendar.MONTH shows, so one is added before the
                            // conversion.
                            GregorianCalendar lundarBirthday = CalendarUtils.sCalendarSolarToLundarCalendar(
                                    timerTask.year, timerTask.month + 1,
                                    timerTask.date);
                            lundarBirthday.add(GregorianCalendar.YEAR, 1);
                            GregorianCalendar solarBirthday = CalendarUtils.sCalendarLundarToSolarCalendar(lundarBirthday.get(GregorianCalendar.YEAR),
                                    lundarBirthday.get(GregorianCalendar.MONTH) + 1, lundarBirthday.get(GregorianCalendar.DAY_OF_MONTH));
                            timerTask.year = solarBirthday.get(GregorianCalendar.YEAR);
                            timerTask.month = solarBirthday.get(GregorianCalendar.MONTH);
                            timerTask.date = solarBirthday.get(GregorianCalendar.DAY_OF_MONTH);
                        }else{
                            // dateType 1 keeps the same month and day and moves to the next year.
                            timerTask.year = timerTask.year + 1;
                        }
                        try {
                            // The task is pending again for its next date. Updates run here on the
                            // UI thread, one per task.
                            timerTask.executed = 0;
                            remindBiz.update(timerTask);
                        }catch(SQLException e){
                            NLog.e(e);
                            reportException(e);
                        }
                    }else if(timerTask.repeat == 3){
                        // Starts from the stored date and time rather than from now, so a late
                        // acknowledgement does not shift the schedule.
                        GregorianCalendar nextTimeCalendar = new GregorianCalendar();
                        nextTimeCalendar.set(timerTask.year, timerTask.month, timerTask.date, timerTask.hour, timerTask.minute);
                        // Each acknowledgement widens the gap through 4, 7, 15 and then 30 days,
                        // and any other interval stays at 30; a task with interval 7 dated March
                        // 10 becomes interval 15 with its next date on March 25.
                        switch(timerTask.interval){
                            case 1:
                                timerTask.interval = 4;
                                nextTimeCalendar.add(GregorianCalendar.DATE, 4);
                                break;
                            case 4:
                                timerTask.interval = 7;
                                nextTimeCalendar.add(GregorianCalendar.DATE, 7);
                                break;
                            case 7:
                                timerTask.interval = 15;
                                nextTimeCalendar.add(GregorianCalendar.DATE, 15);
                                break;
                            case 15:
                                timerTask.interval = 30;
                                nextTimeCalendar.add(GregorianCalendar.DATE, 30);
                                break;
                            default:
                                timerTask.interval = 30;
                                nextTimeCalendar.add(GregorianCalendar.DATE, 30);
                                break;
                        }
                        // Only year, month and date are written back, so hour and minute keep
                        // their stored values; the calendar handles rollover, so January 20 plus
                        // 15 days gives February 4.
                        timerTask.year = nextTimeCalendar.get(GregorianCalendar.YEAR);
                        timerTask.month = nextTimeCalendar.get(GregorianCalendar.MONTH);
                        timerTask.date = nextTimeCalendar.get(GregorianCalendar.DATE);
                        try {
                            timerTask.executed = 0;
                            remindBiz.update(timerTask);
                        }catch(SQLException e){
                            NLog.e(e);
                            reportException(e);
                        }
                    }
                }

                finish();
            }
        });
    }
}
