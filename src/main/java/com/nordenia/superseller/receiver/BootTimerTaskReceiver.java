/*
 * Starts CallListenerService, then schedules two repeating TIMER_TASK broadcasts for 09:00 and
 * 12:00 today and one single alarm for each stored log task. Each broadcast carries the extras
 * that TimerTaskReceiver reads. The two daily PendingIntents use fixed request codes with
 * FLAG_UPDATE_CURRENT, so running this again reuses the same two PendingIntents instead of adding
 * new ones.
 */
package com.nordenia.superseller.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordenia.superseller.biz.BootTimerTaskReceiverBiz;
import com.nordenia.superseller.service.CallListenerService;
import com.nordenia.superseller.utils.AlarmUtil;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BootTimerTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, CallListenerService.class);
		context.startService(service);
		
		GregorianCalendar todayNineCalendar = new GregorianCalendar();
		todayNineCalendar.add(Calendar.DAY_OF_MONTH, 0);
		todayNineCalendar.set(Calendar.HOUR_OF_DAY, 9);
		todayNineCalendar.set(Calendar.MINUTE, 0);
		todayNineCalendar.set(Calendar.SECOND, 0);
		todayNineCalendar.set(Calendar.MILLISECOND, 0);
		long nineTime = todayNineCalendar.getTimeInMillis();
		
		Intent remindIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
		// Reminder type 2 makes the care handler look up only reminders for that minute and skip
		// the day's SMS tasks.
		remindIntent.putExtra("timer_task_redmind_type", 2);
		remindIntent.putExtra("timer_task_time", 9);
		remindIntent.putExtra("timer_task_type", 2);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1415425256, remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmUtil.startRepeatingAlarm(context, nineTime, pendingIntent);

		// Only the hour changes, so minute, second and millisecond stay zero and this fires at
		// 12:00 today. Reminder type 1 also lets the handler send that day's SMS tasks.
		todayNineCalendar.set(Calendar.HOUR_OF_DAY, 12);
		remindIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
		remindIntent.putExtra("timer_task_time", 12);
		remindIntent.putExtra("timer_task_redmind_type", 1);
		remindIntent.putExtra("timer_task_type", 2);
		pendingIntent = PendingIntent.getBroadcast(context, 1755243324, remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmUtil.startRepeatingAlarm(context, todayNineCalendar.getTimeInMillis(), pendingIntent);

		// If the database read fails, the list stays empty and only the two fixed alarms are set.
		List<TimerTaskVO> taskList = new ArrayList<TimerTaskVO>();
		// 从数据库中遍历所有定时任务
		try {
			BootTimerTaskReceiverBiz biz = new BootTimerTaskReceiverBiz(context);
			taskList = biz.getAllLogTask();
		} catch (SQLException e) {
			NLog.e(e);
		}
		GregorianCalendar cl = new GregorianCalendar();
		for (TimerTaskVO task : taskList) {
			cl.set(task.year, task.month, task.date, task.hour, task.minute);
			long time = cl.getTimeInMillis();

			Intent it = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
			it.putExtra("timer_task_time", time);
			// Type 1 routes the broadcast to the log-task handler, which rebuilds the date from
			// timer_task_time.
			it.putExtra("timer_task_type", 1);
			it.putExtra("timer_task_redmind_type", 2);
			// Using the task's hash code as the request code gives each task its own
			// PendingIntent, so one task's alarm does not overwrite another's.
			pendingIntent = PendingIntent.getBroadcast(context, task.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmUtil.startAlarm(context, time, pendingIntent);
		}

	}

}
