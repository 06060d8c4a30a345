/*
 * Tests customer care reminders. The areas covered are CareActivity saving birthday, one-day and
 * Ebbinghaus tasks through three-way switches; the TIMER_TASK broadcast turning stored tasks into
 * notifications or sent SMS; RemindActivity's close and later buttons; re-arming after boot; and
 * the notification list. Tasks are written and read through the timer-task provider. Broadcasts go
 * through deliver, which idles the main looper and then joins new threads whose class name starts
 * with com.nordenia, because the receivers' work runs there. The daily alarms are checked through
 * the shadow AlarmManager: they repeat every INTERVAL_DAY, at 09:00 for reminders and 12:00 for
 * SMS.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.activity.CareActivity;
import com.nordenia.superseller.activity.LogListActivity;
import com.nordenia.superseller.activity.NotificationActivity;
import com.nordenia.superseller.activity.RemindActivity;
import com.nordenia.superseller.biz.CareBiz;
import com.nordenia.superseller.service.CallListenerService;
import com.nordenia.superseller.to.DateInfoTO;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CareTest {

	/**
	 * The application of the running test, set anew in setUp. Every helper reaches services, the
	 * provider and shadows through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestApp.start(app);
		// The noon run sends texts, which the tests read back through ShadowSmsManager, so SMS is
		// prepared for every test.
		TestApp.smsService();
	}

	private CustomerVO customer(long id, String name, String solarBirthday, String... nums) {
		CustomerVO c = new CustomerVO();
		c.customerId = id;
		c.name = name;
		c.teamId = 1;
		c.solarBirthday = solarBirthday;
		// defaultBirthdayType is 1 when a solar birthday string is given and 0 when it is null.
		// For example, null is passed for customers without a birthday.
		c.defaultBirthdayType = solarBirthday == null ? 0 : 1;
		return TestApp.customer(app, c, nums);
	}

	/**
	 * The action of every alarm and daily-run broadcast the tests send or inspect.
	 */
	private static final String TIMER_TASK = "com.nordenia.superseller.BROADCAST.TIMER_TASK";

	/** a care task for today, written through CareBiz as CareActivity writes them */
	private TimerTaskVO careTask(long customerId, int remindType, int repeat, int dateType, String num, String content) throws Exception {
		GregorianCalendar now = new GregorianCalendar();
		TimerTaskVO t = new TimerTaskVO();
		t.customerId = customerId;
		// timerTaskType 2 is the care type that the daily broadcasts pass as timer_task_type. Log
		// reminders use 1.
		t.timerTaskType = 2;
		t.remindType = remindType;
		t.repeat = repeat;
		t.dateType = dateType;
		t.interval = 1;
		t.num = num;
		t.content = content;
		t.year = now.get(Calendar.YEAR);
		t.month = now.get(Calendar.MONTH);
		t.date = now.get(Calendar.DATE);
		// Hour 12 for SMS (remindType 1) and 9 for reminders (remindType 2) matches the two daily
		// runs that daily() triggers.
		t.hour = remindType == 1 ? 12 : 9;
		// Callers look the task up later by t.timerTaskId, so they rely on this save to set it.
		new CareBiz(app).saveOrUpdateTimerTask(t);
		return t;
	}

	private TimerTaskVO task(long id) {
		// Takes the first row whose COL_ID equals id. get(0) throws if there is none.
		return tasks("COL_ID=?", id + "").get(0);
	}

	/** the broadcast of the daily alarms: 2 = 09:00 reminders, 1 = 12:00 SMS */
	private void daily(int redmindType) throws InterruptedException {
		Intent intent = new Intent(TIMER_TASK);
		// The extra keys keep the spelling the receiver reads, timer_task_redmind_type.
		intent.putExtra("timer_task_redmind_type", redmindType);
		intent.putExtra("timer_task_type", 2);
		deliver(intent);
	}

	/** sends a broadcast to the manifest's receivers and waits for the worker threads they start */
	private void deliver(Intent intent) throws InterruptedException {
		// Threads alive before sending are remembered, so only threads started by the broadcast
		// get joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		joinAppThreads(before);
	}

	private static void joinAppThreads(Set<Thread> before) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only new threads whose class name starts with com.nordenia are joined, and each for
			// at most 10 seconds, so a thread that never ends delays the test without blocking it.
			if (!before.contains(t) && t.getClass().getName().startsWith("com.nordenia")) {
				t.join(10000);
			}
		}
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private String resolve(Intent intent) {
		// Resolves through the manifest, so an action or component must map to the named activity
		// class.
		return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private List<TimerTaskVO> tasks(String where, String... args) {
		// The where clause uses ? placeholders filled from args in order.
		return TimerTaskVO.fromCursor(app.getContentResolver().query(Constants.Provider.URI_TIMER_TASK, null, where, args, null));
	}

	/** drags a ThreeSwitch from the middle: dx < 0 to the left (SMS), dx > 0 to the right (reminder) */
	private static void slide(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x = 100, then a move and up at 100 + dx within 20 ms. A -60 drag from the middle
		// selects SMS and +60 selects a reminder. From the right, a -60 drag returns to the
		// middle, which is off.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 5, 0));
	}

	private CareActivity openCare(CustomerVO c) {
		// as LogListActivity's btn_care sends it
		Intent intent = new Intent("com.nordenia.superseller.CARE");
		// The cast selects the Serializable overload of putExtra.
		intent.putExtra("customer", (Serializable) c);
		// Asserts that the manifest maps the CARE action to CareActivity before the activity is
		// built directly.
		assertEquals(CareActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(CareActivity.class, intent).setup().get();
	}

	private static int hourOf(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// HOUR_OF_DAY in the default time zone, as the app computes the trigger times.
		return c.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void careSavesBirthdaySmsAndEbbinghausReminderAndArmsDailyAlarms() {
		// A solar birthday of 1990-3-15 and two numbers, so saving an SMS task asks which number
		// to use.
		CustomerVO c = customer(501, "王五", "1990-3-15", "13800000001", "13800000002");
		CareActivity care = openCare(c);
		slide(care.findViewById(R.id.switch_birthday), -60);
		assertEquals(View.VISIBLE, care.findViewById(R.id.linear_birthday_care).getVisibility());
		((TextView) care.findViewById(R.id.edit_birthday_care_content)).setText("生日快乐");
		slide(care.findViewById(R.id.switch_ebbinghaus), 60);
		((TextView) care.findViewById(R.id.edit_ebbinghaus_care_content)).setText("回访");
		slide(care.findViewById(R.id.switch_day), 60);
		care.findViewById(R.id.tv_set_day).performClick();
		// The date dialog's grid is scanned from cell 0 for the first cell on day 20. picked keeps
		// that cell's whole date, so its year and month can be compared with the stored task.
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_gridview);
		int cell = 0;
		while (((DateInfoTO) grid.getAdapter().getItem(cell)).calendar.get(Calendar.DATE) != 20) {
			cell++;
		}
		GregorianCalendar picked = ((DateInfoTO) grid.getAdapter().getItem(cell)).calendar;
		grid.performItemClick(null, cell, cell);
		assertTrue(((TextView) care.findViewById(R.id.tv_set_day)).getText().toString().endsWith("-20"));
		care.findViewById(R.id.ibtn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("选择 王五 的接收号码", shadowOf(dialog).getTitle().toString());
		// Item 1 is the second number, 13800000002, which the birthday SMS task is expected to
		// store.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(care.isFinishing());

		// The queries tell tasks apart by COL_REPEAT: 2 is birthday, 1 is the single day and 3 is
		// Ebbinghaus.
		List<TimerTaskVO> birthday = tasks("COL_CUSTOMER_ID=? and COL_REPEAT=2", "501");
		assertEquals(1, birthday.size());
		TimerTaskVO b = birthday.get(0);
		assertEquals(1, b.remindType);
		assertEquals("13800000002", b.num);
		assertEquals(12, b.hour);
		assertEquals("生日快乐", b.content);
		// Months are 0-based, so 2 is March for 1990-3-15, and the hour is 12 because the task is
		// an SMS.
		assertEquals(2, b.month);
		assertEquals(15, b.date);
		TimerTaskVO day = tasks("COL_CUSTOMER_ID=? and COL_REPEAT=1", "501").get(0);
		assertArrayEquals(new int[] { picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), 20, 9, 2 },
				new int[] { day.year, day.month, day.date, day.hour, day.remindType });
		List<TimerTaskVO> ebb = tasks("COL_CUSTOMER_ID=? and COL_REPEAT=3", "501");
		assertEquals(2, ebb.get(0).remindType);
		assertEquals(9, ebb.get(0).hour);
		// The first Ebbinghaus reminder falls tomorrow, with the month rolling over as the
		// calendar does.
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(tomorrow.get(Calendar.DATE), ebb.get(0).date);

		// Exactly two alarms are armed, the daily 09:00 and 12:00 runs, told apart by their
		// remind-type extra.
		assertEquals(2, alarms().getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			int type = shadowOf(a.operation).getSavedIntent().getIntExtra("timer_task_redmind_type", 0);
			assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
			assertEquals(type == 1 ? 12 : 9, hourOf(a.triggerAtTime));
		}
	}

	// the refusal, and a switch turned off deletes its task
	@Test
	public void careRefusesBirthdayWithoutDateAndDeletesSwitchedOffTask() throws Exception {
		CustomerVO c = customer(502, "钱二", null, "13800000003");
		// The customer starts with an Ebbinghaus reminder (repeat 3, remindType 2), so its switch
		// opens on the right and its block is visible.
		careTask(502, 2, 3, 1, null, "旧的");
		CareActivity care = openCare(c);
		assertEquals(View.VISIBLE, care.findViewById(R.id.linear_ebbinghaus_care).getVisibility());
		slide(care.findViewById(R.id.switch_ebbinghaus), -60); // right -> middle
		slide(care.findViewById(R.id.switch_birthday), 60);
		care.findViewById(R.id.ibtn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The birthday switch is on but there is no date. Save puts error_date on tv_set_birthday
		// and the screen stays open, yet the customer has no tasks left afterwards.
		assertEquals(app.getString(R.string.error_date), ((TextView) care.findViewById(R.id.tv_set_birthday)).getError().toString());
		assertFalse(care.isFinishing());
		assertTrue(tasks("COL_CUSTOMER_ID=?", "502").isEmpty());

		// an SMS reminder for a customer without a number
		care = openCare(customer(503, "孙三", null));
		slide(care.findViewById(R.id.switch_ebbinghaus), -60);
		care.findViewById(R.id.ibtn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.message_no_contact), ShadowToast.getTextOfLatestToast());
		assertFalse(care.isFinishing());
		assertTrue(tasks("COL_CUSTOMER_ID=?", "503").isEmpty());
	}

	@Test
	public void logReminderPostsNotificationThatOpensFollowUpAndMarksTaskDone() throws Exception {
		customer(601, "赵六", null);
		TimerTaskVO t = new TimerTaskVO();
		// A log reminder (type 1) with the fixed id 77 is inserted straight into the provider.
		t.timerTaskId = 77;
		t.customerId = 601;
		t.timerTaskType = 1;
		t.remindType = 2;
		t.content = "回电话";
		t.year = 2030;
		t.month = 4;
		t.date = 6;
		t.hour = 10;
		t.minute = 30;
		app.getContentResolver().insert(Constants.Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(t));
		// the alarm intent as LogEditActivity and BootTimerTaskReceiver arm it
		Intent alarm = new Intent(TIMER_TASK);
		alarm.putExtra("timer_task_time", new GregorianCalendar(2030, 4, 6, 10, 30).getTimeInMillis());
		alarm.putExtra("timer_task_type", 1);
		alarm.putExtra("timer_task_redmind_type", 2);
		// The reminder must post one notification with the customer's name and the task content.
		// Tapping it opens LogListActivity for customer 601, and the task ends marked executed
		// (1).
		deliver(alarm);

		List<Notification> all = shadowOf(nm()).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("赵六", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("回电话", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LogListActivity.class.getName(), resolve(open));
		assertEquals(601, open.getLongExtra("customer_id", 0));
		assertEquals(1, task(77).executed);
	}

	@Test
	public void nineOClockListOpensRemindScreenRowOpensCustomerLaterResendsIn15Minutes() throws Exception {
		customer(701, "孙七", null);
		TimerTaskVO t = careTask(701, 2, 1, 1, null, "拜访");
		daily(2);
		// The 09:00 run posts its list under id 130536458, and the tests always fetch it by that
		// id.
		Notification n = shadowOf(nm()).getNotification(130536458);
		assertEquals("提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RemindActivity.class.getName(), resolve(open));
		assertEquals(1, task(t.timerTaskId).executed);

		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, open).setup().get();
		ListView list = remind.findViewById(R.id.list_remind);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("孙七\n拜访", ((TextView) row.findViewById(R.id.tv_remind_content)).getText().toString());
		// Tapping a row starts LogListActivity for the row's customer, 701.
		list.performItemClick(row, 0, 0);
		Intent customer = shadowOf(remind).getNextStartedActivity();
		assertEquals(LogListActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals(701, customer.getLongExtra("customer_id", 0));

		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		long now = new GregorianCalendar().getTimeInMillis();
		remind.findViewById(R.id.ibtn_later).performClick();
		// The later button's work runs on a new thread, which is joined like the ones in deliver.
		joinAppThreads(before);
		assertTrue(remind.isFinishing());
		assertEquals(0, task(t.timerTaskId).executed);
		ShadowAlarmManager.ScheduledAlarm later = alarms().peekNextScheduledAlarm();
		long in = later.triggerAtTime - now;
		// The task is back to pending (executed 0), and the next alarm is due in about 15 minutes:
		// more than 14 and at most 15 minutes plus a second after now, allowing for the time
		// before the click.
		assertTrue(in > 14 * 60000 && in <= 15 * 60000 + 1000);

		// Notifications are cleared so the one read next can only come from the fired alarm.
		nm().cancelAll();
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		alarms().fireAlarm(later);
		shadowOf(Looper.getMainLooper()).idle();
		joinAppThreads(before);
		Intent again = shadowOf(shadowOf(nm()).getNotification(130536458).contentIntent).getSavedIntent();
		ArrayList<?> listed = (ArrayList<?>) again.getSerializableExtra("timer_task_list");
		assertEquals(1, listed.size());
		assertEquals("孙七", ((TimerTaskTO) listed.get(0)).customerName);
	}

	// "close": repeating tasks move on and stay pending
	@Test
	public void closeMovesBirthdaysAYearAndEbbinghausToNextStepStillPending() throws Exception {
		customer(702, "周八", null);
		ArrayList<TimerTaskTO> list = new ArrayList<TimerTaskTO>();
		// For example, the rows are a solar birthday on 2030-02-03, a lunar one on 2024-02-10, and
		// an Ebbinghaus step with interval 4 dated 2030-01-10.
		int[][] given = { { 2, 1, 2030, 1, 3, 1 }, { 2, 2, 2024, 1, 10, 1 }, { 3, 1, 2030, 0, 10, 4 } }; // repeat, dateType, y, m, d, interval
		for (int i = 0; i < given.length; i++) {
			TimerTaskVO t = new TimerTaskVO();
			t.timerTaskId = 90 + i;
			t.customerId = 702;
			t.timerTaskType = 2;
			t.remindType = 2;
			t.hour = 9;
			t.repeat = given[i][0];
			t.dateType = given[i][1];
			t.year = given[i][2];
			t.month = given[i][3];
			t.date = given[i][4];
			t.interval = given[i][5];
			t.executed = 1; // as the 09:00 run leaves them
			app.getContentResolver().insert(Constants.Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(t));
			list.add(new TimerTaskTO(t));
		}
		Intent open = new Intent("com.nordenia.superseller.REMIND");
		open.putExtra("timer_task_list", list);
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, open).setup().get();
		remind.findViewById(R.id.ibtn_close).performClick();
		assertTrue(remind.isFinishing());

		// solar: one year on; lunar 2024-02-10 (正月初一) -> 2025-01-29; Ebbinghaus 4 -> 7 days
		int[][] expected = { { 2031, 1, 3, 1 }, { 2025, 0, 29, 1 }, { 2030, 0, 17, 7 } };
		for (int i = 0; i < expected.length; i++) {
			TimerTaskVO t = task(90 + i);
			// Following the last row: interval 4 becomes 7, and the date moves 7 days from January
			// 10 to January 17.
			assertArrayEquals(expected[i], new int[] { t.year, t.month, t.date, t.interval });
			assertEquals(0, t.executed);
		}
	}

	// the 09:00 run leaves the SMS task to the 12:00 run
	@Test
	public void careSmsIsStillSentAtNoonAfterTheNineOClockRun() throws Exception {
		customer(801, "吴九", null);
		TimerTaskVO sms = careTask(801, 1, 2, 1, "13900000009", "生日快乐");
		TimerTaskVO remind = careTask(801, 2, 1, 1, null, "拜访");
		daily(2);
		Intent open = shadowOf(shadowOf(nm()).getNotification(130536458).contentIntent).getSavedIntent();
		// Both tasks are due today, but the 09:00 list holds only the reminder. It is marked
		// executed while the SMS task stays at 0.
		assertEquals(1, ((ArrayList<?>) open.getSerializableExtra("timer_task_list")).size());
		assertEquals(1, task(remind.timerTaskId).executed);
		assertEquals(0, task(sms.timerTaskId).executed);

		daily(1);
		ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000009", sent.getDestinationAddress());
		assertEquals("生日快乐", sent.getText());
		ShadowContentResolver.InsertStatement stored = null;
		for (ShadowContentResolver.InsertStatement st : shadowOf(app.getContentResolver()).getInsertStatements()) {
			if ("content://sms".equals(st.getUri().toString())) {
				stored = st;
			}
		}
		assertEquals("13900000009", stored.getContentValues().getAsString("address"));
		assertEquals("生日快乐", stored.getContentValues().getAsString("body"));
		List<LogVO> logs = LogVO.fromCursor(app.getContentResolver().query(Constants.Provider.URI_LOG, null, "COL_CUSTOMER_ID=?", new String[] { "801" }, null));
		// The noon run writes exactly one TYPE_SMS log for the customer, carrying the sent text.
		assertEquals(1, logs.size());
		assertEquals(LogVO.TYPE_SMS, logs.get(0).typeCode);
		assertEquals("生日快乐", logs.get(0).content);
		TimerTaskVO moved = task(sms.timerTaskId);
		// The solar birthday SMS moves on one year and is pending again.
		assertEquals(sms.year + 1, moved.year);
		assertEquals(0, moved.executed);
	}

	// a lunar birthday moves to the same date in the 12:00 run as on the reminder screen
	@Test
	public void lunarBirthdayMovesAlikeAtNoonAndOnReminderClose() throws Exception {
		customer(802, "郑十", null);
		TimerTaskVO sms = careTask(802, 1, 2, 2, "13900000010", "生日快乐");
		TimerTaskVO remind = careTask(802, 2, 2, 2, null, "生日");
		daily(2);
		Intent open = shadowOf(shadowOf(nm()).getNotification(130536458).contentIntent).getSavedIntent();
		// The reminder is moved by closing the remind screen and the SMS task by the noon run.
		// Both must end on the same date.
		Robolectric.buildActivity(RemindActivity.class, open).setup().get().findViewById(R.id.ibtn_close).performClick();
		daily(1);
		TimerTaskVO a = task(sms.timerTaskId);
		TimerTaskVO b = task(remind.timerTaskId);
		assertArrayEquals(new int[] { b.year, b.month, b.date }, new int[] { a.year, a.month, a.date });
		long days = (new GregorianCalendar(a.year, a.month, a.date).getTimeInMillis()
				- new GregorianCalendar(sms.year, sms.month, sms.date).getTimeInMillis()) / 86400000L;
		// A lunar year is not a fixed number of solar days, so the test only requires the move to
		// land between 340 and 390 days later.
		assertTrue(days > 340 && days < 390);
	}

	@Test
	public void bootStartsCallListenerAndRearmsDailyAlarmsAndPendingLogReminders() throws Exception {
		for (int i = 0; i < 2; i++) {
			TimerTaskVO t = new TimerTaskVO();
			t.timerTaskId = 60 + i;
			t.timerTaskType = 1;
			t.remindType = 2;
			t.year = 2030;
			t.month = 4;
			t.date = 6;
			t.hour = 10;
			t.minute = 30 + i;
			// Two log reminders for 2030-05-06 at 10:30 and 10:31. Boot must re-arm only the
			// first, since the second is already executed.
			t.executed = i; // the second is done
			app.getContentResolver().insert(Constants.Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(t));
		}
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot starts CallListenerService.
		assertEquals(CallListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
		// Three alarms: the two daily runs and the one pending log reminder.
		assertEquals(3, armed.size());
		for (ShadowAlarmManager.ScheduledAlarm a : armed) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			assertEquals(TIMER_TASK, it.getAction());
			if (it.getIntExtra("timer_task_type", 0) == 1) {
				long at = new GregorianCalendar(2030, 4, 6, 10, 30).getTimeInMillis();
				assertEquals(at, a.triggerAtTime);
				// timer_task_time is compared in whole minutes, so seconds in the stored value
				// don't matter.
				assertEquals(at / 60000, it.getLongExtra("timer_task_time", 0) / 60000);
			} else {
				int hour = it.getIntExtra("timer_task_redmind_type", 0) == 2 ? 9 : 12;
				assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
				assertEquals(hour, hourOf(a.triggerAtTime));
				// For the daily alarms, timer_task_time holds the hour itself (9 or 12), not a
				// timestamp.
				assertEquals(hour, it.getIntExtra("timer_task_time", 0));
			}
		}
	}

	@Test
	public void notificationListShowsTasksAndOpensCustomer() {
		ArrayList<TimerTaskTO> list = new ArrayList<TimerTaskTO>();
		for (int i = 0; i < 2; i++) {
			TimerTaskVO t = new TimerTaskVO();
			t.customerId = 901 + i;
			t.timerTaskType = 1 + i;
			t.remindType = 2 - i;
			t.hour = 9 + i;
			t.minute = 5;
			t.content = "内容" + i;
			TimerTaskTO to = new TimerTaskTO(t);
			to.customerName = "客户" + i;
			// The tasks exist only in the intent's list. Row 1 has hour 10 and minute 5, so it is
			// expected to show as 10:05 with the minutes zero-padded, for customer 902.
			list.add(to);
		}
		Intent intent = new Intent("com.nordenia.superseller.NOTIFICATION");
		intent.putExtra("timer_task_list", list);
		assertEquals(NotificationActivity.class.getName(), resolve(intent));
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		ListView lv = activity.findViewById(R.id.list_notificaction);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("10:05", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("客户1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("内容1", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		lv.performItemClick(row, 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogListActivity.class.getName(), resolve(open));
		assertEquals(902, open.getLongExtra("customer_id", 0));
		// ibtn_close only finishes the screen.
		activity.findViewById(R.id.ibtn_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
