/*
 * Robolectric tests for the home screen: the team side list and its counts, the customer list's
 * filters, sorting, letter jumps and search, dragging and multi-select moves between teams, group
 * SMS, the contact pane fed from fake phone provider tables, the popup navigation, back handling,
 * tag mode and the Global refresh flags. setUp clears Global's static flags and
 * MainActivity.isShowingTag before each test, and makes AsyncTask work run inline. Each test seeds
 * data through MainBiz, the content resolver or the fake phone databases, opens MainActivity
 * through home(), acts on its views and checks both the views and the provider rows.
 */
package com.nordenia.superseller;

import static com.nordenia.superseller.Constants.Provider.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.activity.MainActivity;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.TimeUtil;
import com.nordenia.superseller.vo.TeamVO;

/** Home screen (MainActivity), tag mode from TagEditActivity, Global refresh flags. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HomeTest {
	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	private Application app;
	private MainBiz biz;
	/**
	 * The controller is kept so a test can pause and resume the same activity instance.
	 */
	private ActivityController<MainActivity> ctl;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestApp.start(app);
		// These flags and the tag switch are static, so they are reset here before every test.
		Global.setUser(null);
		Global.setRefreshHomeActivity(false);
		Global.setIsRefreshHomeActivityAndChangeSort(false);
		Global.setChoiceTagVO(null);
		MainActivity.isShowingTag = false;
		// Every AsyncTask then runs synchronously on the thread that executes it, so loads finish
		// before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		biz = new MainBiz(app);
	}

	// ---- helpers -------------------------------------------------------------------------

	private static ContactTO c(String name, String num) {
		ContactTO c = new ContactTO();
		c.name = name;
		c.num = num;
		return c;
	}

	/** Customers made the app's way (home's multi "make customers" path); teamIndex into getAllTeam. */
	private void save(int teamIndex, ContactTO... contacts) throws Exception {
		// teamIndex is a position in getAllTeam(true), not a team id: index 1 is the team with id
		// 2 and appears in the side list at row 2, because row 0 is the "all" row.
		biz.saveToCustomerFromContact(Arrays.asList(contacts), biz.getAllTeam(true).get(teamIndex));
	}

	private void set(String name, String col, Object value) {
		ContentValues v = new ContentValues();
		// Every value is written as its string form, including numbers and timestamps.
		v.put(col, String.valueOf(value));
		app.getContentResolver().update(URI_CUSTOMER, v, "COL_NAME=?", new String[] { name });
	}

	private String get(Uri uri, String col, String where, Object arg) {
		// One selection argument is passed; returns the first row's first column, or null when no
		// row matches.
		Cursor c = app.getContentResolver().query(uri, new String[] { col }, where, new String[] { "" + arg }, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private int count(Uri uri, String where, Object arg) {
		Cursor c = app.getContentResolver().query(uri, null, where, new String[] { "" + arg }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private int members(long teamId) throws Exception {
		// Reads memberCount from findTeamById.
		return biz.findTeamById(teamId).memberCount;
	}

	private MainActivity home(Intent intent) {
		ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return ctl.get();
	}

	private MainActivity home() {
		return home(new Intent("com.nordenia.superseller.HOME"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier ok) throws Exception {
		// Polls up to 250 times, 20 ms apart (about 5 s), draining the looper each time; the final
		// assert makes a timeout fail the test.
		for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(ok.getAsBoolean());
	}

	private static void tap(ListView l, int pos) {
		// The child index is the adapter position minus the first visible position, and the id
		// comes from the adapter.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
		idle();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	private static ListView list(MainActivity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Names shown in the customer list (row 0 is the pull-to-sort header). */
	private static List<String> names(MainActivity a) {
		ListView l = list(a, R.id.list_customer);
		List<String> r = new ArrayList<String>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < l.getCount(); i++) {
			r.add(((CustomerTO) l.getItemAtPosition(i)).name);
		}
		return r;
	}

	/** A customer row's second line. */
	private static String line(ListView l, int pos) {
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.content_tv)).getText().toString();
	}

	private static List<String> contactNames(MainActivity a) {
		ListView l = list(a, R.id.list_contacts);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			r.add(((ContactTO) l.getItemAtPosition(i)).name);
		}
		return r;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Single-pointer event with equal down and event times, dispatched straight to the view,
		// so x and y are in that view's coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	private static String action(MainActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getAction();
	}

	/** Registers the phone providers; contacts "name:number", calls and SMS from the given numbers. */
	private SQLiteDatabase phone(String[] contacts, String call, String smsFrom) {
		// Each "name:number" becomes a phone data row with raw_contact_id i + 1, the number in
		// data1 and the name as both display name and sort key. One call log entry of type 1 and
		// one SMS with body 你好 are added, both dated now.
		SQLiteDatabase db = TestApp.phone("com.android.contacts");
		for (int i = 0; i < contacts.length; i++) {
			String[] nc = contacts[i].split(":");
			db.execSQL("insert into data(raw_contact_id, mimetype, data1, display_name, sort_key) values(?,?,?,?,?)",
					new Object[] { i + 1, "vnd.android.cursor.item/phone_v2", nc[1], nc[0], nc[0] });
		}
		TestApp.phone("call_log").execSQL("insert into calls(number, date, type) values(?,?,1)", new Object[] { call, System.currentTimeMillis() });
		TestApp.phone("sms").execSQL("insert into sms(address, body, date) values(?,'你好',?)", new Object[] { smsFrom, System.currentTimeMillis() });
		return db;
	}

	// ---- tests ---------------------------------------------------------------------------

	/** Side list with member counts and an "all" row; every customer (more than a page); pick a team. */
	@Test
	public void teamsCountsAndCustomersOfChosenTeam() throws Exception {
		// 31 customers in team index 1 plus one in index 0 makes 32.
		ContactTO[] many = new ContactTO[31];
		for (int i = 0; i < many.length; i++) {
			many[i] = c("客户" + i, "1380000" + (1000 + i));
		}
		save(1, many);
		save(0, c("Zed", "13900000000"));
		MainActivity a = home();

		assertEquals(32, names(a).size());
		ListView teams = list(a, R.id.list_team);
		// Nine rows: the "all" row and eight teams.
		assertEquals(9, teams.getCount());
		assertEquals("全部", ((TextView) teams.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("(32)", ((TextView) teams.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
		assertEquals("(31)", ((TextView) teams.getChildAt(2).findViewById(R.id.tv_count)).getText().toString());

		// Row 1 is team index 0 (Zed only); row 3 is team index 2, which is empty and shows the
		// no-customer message.
		tap(teams, 1);
		assertEquals(Arrays.asList("Zed"), names(a));
		tap(teams, 3);
		assertEquals(0, names(a).size());
		TextView msg = a.findViewById(R.id.tv_customer_message);
		assertEquals(View.VISIBLE, msg.getVisibility());
		assertEquals(app.getString(R.string.message_no_team_customer), msg.getText().toString());
	}

	/** Each filter row keeps its customers (3-7, 7-30, 30-100 days since contact, birthday in 7 days); back clears it. */
	@Test
	public void filterRules() throws Exception {
		// Last contact 5, 10 and 40 days ago, a solar birthday (type 1) three days ahead, and Enow
		// with nothing set, which no filter row matches.
		save(0, c("A5", "1"), c("B10", "2"), c("C40", "3"), c("Dbirthday", "4"), c("Enow", "5"));
		long now = System.currentTimeMillis();
		set("A5", "COL_LOG_TIME", now - 5 * DAY);
		set("B10", "COL_LOG_TIME", now - 10 * DAY);
		set("C40", "COL_LOG_TIME", now - 40 * DAY);
		Calendar bd = Calendar.getInstance();
		bd.add(Calendar.DATE, 3);
		set("Dbirthday", "COL_SOLAR_BIRTHDAY", String.format("%02d-%02d", bd.get(Calendar.MONTH) + 1, bd.get(Calendar.DATE)));
		set("Dbirthday", "COL_BIRTHDAY_TYPE", 1);
		MainActivity a = home();
		assertEquals(5, names(a).size());

		// expect[0] is never read because filter rows start at 1. Each row closes the dialog and
		// leaves exactly one customer.
		String[] expect = { null, "A5", "B10", "C40", "Dbirthday" };
		for (int row = 1; row <= 4; row++) {
			click(a.getWindow().getDecorView(), R.id.ibtn_filter);
			Dialog d = ShadowDialog.getLatestDialog();
			tap((ListView) d.findViewById(R.id.list_filter), row);
			assertFalse(d.isShowing());
			assertEquals(Arrays.asList(expect[row]), names(a));
		}
		// Back clears the filter without showing the exit toast.
		a.onBackPressed();
		idle();
		assertEquals(5, names(a).size());
		assertNull(ShadowToast.getLatestToast());
	}

	/** The birthday filter passes over a customer whose chosen birthday is unset, though the other one is set. */
	@Test
	public void birthdayFilterSkipsAnUnsetChosenBirthday() throws Exception {
		// F's chosen birthday (type 1) is solar and empty while the lunar one is set; A has
		// neither, so row 4 shows nobody.
		save(0, c("A", "1"), c("F", "2"));
		set("F", "COL_BIRTHDAY_TYPE", 1);
		set("F", "COL_SOLAR_BIRTHDAY", "");
		set("F", "COL_LUNAR_BIRTHDAY", "01-01");
		MainActivity a = home();
		click(a.getWindow().getDecorView(), R.id.ibtn_filter);
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_filter), 4);
		assertEquals(Arrays.asList(), names(a));
	}

	/** A customer last contacted 7 days and some hours ago is in "7-30 days", not in "3-7 days". */
	@Test
	public void filterWindowEdgeFallsInOneWindow() throws Exception {
		save(0, c("Edge", "1"));
		long now = System.currentTimeMillis();
		set("Edge", "COL_LOG_TIME", (Global.getTodayCalendar().getTimeInMillis() + now) / 2 - 7 * DAY); // half today's hours more
		MainActivity a = home();
		for (int row = 1; row <= 2; row++) {
			click(a.getWindow().getDecorView(), R.id.ibtn_filter);
			tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_filter), row);
			assertEquals(row == 2 ? Arrays.asList("Edge") : Arrays.asList(), names(a));
		}
	}

	/** Name order shows numbers, pull down to switch to last-contact order and line, jump by initial letter. */
	@Test
	public void sortByPullAndJumpByLetter() throws Exception {
		// Last contact 3, 1 and 2 days ago; the twelve "M" customers make the list long enough to
		// scroll.
		save(0, c("Adam", "1"), c("Bob", "2"), c("Carl", "3"));
		long now = System.currentTimeMillis();
		set("Adam", "COL_LOG_TIME", now - 3 * DAY);
		set("Bob", "COL_LOG_TIME", now - DAY);
		set("Carl", "COL_LOG_TIME", now - 2 * DAY);
		ContactTO[] more = new ContactTO[12];
		for (int i = 0; i < more.length; i++) {
			more[i] = c("M" + (10 + i), "9" + i);
		}
		save(0, more);
		MainActivity a = home();
		assertEquals(Arrays.asList("Adam", "Bob", "Carl"), names(a).subList(0, 3));

		ListView l = list(a, R.id.list_customer);
		// In name order the second line shows the contact numbers.
		assertEquals(((CustomerTO) l.getItemAtPosition(1)).contactsNums, line(l, 1));
		View letters = a.findViewById(R.id.view_customer_letter_list);
		// A touch at 13.5/27 of the strip's height hits the middle of the fourteenth of 27 slots.
		// The list jumps to position 4: header 0, then Adam, Bob and Carl at 1 to 3, then the
		// first M.
		touch(letters, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 13.5f / 27); // "M"
		TextView overlay = a.findViewById(R.id.tv_overlay);
		assertEquals("M", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(4, l.getFirstVisiblePosition());
		touch(letters, MotionEvent.ACTION_UP, 5, 0);
		// The list is reset to the top so the pull gesture starts at the header.
		l.setSelection(0);
		idle();

		// Dragging 320 px down from near the top switches to last-contact order. The twelve
		// undated customers fill names 0 to 11, and Bob (1 day), Carl (2) and Adam (3) follow. The
		// letter strip is hidden, and the second line starts with the friendly time.
		touch(l, MotionEvent.ACTION_DOWN, 100, 30);
		touch(l, MotionEvent.ACTION_MOVE, 120, 350);
		touch(l, MotionEvent.ACTION_UP, 120, 350);
		assertEquals(Arrays.asList("Bob", "Carl", "Adam"), names(a).subList(12, 15));
		assertEquals(View.GONE, letters.getVisibility());
		String when = TimeUtil.timestampToFriendlyTime(app, ((CustomerTO) l.getItemAtPosition(1)).lastLogTime);
		assertTrue(line(l, 1).startsWith(when));
	}

	/** Customers saved through the editor are reached by the letter strip too. */
	@Test
	public void letterJumpFindsEditorSavedCustomers() throws Exception {
		String[] names = { "Mike Ross", "Zoe Chan" };
		for (int i = 0; i < names.length; i++) {
			CustomerTO c = new CustomerTO();
			c.name = names[i];
			c.teamId = 1;
			// These customers are saved through TestApp.customer into team 1, with numbers "50"
			// and "51".
			TestApp.customer(app, c, "5" + i);
		}
		ContactTO[] more = new ContactTO[12];
		for (int i = 0; i < more.length; i++) {
			more[i] = c("Zz" + (10 + i), "9" + i);
		}
		save(0, more);
		MainActivity a = home();
		ListView l = list(a, R.id.list_customer);
		View letters = a.findViewById(R.id.view_customer_letter_list);
		touch(letters, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 13.5f / 27); // "M"
		// M jumps to Mike Ross at position 1, and Z jumps to Zoe Chan at 2, since "Zo" sorts
		// before "Zz".
		assertEquals(1, l.getFirstVisiblePosition());
		touch(letters, MotionEvent.ACTION_MOVE, 5, letters.getHeight() * 26.5f / 27); // "Z"
		assertEquals(2, l.getFirstVisiblePosition());
	}

	/** Search as you type (name) with the clear button, and by tag through the tag button. */
	@Test
	public void searchByNameAndByTag() throws Exception {
		save(0, c("张三", "1"), c("李四", "2"), c("张飞", "3"));
		set("李四", "COL_TAGS", "VIP");
		set("张飞", "COL_TAGS", "老客户,VIP");
		// The tag table row with id 1 is VIP, which is item 0 of the tag dialog; COL_TAGS holds
		// comma-separated names.
		ContentValues t = new ContentValues();
		t.put("COL_ID", 1);
		t.put("COL_NAME", "VIP");
		app.getContentResolver().insert(URI_TAG, t);
		MainActivity a = home();

		TextView search = a.findViewById(R.id.auto_text_customer_search);
		search.setText("张");
		// Search runs as the text changes, so the filtered list is awaited rather than asserted at
		// once.
		waitFor(() -> names(a).size() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("张三", "张飞")), new HashSet<String>(names(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_clear_search).getVisibility());
		click(a.getWindow().getDecorView(), R.id.ibtn_clear_search);
		assertEquals(3, names(a).size());

		click(a.getWindow().getDecorView(), R.id.ibtn_tag);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> names(a).size() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("李四", "张飞")), new HashSet<String>(names(a)));
	}

	/** A tap opens the follow-up page; "add" opens the customer editor with the chosen team. */
	@Test
	public void openCustomerAndAddCustomer() throws Exception {
		save(1, c("Adam", "1"), c("Bob", "2"));
		MainActivity a = home();
		// Position 2 is Bob: customer id 2, index 1 once the header is discounted, and both
		// customers passed in the list.
		tap(list(a, R.id.list_customer), 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.LOG.LIST", i.getAction());
		assertEquals(2L, i.getLongExtra("customer_id", 0));
		assertEquals(1, i.getIntExtra("index", -1));
		assertEquals(2, ((List<?>) i.getSerializableExtra("customer_list")).size());
		assertNotNull(app.getPackageManager().resolveActivity(i, 0));

		// Side row 2 is team id 2, and the add button passes that team to the editor.
		tap(list(a, R.id.list_team), 2);
		click(a.getWindow().getDecorView(), R.id.linear_add_customer);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.CUSTOMER.EDIT", i.getAction());
		assertEquals(2L, ((TeamVO) i.getSerializableExtra("team")).teamId);
	}

	/** Long-press a customer, drag it onto the success team, enter the deal amount. */
	@Test
	public void dragCustomerOntoSuccessTeam() throws Exception {
		save(1, c("Amy", "13900000001"));
		MainActivity a = home();
		ListView l = list(a, R.id.list_customer);
		ListView teams = list(a, R.id.list_team);
		View row = l.getChildAt(1);
		// A press held on row 1 shows the drag bubble after a delay, so its visibility is polled
		// in real time.
		touch(l, MotionEvent.ACTION_DOWN, row.getLeft() + 150, row.getTop() + row.getHeight() / 2);
		TextView bubble = (TextView) ((ViewGroup) a.findViewById(R.id.frame_front)).getChildAt(0);
		waitFor(() -> bubble.getVisibility() == View.VISIBLE);
		assertEquals("Amy", bubble.getText().toString());

		View target = teams.getChildAt(7); // 成交客户 (teamCode 100)
		int w = bubble.getWidth(), h = bubble.getHeight();
		int ty = target.getTop() + target.getHeight() / 2;
		// The target is side row 7's centre, shifted by the bubble's width and height plus 50 px;
		// the tip text confirms that the hover reached the success team.
		float rawX = target.getLeft() + 5 + w / 2, rawY = ty + h + h / 2 + 50;
		touch(l, MotionEvent.ACTION_MOVE, rawX, rawY);
		assertEquals("把 Amy 移到 成交客户", ((TextView) a.findViewById(R.id.tv_customer_tips)).getText().toString());
		touch(l, MotionEvent.ACTION_UP, rawX, rawY);

		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_money)).setText("1200");
		// Confirming with 1200 moves Amy to team 7, moves the member counts from team 2 to team 7,
		// and writes a log plus a performance row linked by the log id.
		click(d.getWindow().getDecorView(), R.id.btn_confirm);
		assertEquals("7", get(URI_CUSTOMER, "COL_TEAM_ID", "COL_NAME=?", "Amy"));
		assertEquals(0, members(2));
		assertEquals(1, members(7));
		String logId = get(URI_CUSTOMER, "COL_LOG_ID", "COL_NAME=?", "Amy");
		assertEquals("成交客户", get(URI_LOG, "COL_TYPE_DESC", "COL_ID=?", logId));
		assertEquals(1200.0, Double.parseDouble(get(URI_PERFORMANCE, "COL_MONEY", "COL_LOG_ID=?", logId)), 0.001);
		assertEquals("(1)", ((TextView) teams.getChildAt(7).findViewById(R.id.tv_count)).getText().toString());
	}

	/** Multi-select, move all to a team; counts follow and every moved customer keeps its own log. */
	@Test
	public void multiSelectMoveKeepsOneLogPerCustomer() throws Exception {
		save(0, c("Adam", "1"), c("Bob", "2"), c("Carl", "3"));
		MainActivity a = home();
		View root = a.getWindow().getDecorView();
		// Multi-select mode shows the bottom bar, and each tap after that selects a row.
		click(root, R.id.ibtn_customer_mode);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_bottom_bar).getVisibility());
		for (int pos = 1; pos <= 3; pos++) {
			tap(list(a, R.id.list_customer), pos);
		}
		click(root, R.id.btn_status);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将 3 个客户移到分组", shadowOf(d).getTitle().toString());
		// Item 6 is the team with id 7.
		shadowOf(d).clickOnItem(6); // 成交客户
		idle();

		assertEquals(0, members(1));
		assertEquals(3, members(7));
		for (String n : new String[] { "Adam", "Bob", "Carl" }) {
			assertEquals("7", get(URI_CUSTOMER, "COL_TEAM_ID", "COL_NAME=?", n));
			String logId = get(URI_CUSTOMER, "COL_LOG_ID", "COL_NAME=?", n);
			assertEquals(n, "成交客户", get(URI_LOG, "COL_TYPE_DESC", "COL_ID=?", logId));
			assertEquals(n, "成交客户", get(URI_CUSTOMER, "COL_LOG_TYPE", "COL_NAME=?", n));
			// Each moved customer has its own log, with exactly one performance row.
			assertEquals(1, count(URI_PERFORMANCE, "COL_LOG_ID=?", logId));
		}
		assertEquals(View.GONE, a.findViewById(R.id.linear_bottom_bar).getVisibility());
	}

	/** Group SMS refuses chosen customers without any number, else opens the SMS editor with them. */
	@Test
	public void groupSmsNeedsANumber() throws Exception {
		// Bob has no number; in name order he is row 2.
		save(0, c("Adam", "13900000001"), c("Bob", null), c("Carl", "13900000003"));
		MainActivity a = home();
		View root = a.getWindow().getDecorView();
		click(root, R.id.ibtn_customer_mode);
		tap(list(a, R.id.list_customer), 2); // Bob (customer 2) has no number; number row 2 is Carl's
		click(root, R.id.btn_sms);
		// With only Bob chosen, a toast is shown and no activity starts.
		assertEquals(app.getString(R.string.message_choiced_customer_no_contact), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Once Adam is added the selection has a number, and the editor opens with both chosen
		// customers.
		tap(list(a, R.id.list_customer), 1);
		click(root, R.id.btn_sms);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.SMS.EDIT", i.getAction());
		assertEquals(2, ((List<?>) i.getSerializableExtra("customer_list")).size());
	}

	/** The contact pane lists phone contacts that are not customers yet, then calls and SMS. */
	@Test
	public void contactPaneListsContactsCallsAndSms() throws Exception {
		save(0, c("Amy", "13800000000"));
		// Amy's phone-book number differs from her stored number only by dashes, yet she is left
		// out as an existing customer.
		phone(new String[] { "Alice:139 0000 0001", "Bob:13900000002", "Amy:138-0000-0000" }, "13700000001", "13900000002");
		MainActivity a = home();
		click(a.getWindow().getDecorView(), R.id.btn_slider_contact);
		// Idling one second of main-looper time lets the pane switch and its load complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("Alice", "Bob"), contactNames(a));

		click(a.getWindow().getDecorView(), R.id.ibtn_contact_title);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The option for the current contacts view is hidden in the popup.
		assertEquals(View.GONE, popup.findViewById(R.id.tv_linkman).getVisibility());
		click(popup, R.id.tv_calllog);
		// The call's number matches no contact name, so it is listed as the number itself.
		assertEquals(Arrays.asList("13700000001"), contactNames(a));
		assertEquals("通话记录", ((TextView) a.findViewById(R.id.ibtn_contact_title)).getText().toString());

		click(popup, R.id.tv_smslog);
		// The SMS sender's number matches Bob, who is shown with the message body.
		assertEquals(Arrays.asList("Bob"), contactNames(a));
		assertEquals("你好", ((ContactTO) list(a, R.id.list_contacts).getItemAtPosition(0)).smsContent);
	}

	/** A tapped contact, then two multi-selected ones, become customers of the chosen teams. */
	@Test
	public void contactsBecomeCustomers() throws Exception {
		SQLiteDatabase phoneDb = phone(new String[] { "Alice:13900000001", "Bob:13900000002", "Cat:13900000003" }, "1", "2");
		MainActivity a = home();
		View root = a.getWindow().getDecorView();
		click(root, R.id.btn_slider_contact);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		tap(list(a, R.id.list_contacts), 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择分组", shadowOf(d).getTitle().toString());
		// Item 1 is the team with id 2; Alice becomes a customer, gets one directory row and
		// leaves the contact list.
		shadowOf(d).clickOnItem(1); // 已联系
		idle();
		assertEquals("2", get(URI_CUSTOMER, "COL_TEAM_ID", "COL_NAME=?", "Alice"));
		assertEquals(1, count(URI_DIRECTORY, "COL_NUMBER=?", "13900000001"));
		assertEquals(Arrays.asList("Bob", "Cat"), contactNames(a));
		Cursor known = phoneDb.rawQuery("select count(*) from data", null);
		known.moveToFirst();
		// The phone book still has its three rows, so nothing was added to it.
		assertEquals(3, known.getInt(0)); // the number was in the phone book: nothing added there
		known.close();

		click(root, R.id.ibtn_contact_mode);
		tap(list(a, R.id.list_contacts), 0);
		tap(list(a, R.id.list_contacts), 1);
		click(root, R.id.btn_status);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将 2 个联系人加入分组", shadowOf(d).getTitle().toString());
		// Item 6 is team id 7; both selected contacts join it, and the empty list shows the
		// no-contact message.
		shadowOf(d).clickOnItem(6); // 成交客户
		idle();
		assertEquals(1, members(2));
		assertEquals(2, members(7));
		assertEquals("7", get(URI_CUSTOMER, "COL_TEAM_ID", "COL_NAME=?", "Cat"));
		assertEquals(0, contactNames(a).size());
		assertEquals(app.getString(R.string.message_no_linkman), ((TextView) a.findViewById(R.id.tv_contact_message)).getText().toString());
	}

	/** More popup and team editor buttons open the screens they name. */
	@Test
	public void morePopupOpensEachScreen() throws Exception {
		MainActivity a = home();
		click(a.getWindow().getDecorView(), R.id.ibtn_more);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		// Each popup button has to start an action under the app's prefix that the manifest
		// resolves.
		int[] ids = { R.id.btn_stat, R.id.btn_msg, R.id.btn_goal, R.id.btn_remove_repeat, R.id.btn_setting, R.id.btn_help };
		String[] acts = { "REPORT.GRID", "MSG", "GOAL", "REMOVE.REPEAT", "SETTING", "HELP" };
		for (int i = 0; i < ids.length; i++) {
			click(pop, ids[i]);
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals("com.nordenia.superseller." + acts[i], in.getAction());
			assertNotNull(acts[i], app.getPackageManager().resolveActivity(in, 0));
		}
		click(a.getWindow().getDecorView(), R.id.ibtn_team_edit);
		assertEquals("com.nordenia.superseller.TEAM.LIST", action(a));
	}

	/** Back first leaves multi-select, then asks once, then leaves the app. */
	@Test
	public void backLeavesModesThenExits() throws Exception {
		MainActivity a = home();
		click(a.getWindow().getDecorView(), R.id.ibtn_customer_mode);
		// The first back leaves multi-select, the second only shows a toast, and the third
		// finishes the activity.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.linear_bottom_bar).getVisibility());
		assertNull(ShadowToast.getLatestToast());
		a.onBackPressed();
		assertEquals(app.getString(R.string.message_exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Back on the contact pane brings the customer pane back. */
	@Test
	public void backOnContactPaneShowsCustomerPane() throws Exception {
		MainActivity a = home();
		click(a.getWindow().getDecorView(), R.id.btn_slider_contact);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.relative_customer).getVisibility());
		// After back, the customer pane is visible again and the sham slider button is invisible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_sham_slider_contact).getVisibility());
	}

	/** Tag mode: a tag tapped in TagEditActivity opens home with that tag's customers; the side list lists tags. */
	@Test
	public void tagModeFromTagManager() throws Exception {
		save(0, c("Adam", "1"), c("Bob", "2"), c("Carl", "3"));
		set("Bob", "COL_TAGS", "VIP");
		set("Carl", "COL_TAGS", "老客户,VIP");
		String[] tags = { "VIP", "老客户" };
		for (int i = 0; i < tags.length; i++) {
			ContentValues t = new ContentValues();
			t.put("COL_ID", i + 1);
			t.put("COL_NAME", tags[i]);
			app.getContentResolver().insert(URI_TAG, t);
		}
		android.app.Activity tagEdit = Robolectric.buildActivity(com.nordenia.superseller.activity.TagEditActivity.class,
				new Intent("com.nordenia.superseller.TAG_EDIT")).setup().get();
		idle();
		GridView grid = tagEdit.findViewById(R.id.tag_grid_view);
		// Grid child 1 is tapped, and the started intent is then used to open home in tag mode.
		grid.getChildAt(1).findViewById(R.id.item_tv).performClick();
		Intent toHome = shadowOf(tagEdit).getNextStartedActivity();

		MainActivity a = home(toHome);
		// Only Carl carries 老客户; the side list shows the two tags instead of teams.
		assertEquals(Arrays.asList("Carl"), names(a));
		ListView side = list(a, R.id.list_team);
		assertEquals(2, side.getCount());
		assertEquals("老客户", ((TextView) side.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		// Tag row 0, VIP, shows Bob and Carl.
		tap(side, 0);
		assertEquals(Arrays.asList("Bob", "Carl"), names(a));
		// Back leaves tag mode: all three customers and the nine side rows come back, with no exit
		// toast.
		a.onBackPressed();
		idle();
		assertEquals(3, names(a).size());
		assertEquals(9, side.getCount());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Global flags from other screens: a search result gives way to fresh data; a new default sort is applied. */
	@Test
	public void refreshFlagsFromOtherScreens() throws Exception {
		save(0, c("Adam", "1"), c("Bob", "2"));
		long now = System.currentTimeMillis();
		set("Adam", "COL_LOG_TIME", now - 3 * DAY);
		set("Bob", "COL_LOG_TIME", now - 2 * DAY);
		MainActivity a = home();
		TextView search = a.findViewById(R.id.auto_text_customer_search);
		search.setText("Ad");
		// The search narrows the list to Adam before the flag is raised.
		waitFor(() -> names(a).size() == 1);

		save(0, c("Abe", "3"));
		Global.setRefreshHomeActivity(true); // as CustomerEditActivity does after a save
		// A pause and resume with the flag set reloads in name order, clears the search box and
		// resets the flag.
		ctl.pause().resume();
		idle();
		assertEquals(Arrays.asList("Abe", "Adam", "Bob"), names(a));
		assertEquals("", search.getText().toString());
		assertFalse(Global.isRefreshHomeActivity());

		Global.getPrefer(app).edit().putInt("default_sort", 2).commit();
		Global.setIsRefreshHomeActivityAndChangeSort(true); // as SettingActivity does
		// default_sort 2 together with this flag gives Adam, Bob, Abe and hides the letter strip.
		ctl.pause().resume();
		idle();
		assertEquals(Arrays.asList("Adam", "Bob", "Abe"), names(a));
		assertEquals(View.GONE, a.findViewById(R.id.view_customer_letter_list).getVisibility());
	}

	/** A bound user's name becomes the push alias once, and the old-backup notice shows. */
	@Test
	public void boundUserGetsPushAlias() throws Exception {
		Global.getPrefer(app).edit().putString("bind_username", "seller1").putString("bind_dark_password", "x").commit();
		// Opening home with a bound username stores it as push_alias and shows an alert dialog.
		home();
		assertEquals("seller1", Global.getPrefer(app).getString("push_alias", ""));
		assertEquals(app.getString(R.string.alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
