/*
 * Schedules wake-up alarms through AlarmManager that fire the given PendingIntent at a wall-clock
 * time, either once or again every day. Both methods first cut the trigger time back to the start
 * of its minute, so callers can pass any millisecond timestamp within that minute.
 */
package com.nordenia.superseller.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

/**
 * 闹钟工具类
 */
public class AlarmUtil {
    /**
     * 设置闹钟只执行一次
     */
    public static void startAlarm(Context context, long triggerAtTime, PendingIntent pi){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerAtTime);
        // Zeroing seconds and milliseconds turns a trigger of 09:30:45.500 into 09:30:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //SDK不低于19时触发精准闹钟
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    /**
     * 设置闹钟在每天的同一时段执行
     */
    public static void startRepeatingAlarm(Context context, long triggerAtTime, PendingIntent pi) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerAtTime);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The first alarm comes at the truncated time, then one every INTERVAL_DAY (24 hours);
        // RTC_WAKEUP wakes the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
