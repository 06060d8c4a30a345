/*
 * Drives the call handling under Robolectric. Calls are fed in as broadcasts, as shadow
 * TelephonyManager call states and as call-log inserts. The tests check three results: the overlay
 * card that CallListenerService shows, the screen that CheckLastCallService opens after a call,
 * and the logs and timer tasks stored through the app's provider. Helpers such as broadcast,
 * callState and phoneLogs idle the main looper after acting, so receivers and observers run before
 * the assertions. After a finished call the test takes the next started service and hands it to
 * check, which runs CheckLastCallService and returns the activity it started, or null.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.superseller.activity.CustomerEditActivity;
import com.nordenia.superseller.activity.QuickAddActivity;
import com.nordenia.superseller.activity.QuickEditActivity;
import com.nordenia.superseller.biz.QuickEditBiz;
import com.nordenia.superseller.service.CallListenerService;
import com.nordenia.superseller.service.CheckLastCallService;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.view.DragLinearLayout;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TimerTaskVO;

/** Caller card, log a finished call, add an unknown called number. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * The Robolectric application of the running test, set anew in setUp. Every helper reaches
	 * services, the content resolver and shadows through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// TestApp is prepared before any helper runs. TestApp.phone gets the call-log authority
		// because phoneLogs inserts into CallLog.Calls.
		TestApp.start(app);
		TestApp.phone(CallLog.AUTHORITY);
	}

	/**
	 * The customer is in team 1 with a fixed company, and the id TestApp.customer returns for it
	 * with number num is passed back. Tests compare that id with the customer_id extra of screens
	 * opened later.
	 */
	private long customer(String name, String num) throws Exception {
		CustomerTO c = new CustomerTO();
		c.name = name;
		c.teamId = 1;
		c.company = "天元公司";
		return TestApp.customer(app, c, num);
	}

	/** The phone writes the finished call to its call log (which notifies observers). */
	private void phoneLogs(String num, int type, long date, int duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, num);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		// Idling lets observers notified by the insert run before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends the intent, runs the looper so receivers handle it, and asserts that the next service
	 * started is CallListenerService, returning its start intent. If no service was started,
	 * getNextStartedService gives null and the next line throws.
	 */
	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CallListenerService.class.getName(), start.getComponent().getClassName());
		return start;
	}

	/**
	 * Tests pass the returned intent to the listener's startCommand so it learns the dialed
	 * number. The OFFHOOK state they set afterwards carries an empty number.
	 */
	private Intent outgoing(String num) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		call.putExtra(Intent.EXTRA_PHONE_NUMBER, num);
		return broadcast(call);
	}

	/**
	 * Sets the shadow call state and number, then idles the looper so phone-state listeners see
	 * the change before the test asserts.
	 */
	private void callState(int state, String num) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, num);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The views added to the window manager. The caller card is counted here while it is shown and
	 * disappears once it is removed.
	 */
	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs CheckLastCallService with the intent it was started with; returns the screen it opened. */
	private Intent check(Intent start) {
		assertEquals(CheckLastCallService.class.getName(), start.getComponent().getClassName());
		// Flags 0 and start id 1. The screen is read from the shadow application's started
		// activities, so null means the check opened nothing.
		Robolectric.buildService(CheckLastCallService.class, start).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent checkAfter(long offHook) {
		// offhook_time is set a day (24 * 3600000 ms) before offHook. The tests write their
		// call-log rows one or two seconds after offHook, so T becomes T - 86400000.
		return check(new Intent(app, CheckLastCallService.class).putExtra("offhook_time", offHook - 24 * 3600000));
	}

	/**
	 * Reads all log rows through the provider and keeps one type code. Here 21 is the incoming log
	 * (typeDesc 来电) and 22 is the outgoing one (typeDesc 去电).
	 */
	private List<LogVO> logs(int type) {
		List<LogVO> list = new ArrayList<LogVO>();
		for (LogVO l : LogVO.fromCursor(app.getContentResolver().query(Constants.Provider.URI_LOG, null, null, null, null))) {
			if (l.typeCode == type) {
				list.add(l);
			}
		}
		return list;
	}

	@Test
	public void customerCardOverIncomingAndOutgoingCall() throws Exception {
		long id = customer("张三", "13800000001");
		LogVO last = new LogVO();
		last.customerId = id;
		last.typeCode = 22;
		last.typeDesc = "去电";
		last.content = "谈价格";
		// GregorianCalendar months start at 0, so 5 is June. The card is expected to show this
		// log's date as 2024-6-3, without zero padding, followed by the weekday.
		last.dateTime = new GregorianCalendar(2024, 5, 3, 10, 0).getTimeInMillis();
		new QuickEditBiz(app).saveLog(last);
		// The phone-state broadcast must start CallListenerService. The controller is kept so the
		// outgoing-call intent can later reach the same service instance.
		ServiceController<CallListenerService> service = Robolectric.buildService(CallListenerService.class,
				broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))).create().startCommand(0, 1);

		// The ringing number has a +86 prefix and a space, while the customer was stored as
		// 13800000001. The card must still find the customer.
		callState(TelephonyManager.CALL_STATE_RINGING, "+86 13800000001");
		assertEquals(1, overlays().size());
		View card = overlays().get(0);
		assertTrue(card instanceof DragLinearLayout);
		assertEquals("张三", text(card, R.id.name_tv));
		assertEquals("2024-6-3 周一", text(card, R.id.time_tv));
		assertEquals("上次联系：去电", text(card, R.id.type_tv));
		assertEquals("天元公司", text(card, R.id.company_tv));
		assertEquals("谈价格", text(card, R.id.content_tv));
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "+86 13800000001");
		// The card stays through OFFHOOK and must be gone once the line is idle.
		callState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(0, overlays().size());

		// Start id 2 hands the outgoing-call intent to the running service. The following OFFHOOK
		// has no number, so the card's name can only come from this intent.
		service.withIntent(outgoing("13800000001")).startCommand(0, 2);
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "");
		assertEquals("张三", text(overlays().get(0), R.id.name_tv));
		callState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(0, overlays().size());
	}

	/** A customer just added through the editor shows its first log's type (its team) on the card. */
	@Test
	public void cardOfNewCustomerShowsFirstLogType() throws Exception {
		customer("王五", "13800000003");
		// The service is only created, with no start command. Creating it must be enough for
		// ringing states to reach it.
		Robolectric.buildService(CallListenerService.class).create();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
		// No log was saved for this customer, yet the type line is expected to name the team_new
		// string.
		assertEquals("上次联系：" + app.getString(R.string.team_new), text(overlays().get(0), R.id.type_tv));
	}

	@Test
	public void noCardForUnknownNumberOrWhenSwitchedOff() throws Exception {
		customer("张三", "13800000001");
		Robolectric.buildService(CallListenerService.class).create();
		// A number no customer has shows no card.
		callState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
		assertEquals(0, overlays().size());
		callState(TelephonyManager.CALL_STATE_IDLE, "");
		// Turning off call_customer_info_listener with commit stores it at once, so the next
		// ringing state already shows no card.
		TestApp.prefs(app).edit().putBoolean("call_customer_info_listener", false).commit();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		assertEquals(0, overlays().size());
	}

	@Test
	public void finishedCallIsLoggedWithNoteAndReminder() throws Exception {
		long id = customer("李四", "13800000002");
		Robolectric.buildService(CallListenerService.class).create();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000002");
		// callTime is taken between OFFHOOK and IDLE and used as the call-log date. The stored log
		// must carry exactly that date.
		long callTime = System.currentTimeMillis();
		callState(TelephonyManager.CALL_STATE_IDLE, "");
		// The 45-second row is written only after IDLE. The next started service is then expected
		// to be CheckLastCallService, which check asserts.
		phoneLogs("13800000002", CallLog.Calls.INCOMING_TYPE, callTime, 45);

		Intent quick = check(shadowOf(app).getNextStartedService());
		assertEquals(QuickEditActivity.class.getName(), quick.getComponent().getClassName());
		assertEquals(id, quick.getLongExtra("customer_id", 0));
		QuickEditActivity a = Robolectric.buildActivity(QuickEditActivity.class, quick).setup().get();
		// By the time the quick-edit screen is set up, exactly one incoming log (type 21) exists.
		assertEquals(1, logs(21).size());
		assertEquals(callTime, logs(21).get(0).dateTime);
		assertEquals("来电", logs(21).get(0).typeDesc);
		((EditText) a.findViewById(R.id.edit_log_content)).setText("下周再联系");
		((CheckBox) a.findViewById(R.id.check_set_date)).setChecked(true);
		// Ticking check_set_date shows the date row, so a reminder is set on save.
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_date).getVisibility());
		// Saving finishes the screen and writes the note into that same log, not a new one. It
		// also stores one timer task that points back to it by logId.
		a.findViewById(R.id.btn_save).performClick();

		assertTrue(a.isFinishing());
		assertEquals("下周再联系", logs(21).get(0).content);
		List<TimerTaskVO> tasks = TimerTaskVO.fromCursor(app.getContentResolver().query(Constants.Provider.URI_TIMER_TASK, null, null, null, null));
		assertEquals(1, tasks.size());
		TimerTaskVO task = tasks.get(0);
		assertEquals("(联系客户) 下周再联系", task.content);
		assertEquals(logs(21).get(0).logId, task.logId);
		// the reminder is tomorrow, a real date (the month rolls over on its last day)
		GregorianCalendar tomorrow = new GregorianCalendar();
		// Adding one day through the calendar rolls the month and year over. For example, the 31st
		// of a 31-day month becomes the 1st of the next month, and the task's fields are compared
		// with that.
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.get(GregorianCalendar.YEAR), task.year);
		assertEquals(tomorrow.get(GregorianCalendar.MONTH), task.month);
		assertEquals(tomorrow.get(GregorianCalendar.DAY_OF_MONTH), task.date);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals("com.nordenia.superseller.BROADCAST.TIMER_TASK", shadowOf(alarm.operation).getSavedIntent().getAction());
		// The alarm must fire at the task's own year, month, date, hour and minute, read in local
		// time.
		assertEquals(new GregorianCalendar(task.year, task.month, task.date, task.hour, task.minute).getTimeInMillis(), alarm.getTriggerAtMs());

		// A second screen for the same call. Tapping tv_message opens the LOG.LIST action for the
		// same customer.
		QuickEditActivity b = Robolectric.buildActivity(QuickEditActivity.class, quick).setup().get();
		b.findViewById(R.id.tv_message).performClick();
		Intent page = shadowOf(b).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.LOG.LIST", page.getAction());
		assertEquals(id, page.getLongExtra("customer_id", 0));
	}

	@Test
	public void callAlreadyLoggedOrNotConnectedOpensNothingAndReopenedScreenSavesToItsLog() throws Exception {
		customer("王五", "13800000003");
		long offHook = System.currentTimeMillis();
		// A zero-duration outgoing call counts as not connected, so the check opens nothing.
		phoneLogs("13800000003", CallLog.Calls.OUTGOING_TYPE, offHook + 1000, 0);
		assertNull(checkAfter(offHook));

		// The same number again, one second later and lasting 30 seconds. This time the check
		// returns the quick-edit screen, and once it is set up one type-22 log exists.
		phoneLogs("13800000003", CallLog.Calls.OUTGOING_TYPE, offHook + 2000, 30);
		Intent quick = checkAfter(offHook);
		Robolectric.buildActivity(QuickEditActivity.class, quick).setup();
		assertEquals(1, logs(22).size());
		// the call is logged (type 22), so the same call opens no second screen
		assertNull(checkAfter(offHook));

		// a screen opened again for the same call saves its note to the existing log
		QuickEditActivity again = Robolectric.buildActivity(QuickEditActivity.class, quick).setup().get();
		((EditText) again.findViewById(R.id.edit_log_content)).setText("已报价");
		again.findViewById(R.id.btn_save).performClick();
		// Saving from the reopened screen updates that log, so the count stays at one.
		assertEquals(1, logs(22).size());
		assertEquals("已报价", logs(22).get(0).content);
	}

	@Test
	public void outgoingCallToUnknownNumberOffersToAddIt() throws Exception {
		// The service is started directly with the outgoing intent of a number no customer has.
		Robolectric.buildService(CallListenerService.class, outgoing("13900000004")).create().startCommand(0, 1);
		callState(TelephonyManager.CALL_STATE_OFFHOOK, "");
		callState(TelephonyManager.CALL_STATE_IDLE, "");
		phoneLogs("13900000004", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 20);

		Intent quick = check(shadowOf(app).getNextStartedService());
		// For an unknown dialed number the check opens QuickAddActivity instead of
		// QuickEditActivity.
		assertEquals(QuickAddActivity.class.getName(), quick.getComponent().getClassName());
		QuickAddActivity a = Robolectric.buildActivity(QuickAddActivity.class, quick).setup().get();
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_msg).contains("13900000004"));
		// btn_add_new starts CUSTOMER.EDIT, and the editor's first number field must come
		// prefilled with the dialed number.
		a.findViewById(R.id.btn_add_new).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.CUSTOMER.EDIT", edit.getAction());
		CustomerEditActivity e = Robolectric.buildActivity(CustomerEditActivity.class, edit).setup().get();
		assertEquals("13900000004", ((EditText) e.findViewById(R.id.edit_num_zero)).getText().toString());
	}

	@Test
	public void noAddOfferForIncomingCallOrNumberInPhoneContacts() throws Exception {
		long offHook = System.currentTimeMillis();
		// An incoming call from an unknown number offers no add screen.
		phoneLogs("13900000005", CallLog.Calls.INCOMING_TYPE, offHook + 1000, 20);
		assertNull(checkAfter(offHook));

		// A phone-number data row is inserted into the phone's contacts. A dialed number found
		// there is expected to open nothing either.
		TestApp.phone(ContactsContract.AUTHORITY);
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13900000006");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
		phoneLogs("13900000006", CallLog.Calls.OUTGOING_TYPE, offHook + 2000, 20);
		assertNull(checkAfter(offHook));
	}
}
