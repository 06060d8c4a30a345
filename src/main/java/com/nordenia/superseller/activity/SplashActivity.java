/*
 * Start-up screen that prepares shared state, then routes the user on. Before the base onCreate it
 * stores today's midnight and the shared preferences in Global, and initViewAndData reads those
 * preferences to restore a bound user. Each onStart runs an empty background task. When that task
 * finishes, it waits one second, registers two daily repeating reminder alarms, opens either the
 * main screen or the password screen depending on the stored "app_secret", and closes itself.
 */
package com.nordenia.superseller.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.SplashBiz;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.StringUtils;
import com.umeng.fb.FeedbackAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class SplashActivity extends BaseActivity {

	/**
	 * Milliseconds to wait after the check task finishes before leaving the splash.
	 */
	private final int SPLASH_DELAY = 1000;// splash时间
	private SplashBiz splashBiz;
	private String[] tips;
	private SharedPreferences prefer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViewAndData reads prefer, so initGolbal has to have run before it.
		this.initGolbal();
		super.onCreate(savedInstanceState);
		
		FeedbackAgent agent = new FeedbackAgent(ctx);
		// Syncs the feedback agent for this context.
		agent.sync();
	}

	/**
	 * 初始化全局类里面的一些数据
	 */
	private void initGolbal() {
		// Today's date with every time field set to zero, that is the start of the current day.
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);

		Global.setTodayCalendar(todayCalendar);
		
		// init shared prefer
		prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
		Global.setPrefer(prefer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so each visit starts a new task and a
		// new delayed routing.
		CheckTask task = new CheckTask();
		task.execute();
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.splash);
		splashBiz = new SplashBiz(ctx);
		tips = res.getStringArray(R.array.tips);
		new Random();

		String username = prefer.getString("bind_username", "");
		String darkPassword = prefer.getString("bind_dark_password", "");
		long remoteId = prefer.getLong("bind_remote_id", 0);
		// A user is restored only when both username and password are non-empty; a missing remote
		// id reads as 0.
		if (!username.equals("") && !darkPassword.equals("")) {
			UserTO bindedUser = new UserTO();
			bindedUser.username = username;
			bindedUser.darkPassword = darkPassword;
			bindedUser.remoteId = remoteId;

			Global.setUser(bindedUser);
		}
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void refreshData() {
	}

	class CheckTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Nothing is done off the UI thread; the task only leads to onPostExecute, which runs
			// on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// daily reminders, first one tomorrow at 9:00
					GregorianCalendar beginCalendar = new GregorianCalendar();
					// The first reminder is always the next day: from 20:30 or from 07:00 on day
					// D, it falls at 09:00 on day D+1.
					beginCalendar.add(Calendar.DAY_OF_MONTH, 1);
					beginCalendar.set(Calendar.HOUR_OF_DAY, 9);
					beginCalendar.set(Calendar.MINUTE, 0);
					beginCalendar.set(Calendar.SECOND, 0);
					beginCalendar.set(Calendar.MILLISECOND, 0);
					
					Intent careIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
					careIntent.putExtra("timer_task_redmind_type", 2);
					careIntent.putExtra("timer_task_type", 2);
					// The two alarms use the same action, so their distinct request codes keep
					// their PendingIntents apart; FLAG_UPDATE_CURRENT refreshes the extras, and
					// setting the alarm again with the same PendingIntent replaces it instead of
					// adding a second one.
					PendingIntent carePendingIntent = PendingIntent.getBroadcast(ctx, 1415425256, careIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager careAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// The interval is 86,400,000 ms, one day.
					careAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginCalendar.getTimeInMillis(), 1000 * 60 * 60 * 24, carePendingIntent);
					
					// The same calendar is reused with only the hour changed, so this alarm starts
					// at 12:00 on the same next day.
					beginCalendar.set(Calendar.HOUR_OF_DAY, 12);
					Intent smsIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
					smsIntent.putExtra("timer_task_redmind_type", 1);
					smsIntent.putExtra("timer_task_type", 2);
					PendingIntent smsPendingIntent = PendingIntent.getBroadcast(ctx, 1755243324, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager smsAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					smsAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginCalendar.getTimeInMillis(), 1000 * 60 * 60 * 24, smsPendingIntent);

					
					// An empty "app_secret" opens the main screen directly; otherwise the password
					// screen is opened by its intent action.
					if (StringUtils.isEmpty(prefer.getString("app_secret", ""))) {
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SplashActivity.this.startActivity(intent);
					} else {

						Intent intent = new Intent(
								"com.nordenia.superseller.PASSWORD");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SplashActivity.this.startActivity(intent);

					}

					// Finishing removes the splash, so going back from the next screen does not
					// return to it.
					SplashActivity.this.finish();
				}
			}, SPLASH_DELAY);

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}
}
