/*
 * Handles TIMER_TASK alarms in two ways, chosen by timer_task_type. Log tasks are found for the
 * exact minute in timer_task_time, and each gets its own notification that opens the customer's
 * log list. Care tasks find reminders for the current minute, or for the first task's time when an
 * old list comes back. Unless the reminder type is 2, they also find the day's SMS tasks, which
 * are sent, written to the SMS provider and logged, with repeating ones moved to their next date.
 * One notification then opens the remind screen with the sorted list. Both paths finish by marking
 * tasks executed on a background thread through the shared timerTaskReceiverBiz field.
 */
package com.nordenia.superseller.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.TimerTaskReceiverBiz;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.TimerTaskTimeComparator;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class TimerTaskReceiver extends BroadcastReceiver {
	/**
	 * Assigned anew in each handler and read later by the background update thread, so it must be
	 * set before that thread starts.
	 */
	private TimerTaskReceiverBiz timerTaskReceiverBiz;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 0, so anything other than 1, including the boot alarms with
		// type 2, is handled as a care task.
		if (intent.getIntExtra("timer_task_type", 0) == 1) {
			handleLogTask(context, intent);
		} else {			
			handleCareTask(context, intent);
		}
	}


	private void handleCareTask(final Context context, Intent intent) {
		try {
			GregorianCalendar cl = new GregorianCalendar();
			timerTaskReceiverBiz = new TimerTaskReceiverBiz(context);
			// Reminder type 2 means reminders only; 1 or a missing value also sends the day's SMS
			// tasks.
			int executeType = intent.getIntExtra("timer_task_redmind_type", 0);
			int timerTaskType = intent.getIntExtra("timer_task_type", 0);
			
			int year = cl.get(Calendar.YEAR);
			int month = cl.get(Calendar.MONTH);
			int date = cl.get(Calendar.DATE);
			int hour = cl.get(Calendar.HOUR_OF_DAY);
			int minute = cl.get(Calendar.MINUTE);

			@SuppressWarnings("unchecked")
			ArrayList<TimerTaskTO> oldTasks = (ArrayList<TimerTaskTO>) intent.getSerializableExtra("timer_task_list");
			// When an old task list comes back with this flag set, the lookup uses the first
			// listed task's saved time instead of now, so that minute's tasks are found again.
			boolean isOldTaskList = intent.getBooleanExtra("timer_task_is_old", false);
			if (isOldTaskList && oldTasks != null && oldTasks.size() > 0) {
				TimerTaskTO task = oldTasks.get(0);
				year = task.year;
				month = task.month;
				date = task.date;
				hour = task.hour;
				minute = task.minute;
			}
			
			ArrayList<TimerTaskTO> remindTasks = timerTaskReceiverBiz.findRemindByDate(year, month, date, hour, minute);
			// Reminders match to the minute, but SMS tasks match only to the day, so the 12:00
			// alarm picks up every SMS task dated today whatever its hour.
			ArrayList<TimerTaskTO> sendSmsTasks = executeType == 2 ? new ArrayList<TimerTaskTO>() : timerTaskReceiverBiz.findSMSByDate(year, month, date);
			final ArrayList<TimerTaskTO> tasks = new ArrayList<TimerTaskTO>(); 
			if(remindTasks.size()>0){
				tasks.addAll(remindTasks);
			}
			if(sendSmsTasks.size()>0){
				tasks.addAll(sendSmsTasks);
			}
			Log.d("TimerTaskReceiver", "task的数量："+tasks.size());
			// An old list alone is enough to post the notification, even when no task is found.
			if (remindTasks.size() > 0 || sendSmsTasks.size() > 0 || isOldTaskList) {
				if (executeType == 2) {
					if (oldTasks == null) {
						oldTasks = new ArrayList<TimerTaskTO>();
					}
					if (remindTasks.size() > 0) {
						for (TimerTaskTO timerTaskTO : remindTasks) {
							if(!oldTasks.contains(timerTaskTO)){
								oldTasks.add(timerTaskTO);
							}
						}
					}
				} else {
					SmsManager smsManager = SmsManager.getDefault();  
					ArrayList<String> sendMsgList = null;
					Intent sentIntent = null;
					PendingIntent sentPI = null;
					GregorianCalendar birthdayCalendar = new GregorianCalendar();
					GregorianCalendar emCaig = new GregorianCalendar();
					long time=0;
					List<LogVO> logList = null;
					 // Tasks with an empty number or null content are not sent or logged, but
					 // their repeat dates still advance below.
					 for (TimerTaskVO timerTaskTO : sendSmsTasks) {
						 if (!TextUtils.isEmpty(timerTaskTO.num) && timerTaskTO.content != null) {
							// divideMessage splits text longer than one SMS into parts. Each part
							// is written to the system SMS provider as an unread sent message
							// (type 2) and then sent on its own.
							sendMsgList = smsManager.divideMessage(timerTaskTO.content);
							for (String text : sendMsgList) {
								sentIntent = new Intent("com.nordenia.superseller.BROADCAST.SMS.SENT");
								sentIntent.putExtra("date", System.currentTimeMillis());
								sentIntent.putExtra("read", 0);
								sentIntent.putExtra("type", 2);
								sentIntent.putExtra("address", timerTaskTO.num);
								sentIntent.putExtra("body", text);
								ContentValues values = new ContentValues();
								values.put("date", System.currentTimeMillis());
								values.put("read", 0);
								values.put("type", 2);
								values.put("address", timerTaskTO.num);
								values.put("body", text);
								context.getContentResolver().insert(Uri.parse("content://sms"), values);
								sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
								smsManager.sendTextMessage(timerTaskTO.num, null,
										text, sentPI, null);
							}
							time = System.currentTimeMillis();
							// One log entry is made per task, not per part. It has type code 3,
							// the full content, and the time after the last part was handed to
							// SmsManager.
							logList = new ArrayList<LogVO>();
							emCaig.setTimeInMillis(time);
							LogVO logVO = new LogVO();
							logVO.content = timerTaskTO.content;
							logVO.customerId = timerTaskTO.customerId;
							logVO.typeCode = 3;
							logVO.typeDesc = context.getString(R.string.sms);
							logVO.dateTime = time;
							logVO.simpleLogDate = Global.formatDate(emCaig.getTime());
							logList.add(logVO);
							timerTaskReceiverBiz.saveLog(logVO);
						 }
						// Repeat 2 is yearly. Date type 1 just adds one to the year. Any other
						// type converts to the lunar calendar, adds a lunar year and converts
						// back, adding one to the zero-based Calendar month before each
						// conversion, so the next solar date follows the lunar anniversary.
						if (timerTaskTO.repeat == 2) {
							if (timerTaskTO.dateType == 1) {
								timerTaskTO.year+=1;
							} else {
								cl = CalendarUtils
										.sCalendarSolarToLundarCalendar(
												timerTaskTO.year, timerTaskTO.month + 1,
												timerTaskTO.date);
								cl.add(Calendar.YEAR, 1);
								cl = CalendarUtils
									.sCalendarLundarToSolarCalendar(cl.get(Calendar.YEAR),
											cl.get(Calendar.MONTH) + 1,
											cl.get(Calendar.DAY_OF_MONTH));
								timerTaskTO.year = cl.get(Calendar.YEAR);
								timerTaskTO.month = cl.get(Calendar.MONTH);
								timerTaskTO.date = cl.get(Calendar.DAY_OF_MONTH);
							}
							timerTaskReceiverBiz.update(timerTaskTO);
							
						} else if (timerTaskTO.repeat == 3) {//记忆规律
							// Each run widens the gap: 1 becomes 4, 4 becomes 7, 7 becomes 15, and
							// 15, 30 or any other value becomes 30. For example, a task on March 1
							// with interval 1 moves to March 5 with interval 4; Calendar.add rolls
							// over month and year ends.
							int n = 0;
							emCaig.set(timerTaskTO.year, timerTaskTO.month, timerTaskTO.date, timerTaskTO.hour,  timerTaskTO.minute);
							// 按间隔天数推算下一次执行日期
							switch (timerTaskTO.interval) {
							case 1:
								n = 4;
								timerTaskTO.interval = 4;
								emCaig.add(Calendar.DATE, n);
								break;

							case 4:
								n = 7;
								timerTaskTO.interval = 7;
								emCaig.add(Calendar.DATE, n);
								break;

							case 7:
								n = 15;
								timerTaskTO.interval = 15;
								emCaig.add(Calendar.DATE, n);
								break;

							case 15:
								n = 30;
								timerTaskTO.interval = 30;
								emCaig.add(Calendar.DATE, n);
								break;

							default:
								n = 30;
								timerTaskTO.interval = 30;
								emCaig.add(Calendar.DATE, n);
								break;
							}
							// Only the date is copied back, so hour and minute keep their values
							// for the next run.
							timerTaskTO.year = emCaig.get(Calendar.YEAR);
							timerTaskTO.month = emCaig.get(Calendar.MONTH);
							timerTaskTO.date = emCaig.get(Calendar.DATE);
							// These are the same objects held in tasks; the executed update
							// below skips them, so they stay pending for their next date.
							timerTaskReceiverBiz.update(timerTaskTO);
						} 
					}
				}
				
				Object obj = new Object();
				// With this fixed id, each new care notification replaces the one still shown.
				int requestCode = 130536458;
				if(timerTaskType == 1){
					requestCode = obj.hashCode();
				}

				TimerTaskTimeComparator<TimerTaskVO> compara = new TimerTaskTimeComparator<TimerTaskVO>();
				// Sorting runs after the SMS loop, so advanced SMS tasks sort by their new dates.
				Collections.sort(tasks, compara);
					
				/**
				 * 创建一条通知
				 */
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);
				
				
				Intent remindIntent = new Intent("com.nordenia.superseller.REMIND");
				remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The list travels as a Serializable extra. FLAG_UPDATE_CURRENT swaps it into an
				// existing PendingIntent with the same request code, so tapping shows the latest
				// tasks.
				remindIntent.putExtra("timer_task_list", tasks);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 
						requestCode, remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				builder.setContentTitle(context.getString(R.string.tip_mention))
						.setContentText(context.getString(R.string.click_to_see_more))
						.setTicker(context.getString(R.string.tip_mention))
						.setLargeIcon(
								BitmapFactory.decodeResource(context.getResources(),
										R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pendingIntent)
						.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
								| NotificationCompat.DEFAULT_LIGHTS)
						.setAutoCancel(true);
				// High priority and public visibility let the reminder appear prominently and on
				// the lock screen.
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
				builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				Notification notification = builder.build();
				
				notificationManager.notify(requestCode, notification);
			}
			/**
			 * 修改定时任务为已执行
			 */
			new Thread(){
				@Override
				public void run() {
					super.run();
					// Runs after the notification and marks every found task executed, except
					// the SMS tasks moved on to their next date above.
					for (TimerTaskVO task : tasks) {
						if (task.remindType == 1 && (task.repeat == 2 || task.repeat == 3)) continue;
						task.executed = 1;
						try {
							// Update failures are only printed; the remaining tasks are still
							// updated.
							timerTaskReceiverBiz.update(task);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			
			
		} catch (SQLException e) {
			// A database error stops the rest of the handler, so no notification is posted and
			// nothing is marked executed. SMS parts already sent stay sent.
			NLog.e(e);
			ExceptionUtils.reportError(context, e);
		}
	}

	private void handleLogTask(final Context context, Intent intent) {
		// Any exception in this handler is swallowed without logging, so a failed lookup simply
		// posts nothing.
		try {
			GregorianCalendar cl = new GregorianCalendar();
			timerTaskReceiverBiz = new TimerTaskReceiverBiz(context);
			
			int timerTaskType = intent.getIntExtra("timer_task_type", 0);

			// The alarm's scheduled time, not the delivery time, picks the tasks, so a late alarm
			// still finds the minute it was set for. A missing extra reads as 0, the epoch.
			long nowTime = intent.getLongExtra("timer_task_time", 0);
			cl.setTimeInMillis(nowTime);
			
			int year = cl.get(Calendar.YEAR);
			int month = cl.get(Calendar.MONTH);
			int date = cl.get(Calendar.DATE);
			int hour = cl.get(Calendar.HOUR_OF_DAY);
			int minute = cl.get(Calendar.MINUTE);
			
			final ArrayList<TimerTaskTO> remindTasks = timerTaskReceiverBiz.findLogTaskByDate(year, month, date, hour, minute);
			if (remindTasks != null) {
				for (TimerTaskTO timerTaskTO : remindTasks) {
					Object obj = new Object();
					int requestCode = 130536458;
					// Boot alarms send type 1, so each task normally gets a new Object's hash as
					// its id, and its notification does not replace the others.
					if(timerTaskType == 1){
						requestCode = obj.hashCode();
					}
					/**
					 * 创建一条通知
					 */
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					
					//设置通知的意图，如果已经存在该Activity，则将他显示在栈顶
					Intent remindIntent = new Intent("com.nordenia.superseller.LOG.LIST");
					remindIntent.putExtra("customer_id", timerTaskTO.customerId);
					// CLEAR_TOP with NEW_TASK closes activities above an existing log list instead
					// of stacking another copy.
					remindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 
							requestCode, remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					builder.setContentTitle(timerTaskTO.customerName)
							.setContentText(timerTaskTO.content)
							.setTicker(timerTaskTO.content)
							.setLargeIcon(
									BitmapFactory.decodeResource(context.getResources(),
											R.drawable.ic_launcher))
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentIntent(pendingIntent)
							.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
									| NotificationCompat.DEFAULT_LIGHTS)
							.setAutoCancel(true);
					builder.setPriority(NotificationCompat.PRIORITY_HIGH);
					builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					Notification notification = builder.build();
					
					notificationManager.notify(requestCode, notification);
				}
			}
			/**
			 * 修改定时任务为已执行
			 */
			new Thread(){
				@Override
				public void run() {
					super.run();
					// Every task found for the minute is marked executed; this handler has no
					// repeat handling for log tasks.
					for (TimerTaskVO task : remindTasks) {
						task.executed = 1;
						try {
							timerTaskReceiverBiz.update(task);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
		}
	}

}
