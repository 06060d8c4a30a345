/*
 * Drives the settings screen and the screens it opens under Robolectric: the lock code and
 * ID-number safe password, sort order and switches, user-to-user messages through a StubServer,
 * system messages fed by JPush broadcasts, help and about. setUp gives each test the application,
 * its content resolver and the preferences returned by TestApp.start, and clears the user held in
 * Global. Screens open through start, which first checks that the manifest sends the intent to the
 * expected activity. Navigation is followed by taking the next started intent from the current
 * activity's shadow. Work that ends off the main thread is waited on with settle.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.activity.AboutActivity;
import com.nordenia.superseller.activity.DetailSysMsgActivity;
import com.nordenia.superseller.activity.HelpActivity;
import com.nordenia.superseller.activity.MainActivity;
import com.nordenia.superseller.activity.MsgActivity;
import com.nordenia.superseller.activity.MsgDetailActivity;
import com.nordenia.superseller.activity.MsgHistoryActivity;
import com.nordenia.superseller.activity.PasswordActivity;
import com.nordenia.superseller.activity.PasswordSafeActivity;
import com.nordenia.superseller.activity.SettingActivity;
import com.nordenia.superseller.activity.SplashActivity;
import com.nordenia.superseller.activity.SysMsgActivity;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.MsgVO;
import com.nordenia.superseller.vo.SysMsgVO;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** Settings and the app lock, messages, system messages, help, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private ContentResolver cr;
	/**
	 * Preferences returned by TestApp.start; tests seed keys such as app_secret here before
	 * opening a screen and read them back after driving it.
	 */
	private SharedPreferences prefer;
	/**
	 * Null unless a test starts a server; JUnit makes a new instance per test, so tearDown sees
	 * only that test's server.
	 */
	private StubServer stub;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		prefer = TestApp.start(app);
		// Global keeps the user in a static field, so clearing it stops a user set by one test
		// from reaching the next.
		Global.setUser(null);
	}

	@After
	public void tearDown() {
		// Only the messaging test assigns stub, so every other test skips the stop.
		if (stub != null) {
			stub.stop();
		}
	}

	private static void idle() {
		// Moves the fake clock two seconds ahead and runs every main-looper task due by then, so
		// callbacks posted with delays up to that length fire too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Lets background work (AsyncTasks, loaders, HTTP) finish and its results arrive. */
	private static void settle() throws InterruptedException {
		// Fifty rounds of a 20 ms real sleep give other threads about one second of wall time, and
		// each round's idle delivers what they posted. Each idle also moves the fake clock two
		// seconds, so about 100 fake seconds pass in all.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails at once if the manifest routes the intent elsewhere, so each test checks the
		// intent filter as well as the screen.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// Builds the activity from a copy, so a test can start the same intent again (the
		// safe-password intent is started twice) without seeing changes from the first run.
		return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
	}

	private SettingActivity settings() {
		return start(SettingActivity.class, new Intent("com.nordenia.superseller.SETTING"));
	}

	private static Intent next(Activity a) {
		// Removes and returns the oldest intent this activity started, or null when it started
		// none; each call checks one step of navigation.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Indexed by digit value: for '7', '7' - '0' = 7 selects R.id.btn_07.
	 */
	private static final int[] DIGITS = { R.id.btn_00, R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.btn_05,
			R.id.btn_06, R.id.btn_07, R.id.btn_08, R.id.btn_09 };

	/** Types on the lock or ID-number pad; 'x' is the ID-card letter. */
	private static void type(Activity a, String keys) {
		for (char c : keys.toCharArray()) {
			// Any character other than 'x' must be a digit, or the index falls outside DIGITS.
			a.findViewById(c == 'x' ? R.id.btn_x : DIGITS[c - '0']).performClick();
			// Idling after every key lets each press, and any title change it posts, finish before
			// the next key.
			idle();
		}
	}

	private String title(Activity a) {
		return text(a, R.id.text_title);
	}

	@Test
	public void lockOnAndSetCode_thenSplashAsksIt() throws Exception {
		SettingActivity s = settings();
		// With no app_secret stored the switch starts off.
		assertFalse(((CompoundButton) s.findViewById(R.id.toggle_password)).isChecked());
		s.findViewById(R.id.toggle_password).performClick();
		// Turning the lock on opens the password screen in setting mode and stores nothing by
		// itself.
		Intent set = next(s);
		assertTrue(set.getBooleanExtra("is_setting", false));
		PasswordActivity p = start(PasswordActivity.class, set);
		assertEquals(app.getString(R.string.message_set_password), title(p));

		// A different repeat is refused and the first entry asked again.
		type(p, "123456");
		// Six digits complete one entry; the title then asks for the repeat.
		assertEquals(app.getString(R.string.message_set_password_again), title(p));
		type(p, "654321");
		assertEquals(app.getString(R.string.message_set_error_password_again), title(p));
		// A repeat that does not match must leave app_secret empty.
		assertEquals("", prefer.getString("app_secret", ""));
		type(p, "123456");
		type(p, "123456");
		// A matching entry and repeat store the code and close the password screen.
		assertEquals("123456", prefer.getString("app_secret", ""));
		assertTrue(p.isFinishing());
		// The result is RESULT_CANCELED even here, yet both rows become visible.
		// lockSetupLeftWithoutCode hides them on the same result, so the stored code decides what
		// the screen shows.
		shadowOf(s).receiveResult(set, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_set_password).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_password_safe).getVisibility());

		// The next start asks for the code.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = start(SplashActivity.class, launch);
		settle();
		assertEquals("com.nordenia.superseller.PASSWORD", next(splash).getAction());
	}

	@Test
	public void lockSetupLeftWithoutCode() {
		SettingActivity s = settings();
		s.findViewById(R.id.toggle_password).performClick();
		Intent set = next(s);
		// Coming back without a stored code turns the switch back off and keeps the change-code
		// row hidden.
		shadowOf(s).receiveResult(set, Activity.RESULT_CANCELED, null);
		assertFalse(((CompoundButton) s.findViewById(R.id.toggle_password)).isChecked());
		assertEquals(View.GONE, s.findViewById(R.id.tv_set_password).getVisibility());
	}

	@Test
	public void changeCode() {
		// Seeding app_secret opens Settings with the lock on and the password screen in update
		// mode.
		prefer.edit().putString("app_secret", "123456").commit();
		SettingActivity s = settings();
		assertTrue(((CompoundButton) s.findViewById(R.id.toggle_password)).isChecked());
		s.findViewById(R.id.tv_set_password).performClick();
		PasswordActivity p = start(PasswordActivity.class, next(s));
		assertEquals(app.getString(R.string.message_update_password), title(p));
		// A wrong current code only changes the title. The right one moves on to the new code,
		// which needs a matching repeat before it replaces app_secret.
		type(p, "111111");
		assertEquals(app.getString(R.string.message_update_password_error), title(p));
		type(p, "123456");
		assertEquals(app.getString(R.string.message_update_password_set), title(p));
		type(p, "246810");
		assertEquals(app.getString(R.string.message_update_password_again), title(p));
		type(p, "246810");
		assertEquals("246810", prefer.getString("app_secret", ""));
		assertTrue(p.isFinishing());
	}

	@Test
	public void setSafePassword() {
		prefer.edit().putString("app_secret", "123456").commit();
		SettingActivity s = settings();
		s.findViewById(R.id.tv_password_safe).performClick();
		Intent safe = next(s);
		assertTrue(safe.getBooleanExtra("is_setting", false));
		PasswordSafeActivity p = start(PasswordSafeActivity.class, safe);
		assertEquals(app.getString(R.string.message_set_password_safe), title(p));

		// These 17 characters are one short of the 18 the length check needs; confirm rejects them
		// and empties the field.
		type(p, "11010519491231002");
		p.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app.getString(R.string.error_card_num_length), title(p));
		assertEquals("", text(p, R.id.edit_password_safe));
		// Eighteen characters, the last typed with the 'x' key, pass the length check and move on
		// to confirmation.
		type(p, "11010519491231002x");
		p.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app.getString(R.string.message_update_password_safe_again), title(p));
		// A different confirmation keeps the step and saves nothing.
		type(p, "110105194912310021");
		p.findViewById(R.id.btn_confirm).performClick();
		assertEquals("", prefer.getString("app_secret_safe", ""));
		type(p, "11010519491231002x");
		p.findViewById(R.id.btn_confirm).performClick();
		// The matching repeat stores the ID number under app_secret_safe and closes the screen.
		assertEquals("11010519491231002x", prefer.getString("app_secret_safe", ""));
		assertTrue(p.isFinishing());

		// Changing it asks the current one first.
		p = start(PasswordSafeActivity.class, safe);
		assertEquals(app.getString(R.string.message_update_password_safe), title(p));
		// With a value stored, this 15-digit entry gets error_card_num_error rather than the
		// length message seen above.
		type(p, "110105194912310");
		p.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app.getString(R.string.error_card_num_error), title(p));
		// Entering the stored value opens the step for setting a new one.
		type(p, "11010519491231002x");
		p.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app.getString(R.string.message_update_password_safe_set), title(p));
	}

	@Test
	public void lockOff() throws Exception {
		prefer.edit().putString("app_secret", "123456").putString("app_secret_safe", "11010519491231002x").commit();
		SettingActivity s = settings();
		// Turning the lock off starts no screen and removes both keys, so the preferences no
		// longer contain them.
		s.findViewById(R.id.toggle_password).performClick();
		assertNull(next(s));
		assertFalse(prefer.contains("app_secret"));
		assertFalse(prefer.contains("app_secret_safe"));
		assertEquals(View.GONE, s.findViewById(R.id.tv_set_password).getVisibility());

		// Started by its SPLASH action this time; with no code stored it goes straight to
		// MainActivity.
		SplashActivity splash = start(SplashActivity.class, new Intent("com.nordenia.superseller.SPLASH"));
		settle();
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void sortSyncAndCallSwitches() {
		// a fresh install sorts by name, on the home screen and in Settings.
		SettingActivity s = settings();
		assertTrue(((RadioButton) s.findViewById(R.id.radio_name)).isChecked());
		// Value 1 goes with the name radio and 2 with contact time. Because the default argument
		// is also 1, this first check passes even if the key was never written.
		assertEquals(1, prefer.getInt("default_sort", 1));
		s.findViewById(R.id.radio_contact_time).performClick();
		assertEquals(2, prefer.getInt("default_sort", 1));
		// Changing the sort also sets a static flag in Global, so the change is visible beyond
		// this screen.
		assertTrue(Global.isIsRefreshHomeActivityAndChangeSort());

		// Parallel arrays: the switch at index i writes the key at index i, and all three start
		// checked.
		int[] toggles = { R.id.toggle_sync_add, R.id.toggle_auto_call_listener, R.id.toggle_call_customer_info };
		String[] keys = { "sync_add", "auto_call_listener", "call_customer_info_listener" };
		for (int i = 0; i < 3; i++) {
			assertTrue(((CompoundButton) s.findViewById(toggles[i])).isChecked());
			s.findViewById(toggles[i]).performClick();
			// The default is true, so the assertion fails unless false was actually written.
			assertFalse(keys[i], prefer.getBoolean(keys[i], true));
		}
		// A new Settings screen shows what was stored.
		s = settings();
		assertTrue(((RadioButton) s.findViewById(R.id.radio_contact_time)).isChecked());
		assertFalse(((CompoundButton) s.findViewById(R.id.toggle_sync_add)).isChecked());
	}

	@Test
	public void openManagersAboutSysMsgAndAccount() {
		SettingActivity s = settings();
		// With nothing bound, the account row shows the bind label, and clicking it starts the
		// BIND action.
		assertEquals(app.getString(R.string.account_bind), text(s, R.id.tv_account));
		int[] rows = { R.id.tag_manager_tv, R.id.team_manager_tv, R.id.about_btn, R.id.sys_msg_layout, R.id.tv_account };
		String[] actions = { "TAG_EDIT", "TEAM.LIST", "ABOUT", "SYS_MSG", "BIND" };
		// Each row must start its package-prefixed action and some manifest activity must answer
		// it; the target screens are not started.
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			Intent intent = next(s);
			assertEquals("com.nordenia.superseller." + actions[i], intent.getAction());
			assertNotNull(actions[i], app.getPackageManager().resolveActivity(intent, 0));
		}
	}

	/**
	 * Posts a form-encoded register request to the stub with a fixed password and register type,
	 * so a later send can find the username as a target.
	 */
	private void register(String username) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(stub.address() + "/user.ashx?ac=register").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("loginname=" + username + "&loginpwd=123456&registertype=1").getBytes("UTF-8"));
		out.close();
		// Requiring 200 makes a failed registration stop the test here rather than at the push
		// checks.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private List<MsgVO> messages() {
		// Reads every stored message row through the provider, with no filter or ordering.
		return MsgVO.fromCursor(cr.query(Provider.URI_MSG, null, null, null, null));
	}

	@Test
	public void sendMessageWithCustomerCard() throws Exception {
		stub = StubServer.start();
		register("lisi");
		// Binding these keys makes the app send as that account; the push's from field must equal
		// bind_username.
		prefer.edit().putString("bind_username", "zhangsan").putString("bind_dark_password", "x").commit();
		CustomerVO c = new CustomerVO();
		c.customerId = 1;
		c.name = "安娜";
		c.company = "北方公司";
		// The customer has one directory number, so selecting the customer appends its name,
		// company and number to the text.
		cr.insert(Provider.URI_CUSTOMER, CustomerVO.createContentValue(c));
		DirectoryVO d = new DirectoryVO();
		d.contactId = 1;
		d.customerId = 1;
		d.num = "13800000001";
		cr.insert(Provider.URI_DIRECTORY, DirectoryVO.createContentValue(d));

		MsgActivity m = start(MsgActivity.class, new Intent("com.nordenia.superseller.MSG"));
		((EditText) m.findViewById(R.id.auto_name)).setText("lisi");
		((EditText) m.findViewById(R.id.edit_content)).setText("请跟进");
		((Spinner) m.findViewById(R.id.spinner_choose_customer)).setSelection(1);
		m.findViewById(R.id.ibtn_ok).performClick();
		// The send goes over HTTP to the stub, so settle is needed rather than one idle.
		settle();

		List<StubServer.Push> pushes = stub.pushes();
		// Exactly one push reaches the stub, and the same text is stored locally as a sent message
		// to the recipient.
		assertEquals(1, pushes.size());
		assertEquals("lisi", pushes.get(0).to);
		assertEquals("zhangsan", pushes.get(0).from);
		assertEquals("请跟进( 安娜 北方公司 No. 13800000001 )", pushes.get(0).message);
		List<MsgVO> sent = messages();
		assertEquals(1, sent.size());
		assertEquals("lisi", sent.get(0).username);
		assertEquals(MsgVO.TYPE_SEND, sent.get(0).type);
		assertEquals(pushes.get(0).message, sent.get(0).content);

		// An unknown user is refused by the server and nothing is stored.
		((EditText) m.findViewById(R.id.auto_name)).setText("wangwu");
		((Spinner) m.findViewById(R.id.spinner_choose_customer)).setSelection(0);
		m.findViewById(R.id.ibtn_ok).performClick();
		settle();
		assertEquals(app.getString(R.string.message_no_target_username), ShadowToast.getTextOfLatestToast());
		// Both counts stay at one: the refused send stores no message and records no push.
		assertEquals(1, messages().size());
		assertEquals(1, stub.pushes().size());
	}

	@Test
	public void historyAndDetail() throws Exception {
		MsgVO msg = new MsgVO();
		msg.msgId = 1;
		msg.username = "lisi";
		msg.content = "请跟进";
		// GregorianCalendar months start at zero, so month argument 4 appears as 05 in the row's
		// date text below.
		msg.time = new GregorianCalendar(2024, 4, 6, 9, 30).getTimeInMillis();
		msg.type = MsgVO.TYPE_SEND;
		cr.insert(Provider.URI_MSG, MsgVO.createContentValue(msg));

		MsgActivity m = start(MsgActivity.class, new Intent("com.nordenia.superseller.MSG"));
		m.findViewById(R.id.btn_history).performClick();
		MsgHistoryActivity h = start(MsgHistoryActivity.class, next(m));
		settle();
		ListView list = (ListView) h.findViewById(R.id.list_history);
		assertEquals(1, list.getAdapter().getCount());
		// The empty-state view hides once the loaded list has a row.
		assertEquals(View.GONE, h.findViewById(R.id.tv_empty).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("lisi", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("2024-05-06 09:30", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

		// Opening the row shows the detail, which labels a sent message with its receiver.
		list.performItemClick(row, 0, 0);
		MsgDetailActivity d = start(MsgDetailActivity.class, next(h));
		assertEquals(app.getString(R.string.receiver_label), text(d, R.id.tv_username_label));
		assertEquals("lisi", text(d, R.id.tv_username));
		assertEquals("请跟进", text(d, R.id.tv_msg_content));
		// The home button goes back to MainActivity with CLEAR_TOP, which removes the screens
		// stacked above it.
		d.findViewById(R.id.btn_index).performClick();
		Intent home = next(d);
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void systemMessages() throws Exception {
		// Saves two system messages through MainBiz. Row 0 later opens the second one, so the list
		// shows the last saved first.
		MainBiz biz = new MainBiz(app);
		for (int i = 1; i <= 2; i++) {
			SysMsgVO vo = new SysMsgVO();
			vo.sysMsgId = i;
			vo.title = "通知" + i;
			vo.content = "内容" + i;
			biz.saveSysMsg(vo);
		}
		// With the red-point flag set, the system-message row carries a right-hand compound
		// drawable (index 2).
		prefer.edit().putBoolean("is_show_sys_msg_red_point", true).commit();
		SettingActivity s = settings();
		assertNotNull(((TextView) s.findViewById(R.id.sys_msg_btn)).getCompoundDrawables()[2]);
		// The click clears the flag and drops the drawable before the list screen is even started.
		s.findViewById(R.id.sys_msg_layout).performClick();
		assertFalse(prefer.getBoolean("is_show_sys_msg_red_point", true));
		assertNull(((TextView) s.findViewById(R.id.sys_msg_btn)).getCompoundDrawables()[2]);

		SysMsgActivity m = start(SysMsgActivity.class, next(s));
		settle();
		ListView list = (ListView) m.findViewById(R.id.sysMsg_listView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		DetailSysMsgActivity d = start(DetailSysMsgActivity.class, next(m));
		assertEquals("通知2", text(d, R.id.title));
		assertEquals("内容2", text(d, R.id.content));
	}

	/** JPush's broadcast, as its client delivers it to the app's package. */
	private void push(String action, String... extras) {
		// The category is the app's package name, so receivers filtered on it get the broadcast;
		// extras are name/value pairs.
		Intent push = new Intent(action).addCategory(app.getPackageName());
		// An odd number of extras indexes past the array on the last pair.
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(push);
		idle();
	}

	@Test
	public void pushedMessagesListAsReceived() throws Exception {
		// Two custom messages, each carrying the sender in EXTRA_TITLE and the text in
		// EXTRA_MESSAGE, become received entries in the history.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_TITLE, "wangwu", JPushInterface.EXTRA_MESSAGE, "明天见");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_TITLE, "zhaoliu", JPushInterface.EXTRA_MESSAGE, "报价单");
		MsgActivity m = start(MsgActivity.class, new Intent("com.nordenia.superseller.MSG"));
		m.findViewById(R.id.btn_history).performClick();
		MsgHistoryActivity h = start(MsgHistoryActivity.class, next(m));
		settle();
		ListView list = (ListView) h.findViewById(R.id.list_history);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tv_username);
			// Received rows carry the receive icon as their left drawable.
			assertEquals(R.drawable.msg_receive, shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
			list.performItemClick(row, i, i);
			MsgDetailActivity d = start(MsgDetailActivity.class, next(h));
			assertEquals(app.getString(R.string.sender_label), text(d, R.id.tv_username_label));
			// Row order is not assumed; the expected content is chosen from the sender name shown
			// in the row.
			assertEquals(name.getText().toString().equals("wangwu") ? "明天见" : "报价单", text(d, R.id.tv_msg_content));
		}
	}

	@Test
	public void pushedNotificationShowsRedPointAndNoticeOnce() throws Exception {
		// The same notification, with the same message id, is broadcast twice; the list below
		// holds a single entry.
		for (int i = 0; i < 2; i++)
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_MSG_ID, "2251799813685248",
					JPushInterface.EXTRA_NOTIFICATION_TITLE, "新版本", JPushInterface.EXTRA_ALERT, "新增团队排序");
		SettingActivity s = settings();
		// The notification raises the red point without any preference being seeded.
		assertNotNull(((TextView) s.findViewById(R.id.sys_msg_btn)).getCompoundDrawables()[2]);
		s.findViewById(R.id.sys_msg_layout).performClick();
		SysMsgActivity m = start(SysMsgActivity.class, next(s));
		settle();
		ListView list = (ListView) m.findViewById(R.id.sysMsg_listView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		DetailSysMsgActivity d = start(DetailSysMsgActivity.class, next(m));
		assertEquals("新版本", text(d, R.id.title));
		assertEquals("新增团队排序", text(d, R.id.content));
	}

	@Test
	public void help() {
		HelpActivity h = start(HelpActivity.class, new Intent("com.nordenia.superseller.HELP"));
		ExpandableListView ex = (ExpandableListView) h.findViewById(R.id.ex_help);
		String[] titles = app.getResources().getStringArray(R.array.help_titles);
		assertEquals(titles.length, ex.getExpandableListAdapter().getGroupCount());
		// The first group opens expanded, and its first child shows the first entry of help_desc.
		assertTrue(ex.isGroupExpanded(0));
		View child = ex.getExpandableListAdapter().getChildView(0, 0, true, null, ex);
		assertEquals(app.getResources().getStringArray(R.array.help_desc)[0],
				((TextView) child.findViewById(R.id.list_help_desc)).getText().toString());

		View overlay = h.findViewById(R.id.linear_help_image);
		assertEquals(View.GONE, overlay.getVisibility());
		// List position 1 is the first child of the expanded first group; clicking it shows the
		// image overlay.
		ex.performItemClick(ex.getChildAt(1), 1, 0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(R.drawable.help_main, shadowOf(((ImageView) h.findViewById(R.id.img_help_image)).getDrawable()).getCreatedFromResId());
		// Back hides the overlay instead of finishing the activity.
		h.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(h.isFinishing());
	}

	@Test
	public void about() {
		AboutActivity a = start(AboutActivity.class, new Intent("com.nordenia.superseller.ABOUT"));
		// The info line is the app name, a space, and the same version text.
		assertEquals("3.0.8", text(a, R.id.tv_version));
		assertEquals(app.getString(R.string.app_name) + " 3.0.8", text(a, R.id.tv_info));
		a.findViewById(R.id.tv_website_link).performClick();
		Intent web = next(a);
		// Both links open as ACTION_VIEW intents with fixed addresses.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.sales-app.example", web.getDataString());
		a.findViewById(R.id.tv_bbs_link).performClick();
		assertEquals("http://bbs.sales-app.example/XSBB/list.aspx", next(a).getDataString());
		// Feedback goes to the Umeng feedback stand-in, which shows nothing.
		a.findViewById(R.id.ibtn_feedback).performClick();
		// Clicking feedback must leave the about screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void sendWithoutBindingTellsFailure() throws Exception {
		MsgActivity m = start(MsgActivity.class, new Intent("com.nordenia.superseller.MSG"));
		((EditText) m.findViewById(R.id.auto_name)).setText("lisi");
		((EditText) m.findViewById(R.id.edit_content)).setText("请跟进");
		// No bind keys are set and no server runs, so one idle is enough for the failure toast.
		m.findViewById(R.id.ibtn_ok).performClick();
		idle();
		assertEquals(app.getString(R.string.message_send_failure), ShadowToast.getTextOfLatestToast());
	}
}
