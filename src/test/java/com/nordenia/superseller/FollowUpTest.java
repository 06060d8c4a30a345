/*
 * Tests the follow-up page for one customer: its header, a log list mixed with system SMS,
 * calling, swiping between customers, note and status editing, and deleting logs or the whole
 * customer, all against the app's content providers. AsyncTask work is queued in background and
 * runs only through idle(), which alternates main-looper turns with queued tasks until both are
 * drained. Helpers seed customers, teams and logs straight through the ContentResolver and read
 * rows back with column-name selections. start() first checks that each intent resolves to the
 * expected activity in the manifest, then builds that activity.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.activity.LogEditActivity;
import com.nordenia.superseller.activity.LogListActivity;
import com.nordenia.superseller.activity.ShareActivity;
import com.nordenia.superseller.activity.StatusEditActivity;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.DateInfoTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TimerTaskVO;

/** Follow-up page, and deleting a customer from it. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

	/**
	 * Application and its resolver, reset by setUp before each test.
	 */
	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		TestApp.start(app);
		TestApp.phone("sms"); // the system SMS store LogListBiz.checkSms reads
		// Queues tasks instead of running them, so a test controls when background work happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	// ---------------------------------------------------------------- helpers

	/** AsyncTask work is queued here and run by idle(), between main-looper turns. */
	private final List<Runnable> background = new ArrayList<Runnable>();

	/**
	 * Loops because a background task can post to the main looper, and a looper turn can queue
	 * another task. Tasks run first in, first out, and the loop stops only when a turn leaves the
	 * queue empty.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails early if the intent's action resolves to a different activity in the manifest.
		assertEquals(cls.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	private LogListActivity openPage(long customerId) {
		return start(LogListActivity.class,
				new Intent("com.nordenia.superseller.LOG.LIST").putExtra("customer_id", customerId));
	}

	/**
	 * Stores the customer with its numbers, then raises its team's memberCount by one, so seeded
	 * counts match the seeded members. The team must already exist, or team() fails on get(0).
	 */
	private CustomerVO customer(long id, String name, long teamId, String... nums) {
		CustomerVO c = new CustomerVO(id);
		c.name = name;
		c.teamId = teamId;
		TestApp.customer(app, c, nums);
		TeamVO t = team(teamId);
		t.memberCount++;
		// The COL_ID=? selection updates only this team's row.
		cr.update(Provider.URI_TEAM, TeamVO.createContentValue(t), "COL_ID=?", new String[] { "" + teamId });
		return c;
	}

	private LogVO log(long id, long customerId, int type, String desc, String content, long time) {
		LogVO l = new LogVO(id);
		l.customerId = customerId;
		l.typeCode = type;
		l.typeDesc = desc;
		l.content = content;
		l.dateTime = time;
		// simpleLogDate is derived from the same time, so the list shows the date that matches
		// dateTime.
		l.simpleLogDate = Global.formatDate(new java.util.Date(time));
		cr.insert(Provider.URI_LOG, LogVO.createContentValue(l));
		return l;
	}

	private TeamVO team(long id) {
		// Throws IndexOutOfBoundsException when no team has this id.
		return TeamVO.fromCursor(cr.query(Provider.URI_TEAM, null, "COL_ID=?", new String[] { "" + id }, null)).get(0);
	}

	private List<LogVO> logs(long customerId) {
		// Newest first by COL_MILL_TIME, so get(0) is the latest log.
		return LogVO.fromCursor(cr.query(Provider.URI_LOG, null, "COL_CUSTOMER_ID=?",
				new String[] { "" + customerId }, "COL_MILL_TIME desc"));
	}

	private CustomerVO stored(long id) {
		List<CustomerVO> l = CustomerVO.fromCursor(cr.query(Provider.URI_CUSTOMER, null, "COL_ID=?",
				new String[] { "" + id }, null));
		// Null once the customer has been deleted.
		return l.isEmpty() ? null : l.get(0);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(Activity a, int id) {
		// performClick returns true only when a click listener handled the click. The test then
		// drains all pending work.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private Intent next() {
		// Pops the next activity the app started, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void followUpPage() {
		long now = System.currentTimeMillis();
		customer(1, "张三", 2, "13800000001", "13900000002");
		ContentValues v = new ContentValues();
		v.put("COL_COMPANY", "北方公司");
		cr.update(Provider.URI_CUSTOMER, v, "COL_ID=1", null);
		// Two notes, 3 and 2 days old.
		log(1, 1, 1, "备注", "第一次拜访", now - 86400000L * 3);
		log(2, 1, 1, "备注", "送样品", now - 86400000L * 2);
		// A timer task of type 2 for this customer. The name view later carries a right-hand
		// compound drawable.
		TimerTaskVO care = new TimerTaskVO();
		care.timerTaskId = 1;
		care.customerId = 1;
		care.timerTaskType = 2;
		cr.insert(Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(care));
		ContentValues sms = new ContentValues();
		// The sender is written with a +86 prefix, dashes and spaces, yet it still matches the
		// customer's first number, as the list below shows.
		sms.put("address", "+86 138-0000 0001");
		sms.put("body", "价格收到了");
		// One day old, so the newest of the three.
		sms.put("date", now - 86400000L);
		sms.put("type", 1);
		cr.insert(Uri.parse("content://sms"), sms);

		LogListActivity a = openPage(1);
		TextView name = (TextView) a.findViewById(R.id.tv_name);
		assertEquals("张三", name.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		assertNotNull(name.getCompoundDrawables()[2]);
		assertEquals("已联系", text(a, R.id.tv_customer_team));
		assertEquals("13800000001,13900000002", text(a, R.id.tv_num));
		assertEquals("北方公司", text(a, R.id.tv_company));
		ListView list = a.getListView();
		// Three logs plus two rows that are not logs. The SMS, as the newest log, sits at position
		// 1.
		assertEquals(3 + 2, list.getCount());
		assertEquals("价格收到了", ((LogVO) list.getItemAtPosition(1)).content);
		// The SMS is imported as a stored log of type 31 and becomes the customer's last log
		// content.
		assertEquals(31, logs(1).get(0).typeCode);
		assertEquals("价格收到了", stored(1).lastLogContent);

		click(a, R.id.ibtn_search);
		// Runs main-looper work timed up to one second ahead before the search bar is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_layout).getVisibility());
		((EditText) a.findViewById(R.id.edit_key)).setText("样品");
		idle();
		// The filter keeps one log plus the same two non-log rows.
		assertEquals(1 + 2, list.getCount());
		assertEquals("送样品", ((LogVO) list.getItemAtPosition(1)).content);
	}

	/**
	 * Sends a down event, two moves and an up event along y = 100, 10 ms apart, cutting the
	 * distance into thirds. For 250 to 50, x steps through about 183.3, 116.7 and 50.
	 */
	private void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 3; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 3 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 3, 100, 0));
		}
		idle();
	}

	@Test
	public void swipeToNextAndPreviousCustomer() {
		ArrayList<CustomerTO> list = new ArrayList<CustomerTO>();
		for (int i = 1; i <= 3; i++) {
			// Three customers in team 1, wrapped as CustomerTO for the list extra.
			list.add(new CustomerTO(customer(i, "客户" + i, 1)));
		}
		// Opens on index 1, which is customer 2.
		LogListActivity a = start(LogListActivity.class, new Intent("com.nordenia.superseller.LOG.LIST")
				.putExtra("customer_id", 2L).putExtra("customer_list", list).putExtra("index", 1));
		ListView lv = a.getListView();
		// Right-to-left swipes go forward: customer 2 to 3, and a second swipe stays on 3 at the
		// end of the list. Left-to-right swipes go back 3 to 2 to 1, and the last stays on 1 at
		// the start.
		String[] expected = { "客户3", "客户3", "客户2", "客户1", "客户1" };
		float[][] moves = { { 250, 50 }, { 250, 50 }, { 50, 250 }, { 50, 250 }, { 50, 250 } };
		for (int i = 0; i < moves.length; i++) {
			fling(lv, moves[i][0], moves[i][1]);
			assertEquals(expected[i], text(a, R.id.tv_name));
		}
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void callCustomer() {
		// Customers with two numbers, one number and no number cover the three call paths.
		customer(1, "张三", 1, "13800000001", "13900000002");
		customer(2, "李四", 1, "13700000003");
		customer(3, "王五", 1);
		LogListActivity a = openPage(1);
		click(a, R.id.btn_call);
		// With two numbers a picker opens, titled with the customer's name. Item 1 dials the
		// second number with ACTION_CALL.
		assertEquals("选择拨打 张三 的号码", shadowOf(dialog()).getTitle().toString());
		shadowOf(dialog()).clickOnItem(1);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());

		a = openPage(2);
		click(a, R.id.btn_call);
		// A single number is dialled straight away, with no picker.
		assertEquals("tel:13700000003", next().getDataString());

		a = openPage(3);
		click(a, R.id.btn_call);
		assertEquals(app.getString(R.string.message_no_contact), ShadowToast.getTextOfLatestToast());
		// Without any number there is only a toast, and no activity is started.
		assertNull(next());
	}

	/** Opens LogEditActivity the way the follow-up page does (note button or a tapped log). */
	private LogEditActivity edit(LogListActivity page, int row) {
		// row < 0 means the note button. Otherwise the list row is tapped. Either way the started
		// intent is built into a LogEditActivity through start(), which checks that it resolves.
		if (row < 0) {
			click(page, R.id.btn_note);
		} else {
			ListView lv = page.getListView();
			lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		}
		return start(LogEditActivity.class, next());
	}

	/** Picks a day in the CalendarDialog: months away from the shown one, then the day cell. */
	private void pickDate(int months, int day) {
		// Steps the calendar by months with next or previous, then clicks the first cell of the
		// shown month with that day. isCurrentMonth skips cells from the neighbouring months that
		// share the number. If no cell matches, nothing is clicked and the closing check fails.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < Math.abs(months); i++) {
			d.findViewById(months > 0 ? R.id.calendar_next_tv : R.id.calendar_prev_tv).performClick();
		}
		GridView grid = (GridView) d.findViewById(R.id.calendar_gridview);
		for (int p = 0; p < grid.getCount(); p++) {
			DateInfoTO cell = (DateInfoTO) grid.getItemAtPosition(p);
			if (cell.isCurrentMonth && cell.day == day) {
				grid.performItemClick(null, p, p);
				break;
			}
		}
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void noteWithReminderArmsAlarm() {
		customer(1, "张三", 1, "13800000001");
		LogEditActivity e = edit(openPage(1), -1);
		((EditText) e.findViewById(R.id.edit_content)).setText("下周回访");
		// Turning the reminder on reveals the date and time row.
		click(e, R.id.tv_remind_on_off);
		assertEquals(View.VISIBLE, e.findViewById(R.id.linear_set_date).getVisibility());
		click(e, R.id.tv_date);
		// Day 15 of the month after the one shown.
		pickDate(1, 15);
		click(e, R.id.tv_time);
		// Accepts the time dialog's default time.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(e, R.id.ibtn_save);
		assertTrue(e.isFinishing());

		LogVO log = logs(1).get(0);
		// The note button writes type 1 logs.
		assertEquals(1, log.typeCode);
		assertEquals("下周回访", log.content);
		CustomerVO c = stored(1);
		assertEquals(log.logId, c.lastLogId);
		assertEquals(app.getString(R.string.note), c.lastLogType);
		List<TimerTaskVO> tasks = TimerTaskVO.fromCursor(cr.query(Provider.URI_TIMER_TASK, null, null, null, null));
		assertEquals(1, tasks.size());
		TimerTaskVO task = tasks.get(0);
		assertEquals(log.logId, task.logId);
		assertEquals(1, task.timerTaskType);
		assertEquals(2, task.remindType);
		// The expected trigger is rebuilt from the current time: one month ahead on day 15, with
		// hour and minute taken from the stored task and seconds zeroed. task.month is compared
		// with Calendar.MONTH, so it is zero-based.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.MONTH, 1);
		when.set(Calendar.DAY_OF_MONTH, 15);
		assertEquals(when.get(Calendar.YEAR), task.year);
		assertEquals(when.get(Calendar.MONTH), task.month);
		assertEquals(15, task.date);
		when.set(Calendar.HOUR_OF_DAY, task.hour);
		when.set(Calendar.MINUTE, task.minute);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
		// The alarm's PendingIntent carries the timer-task broadcast with the task type, and the
		// manifest routes it to TimerTaskReceiver.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.nordenia.superseller.BROADCAST.TIMER_TASK", fired.getAction());
		assertEquals(1, fired.getIntExtra("timer_task_type", 0));
		assertEquals("com.nordenia.superseller.receiver.TimerTaskReceiver",
				app.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
	}

	@Test
	public void pastReminderAndCallLogDateChangeRefused() {
		customer(1, "张三", 1, "13800000001");
		// A call log of type 21 from one hour ago.
		log(1, 1, 21, "来电", "通话", System.currentTimeMillis() - 3600000L);
		LogListActivity page = openPage(1);
		// a reminder in the past: nothing is saved
		LogEditActivity e = edit(page, -1);
		((EditText) e.findViewById(R.id.edit_content)).setText("旧提醒");
		click(e, R.id.tv_remind_on_off);
		click(e, R.id.tv_date);
		// Day 15 of the previous month lies in the past, so the save is refused.
		pickDate(-1, 15);
		click(e, R.id.ibtn_save);
		assertEquals(app.getString(R.string.error_date), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// Only the seeded call log is stored, and no alarm is set.
		assertEquals(1, logs(1).size());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// a call log keeps its date
		e = edit(page, 1);
		Dialog before = ShadowDialog.getLatestDialog();
		// Tapping the title would open the date picker. For a call log it only shows a toast, so
		// the latest dialog stays the same instance.
		click(e, R.id.tv_title);
		assertEquals(app.getString(R.string.message_not_allow_update_sms_and_call_data),
				ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void editDeal() {
		customer(1, "张三", 7, "13800000001");
		long then = System.currentTimeMillis() - 3600000L;
		// A deal log of type 4 in team 7, with a performance row tied to it through logId 1.
		log(1, 1, 4, "成交客户", "签约", then);
		PerformanceVO p = new PerformanceVO();
		p.performanceId = 1;
		p.customerId = 1;
		p.logId = 1;
		p.money = 12.5;
		p.time = then;
		cr.insert(Provider.URI_PERFORMANCE, PerformanceVO.createContentValue(p));

		LogEditActivity e = edit(openPage(1), 1);
		EditText money = (EditText) e.findViewById(R.id.edit_money);
		assertEquals(View.VISIBLE, money.getVisibility());
		// The stored 12.5 is shown with two decimals.
		assertEquals("12.50", money.getText().toString());
		money.setText("99");
		((EditText) e.findViewById(R.id.edit_content)).setText("签约补款");
		click(e, R.id.tv_title);
		// The title opens the calendar, and day 10 of the previous month is picked.
		pickDate(-1, 10);
		click(e, R.id.ibtn_save);
		assertTrue(e.isFinishing());

		LogVO log = logs(1).get(0);
		assertEquals("签约补款", log.content);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(log.dateTime);
		Calendar expected = Calendar.getInstance();
		expected.setTimeInMillis(then);
		expected.add(Calendar.MONTH, -1);
		// Only the month and the day are checked, not the time of day.
		assertEquals(expected.get(Calendar.MONTH), c.get(Calendar.MONTH));
		assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
		List<PerformanceVO> ps = PerformanceVO.fromCursor(cr.query(Provider.URI_PERFORMANCE, null, null, null, null));
		// The performance row is updated in place, not duplicated.
		assertEquals(1, ps.size());
		assertEquals(99.0, ps.get(0).money, 0.001);
	}

	@Test
	public void dealMovedLaterKeepsDealType() {
		customer(1, "张三", 7, "13800000001");
		// Forty days ago, so moving it one month on with day 10 still lands after then.
		long then = System.currentTimeMillis() - 86400000L * 40;
		log(1, 1, 4, "成交客户", "签约", then);
		LogEditActivity e = edit(openPage(1), 1);
		click(e, R.id.tv_title);
		pickDate(1, 10);
		click(e, R.id.ibtn_save);
		assertTrue(logs(1).get(0).dateTime > then);
		// The customer's last log type stays the deal description after the date change.
		assertEquals("成交客户", stored(1).lastLogType);
	}
	@Test
	public void deleteLogs() {
		customer(1, "张三", 1, "13800000001");
		long now = System.currentTimeMillis();
		log(1, 1, 1, "备注", "一", now - 30000);
		log(2, 1, 1, "备注", "二", now - 20000);
		log(3, 1, 1, "备注", "三", now - 10000);
		LogListActivity a = openPage(1);
		ListView lv = a.getListView();
		// The long press enters select mode with row 1 chosen, hiding the call button and showing
		// delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		assertEquals(View.GONE, a.findViewById(R.id.btn_call).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_del).getVisibility());
		// This tap unselects row 1 again, so delete with nothing chosen gives a toast.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		click(a, R.id.btn_del);
		assertEquals(app.getString(R.string.message_not_choice_log), ShadowToast.getTextOfLatestToast());

		lv.performItemClick(lv.getChildAt(1), 1, 0);
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		// With rows 1 and 2 selected, the button label shows the count.
		assertEquals("删除(2)", text(a, R.id.btn_del));
		click(a, R.id.btn_del);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<LogVO> left = logs(1);
		// The two newest logs are gone, and the last-log fields fall back to the oldest one left.
		assertEquals(1, left.size());
		assertEquals("一", left.get(0).content);
		assertEquals(1, stored(1).lastLogId);
		assertEquals("一", stored(1).lastLogContent);
		// Deleting leaves select mode, bringing the call button back.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_call).getVisibility());

		// deleting the last log leaves no last contact behind
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		click(a, R.id.btn_del);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(logs(1).isEmpty());
		// With no logs left, the id and time fall back to 0 and the content to null.
		assertEquals(0, stored(1).lastLogId);
		assertNull(stored(1).lastLogContent);
		assertEquals(0, stored(1).lastLogTime);
	}

	@Test
	public void deleteCustomer() {
		customer(1, "张三", 2, "13800000001", "13900000002");
		customer(2, "李四", 2, "13700000003");
		log(1, 1, 1, "备注", "一", System.currentTimeMillis() - 1000);
		log(2, 2, 1, "备注", "二", System.currentTimeMillis() - 2000);
		// Each row is {timerTaskId, logId, customerId}. Task 1 is tied to log 1 of customer 1,
		// task 2 to customer 1 with no log, and task 3 to customer 2.
		for (long[] t : new long[][] { { 1, 1, 1 }, { 2, 0, 1 }, { 3, 2, 2 } }) {
			TimerTaskVO task = new TimerTaskVO();
			task.timerTaskId = t[0];
			task.logId = t[1];
			task.customerId = t[2];
			cr.insert(Provider.URI_TIMER_TASK, TimerTaskVO.createContentValue(task));
		}
		LogListActivity a = openPage(1);
		click(a, R.id.ibtn_top_bar_del);
		assertEquals(app.getString(R.string.confirm_del_customer), shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Customer 1, its logs, its numbers and both of its tasks (with or without a log) are
		// gone. Task 3 and customer 2 stay, and team 2 drops from two members to one.
		assertNull(stored(1));
		assertEquals(0, logs(1).size());
		assertEquals(0, cr.query(Provider.URI_DIRECTORY, null, "COL_CUSTOMER_ID=1", null, null).getCount());
		List<TimerTaskVO> tasks = TimerTaskVO.fromCursor(cr.query(Provider.URI_TIMER_TASK, null, null, null, null));
		assertEquals(1, tasks.size());
		assertEquals(3, tasks.get(0).timerTaskId);
		assertEquals(1, team(2).memberCount);
		assertNotNull(stored(2));
		assertEquals(1, logs(2).size());
	}

	private StatusEditActivity status(long customerId) {
		// Opens the page, taps the status button, then builds the activity that was started.
		click(openPage(customerId), R.id.btn_status);
		return start(StatusEditActivity.class, next());
	}

	@Test
	public void changeStatusToSuccess() {
		customer(1, "张三", 2, "13800000001");
		StatusEditActivity s = status(1);
		assertEquals("张三", text(s, R.id.tv_name));
		// The label names the customer's current team.
		assertEquals("从 已联系 移到：", text(s, R.id.tv_team_label));
		click(s, R.id.spinner_status);
		ListView items = dialog().getListView();
		int success = 0;
		// Finds the deal entry by its text, not a fixed position. If no entry matches, the loop
		// runs past the end and throws.
		while (!"成交客户".equals(items.getItemAtPosition(success).toString())) {
			success++;
		}
		shadowOf(dialog()).clickOnItem(success);
		idle();
		assertEquals("成交客户", text(s, R.id.spinner_status));
		EditText money = (EditText) s.findViewById(R.id.edit_money);
		// The money field is visible once the deal team is chosen.
		assertEquals(View.VISIBLE, money.getVisibility());
		money.setText("88.5");
		((EditText) s.findViewById(R.id.edit_content)).setText("签了一年");
		click(s, R.id.ibtn_save);
		assertTrue(s.isFinishing());

		// Moving from team 2 to team 7 changes both member counts.
		assertEquals(0, team(2).memberCount);
		assertEquals(1, team(7).memberCount);
		LogVO log = logs(1).get(0);
		// The status change is logged as type 4 with the team's name as its description.
		assertEquals(4, log.typeCode);
		assertEquals("成交客户", log.typeDesc);
		assertEquals("签了一年", log.content);
		CustomerVO c = stored(1);
		assertEquals(7, c.teamId);
		assertEquals(log.logId, c.lastLogId);
		assertEquals(app.getString(R.string.status), c.lastLogType);
		List<PerformanceVO> ps = PerformanceVO.fromCursor(cr.query(Provider.URI_PERFORMANCE, null, null, null, null));
		assertEquals(1, ps.size());
		assertEquals(88.5, ps.get(0).money, 0.001);
		// The performance row shares the log's id and time.
		assertEquals(log.logId, ps.get(0).logId);
		assertEquals(log.dateTime, ps.get(0).time);
		Intent share = next();
		// After saving, the share screen is started.
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
	}

	@Test
	public void sameTeamRefused() {
		customer(1, "张三", 1, "13800000001");
		StatusEditActivity s = status(1);
		click(s, R.id.ibtn_save);
		// Saving with the team unchanged is refused, and the activity stays open.
		assertEquals(app.getString(R.string.error_no_change_team), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		assertEquals(1, team(1).memberCount);
		// No log is written and the member count is unchanged.
		assertEquals(0, logs(1).size());
	}

}
