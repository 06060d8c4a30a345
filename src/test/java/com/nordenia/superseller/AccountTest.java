/*
 * Robolectric tests that drive the account screens (bind, register, change password, My center)
 * and cloud backup and restore through their views, against a stub server started once for the
 * class. Each test starts from a reset stub, app state from TestApp.start and no bound user, and
 * the stub's address is set in the superseller.stub system property. Helpers type text, click
 * buttons and then poll with until, which runs the main looper between checks, because replies
 * arrive asynchronously. dump takes a snapshot of the backed-up tables so restore tests can
 * compare rows before and after.
 */
package com.nordenia.superseller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.EditText;

import com.nordenia.superseller.activity.BindActivity;
import com.nordenia.superseller.activity.ChangePswdActivity;
import com.nordenia.superseller.activity.MainActivity;
import com.nordenia.superseller.activity.MyCenterActivity;
import com.nordenia.superseller.activity.RegeditActivity;
import com.nordenia.superseller.activity.TeamListActivity;
import com.nordenia.superseller.biz.BaseBiz;
import com.nordenia.superseller.biz.BindBiz;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;

import stubserver.StubServer;

/** Account and cloud backup against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by every test; setUp resets it so that users and files from one test do not carry
	 * into the next.
	 */
	private static StubServer stub;
	private Context ctx;
	/**
	 * Preferences returned by TestApp.start; the bind keys read from it are what the app writes on
	 * bind, register and unbind.
	 */
	private SharedPreferences prefer;

	@BeforeClass
	public static void startStub() {
		stub = StubServer.start();
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	@Before
	public void setUp() {
		stub.reset();
		// Set before the app is started in the next lines, so the address is already in place when
		// it starts.
		System.setProperty("superseller.stub", stub.address());
		ctx = RuntimeEnvironment.getApplication();
		prefer = TestApp.start(ctx);
		Global.setUser(null); // no bound user, as on a fresh install
	}

	// ------------------------------------------------------------------ helpers

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls up to 400 times with 25 ms sleeps, roughly 10 seconds; each pass first drains the
		// main looper so that posted results and toasts arrive before done is checked.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// null when the field shows no error, so the result can be compared with a string or
		// checked for null.
		return e == null ? null : e.toString();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views exist before
		// findViewById is called.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent bindIntent() {
		return new Intent("com.nordenia.superseller.BIND");
	}

	/** Bind with the typed name/password; waits for the reply (finish or toast). */
	private BindActivity bind(String name, String pwd) throws Exception {
		final BindActivity a = start(BindActivity.class, bindIntent());
		type(a, R.id.edit_username, name);
		type(a, R.id.edit_password, pwd);
		// Reset before the click so that a toast from an earlier step cannot end the wait.
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		// Either outcome ends the wait: success finishes the activity and a refusal shows a toast.
		until(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}

	/** Register through the Regedit screen; waits for the reply. */
	private RegeditActivity register(String name, String pwd, String repeat) throws Exception {
		final RegeditActivity a = start(RegeditActivity.class, new Intent("com.nordenia.superseller.REGEDIT"));
		type(a, R.id.edit_username, name);
		type(a, R.id.edit_password, pwd);
		type(a, R.id.edit_repassword, repeat);
		ShadowToast.reset();
		a.findViewById(R.id.ibtn_regedit).performClick();
		// A validation error on either password field also ends the wait, because those refusals
		// show no toast.
		until(() -> a.isFinishing() || ShadowToast.getLatestToast() != null
				|| ((EditText) a.findViewById(R.id.edit_password)).getError() != null
				|| ((EditText) a.findViewById(R.id.edit_repassword)).getError() != null);
		return a;
	}

	/** Clicks a MyCenter button, confirms its dialog and waits for the task's end. */
	private AlertDialog confirmAndWait(MyCenterActivity a, int buttonId) throws Exception {
		a.findViewById(buttonId).performClick();
		// Right after the click, the latest dialog is the confirmation; it is kept in ask so the
		// wait can tell a later dialog from it.
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ShadowToast.reset();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ends on a toast or on a new dialog that is neither ask nor a ProgressDialog, which is
		// the result dialog; a progress dialog shown meanwhile does not count.
		until(() -> ShadowToast.getLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		// Returns the result dialog, or whichever dialog was latest when a toast ended the wait.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens My center with the intent MyCenterActivity.startMyCenterActivity sends. */
	private MyCenterActivity myCenter() {
		// A throwaway caller activity, so the intent can be taken from what startMyCenterActivity
		// actually starts.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MyCenterActivity.startMyCenterActivity(caller);
		return start(MyCenterActivity.class, shadowOf(caller).getNextStartedActivity());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Every row of the backed-up tables as text, sorted; a null text and "" count alike. */
	private List<String> dump() throws Exception {
		BaseBiz biz = new BaseBiz(ctx);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (CustomerVO v : biz.getAllCustomer())
			all.add(v.toJson().put("_", "C"));
		for (DirectoryVO v : biz.getAllDirectorys())
			all.add(v.toJson().put("_", "D"));
		for (LogVO v : biz.getAllLogs())
			all.add(v.toJson().put("_", "L"));
		for (PerformanceVO v : biz.getAllPerformance())
			all.add(v.toJson().put("_", "P"));
		for (TeamVO v : biz.getAllTeam())
			all.add(v.toJson().put("_", "T"));
		List<String> rows = new ArrayList<String>();
		for (JSONObject o : all) {
			TreeMap<String, String> row = new TreeMap<String, String>();
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				// Only keys with non-empty text are kept, so a field absent from one dump and
				// empty in the other still compares equal.
				if (o.optString(key).length() > 0)
					row.put(key, o.optString(key));
			}
			// TreeMap orders the keys, so the text of a row does not depend on the key order of
			// the JSON.
			rows.add(row.toString());
		}
		// Sorting makes the comparison independent of the row order in the tables.
		Collections.sort(rows);
		return rows;
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void bindStoresUserAndPrefs() throws Exception {
		UserTO u = new UserTO();
		u.username = "zhang";
		u.password = "secret1";
		// Registers through BindBiz directly, so the bind screen is the only UI step here;
		// response code 0 means success.
		assertEquals(0, new BindBiz(ctx).registe(u).responseCode);
		long id = stub.user("zhang").id;

		BindActivity a = bind("zhang", "secret1");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("zhang", prefer.getString("bind_username", null));
		// The password is stored encoded under bind_dark_password, and Des.decode must give back
		// the typed text.
		assertEquals("secret1", new Des().decode(prefer.getString("bind_dark_password", "")));
		assertEquals(id, prefer.getLong("bind_remote_id", 0));
		assertTrue(prefer.getBoolean("is_new_bind", false));
		assertEquals("zhang", prefer.getString("push_alias", null));
		assertEquals(id, Global.getBindedUser().remoteId);
	}

	@Test
	public void bindRefusesEmptyFieldsAndWrongPassword() throws Exception {
		register("zhang", "secret1", "secret1");
		// Registering binds the account, so the preferences and the global user are cleared to get
		// back to an unbound bind screen.
		prefer.edit().clear().commit();
		Global.setUser(null);

		BindActivity a = start(BindActivity.class, bindIntent());
		// An empty username is checked first; the password error appears only after a username has
		// been typed.
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(str(R.string.error_empty_username), error(a, R.id.edit_username));
		type(a, R.id.edit_username, "zhang");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(str(R.string.error_empty_password), error(a, R.id.edit_password));

		type(a, R.id.edit_password, "secret1");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click is refused with the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(str(R.string.error_no_net), ShadowToast.getTextOfLatestToast());
		// Restores a connected Wi-Fi network so that the following bind reaches the stub.
		shadowOf(cm).setDefaultNetworkActive(true);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// With a wrong password, the activity stays open, the refusal text is shown and nothing is
		// stored.
		a = bind("zhang", "wrong12");
		assertFalse(a.isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefer.getString("bind_username", ""));
		assertNull(Global.getBindedUser());
	}

	@Test
	public void unbindWithStoredPassword() throws Exception {
		register("li", "secret2", "secret2");
		// register binds the account, so bind_remote_id already holds the new user's id.
		long id = prefer.getLong("bind_remote_id", 0);

		BindActivity a = start(BindActivity.class, bindIntent());
		// With an account bound, the bind screen works as an unbind screen: the ok button reads
		// unbind, the password field is gone and the register button is invisible.
		assertEquals(str(R.string.account_unbind), ((android.widget.Button) a.findViewById(R.id.btn_ok)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.edit_password).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_regedit).getVisibility());
		a.findViewById(R.id.btn_ok).performClick();
		until(a::isFinishing);
		// Unbinding clears the name and the password but leaves bind_remote_id as it was.
		assertEquals("", prefer.getString("bind_username", ""));
		assertEquals("", prefer.getString("bind_dark_password", ""));
		assertEquals(id, prefer.getLong("bind_remote_id", 0));

		// the server no longer knows the stored password: unbinding is refused, the account stays
		register("wang", "secret3", "secret3");
		// Resetting drops the user just registered from the stub while the app keeps that user
		// bound.
		stub.reset();
		a = start(BindActivity.class, bindIntent());
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		// Copied into a final local variable for the lambda, since a is reassigned.
		final BindActivity b = a;
		until(() -> ShadowToast.getLatestToast() != null || b.isFinishing());
		assertEquals(str(R.string.message_logout_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("wang", prefer.getString("bind_username", ""));
	}

	@Test
	public void registerFromBind() throws Exception {
		BindActivity bind = start(BindActivity.class, bindIntent());
		View regedit = bind.findViewById(R.id.btn_regedit);
		assertEquals(View.VISIBLE, regedit.getVisibility());
		regedit.performClick();
		// The intent from the register button is resolved through the package manager to check
		// that it opens RegeditActivity.
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(RegeditActivity.class.getName(),
				ctx.getPackageManager().resolveActivity(next, 0).activityInfo.name);

		final RegeditActivity a = start(RegeditActivity.class, next);
		type(a, R.id.edit_username, "zhao");
		type(a, R.id.edit_password, "secret4");
		type(a, R.id.edit_repassword, "secret4");
		a.findViewById(R.id.ibtn_regedit).performClick();
		// Success finishes the screen; the user must then exist on the stub and be bound locally,
		// just as after a bind.
		until(a::isFinishing);
		StubServer.User u = stub.user("zhao");
		assertEquals("secret4", u.password);
		assertEquals("zhao", prefer.getString("bind_username", ""));
		assertEquals("secret4", new Des().decode(prefer.getString("bind_dark_password", "")));
		assertEquals(u.id, prefer.getLong("bind_remote_id", 0));
		assertEquals("zhao", prefer.getString("push_alias", ""));
		assertEquals(u.id, Global.getBindedUser().remoteId);
	}

	@Test
	public void registerRefusesBadPasswordsAndTakenName() throws Exception {
		// A 5-character password is refused as too short, and so is a 19-character one with the
		// same message; the 6-character password further down is accepted.
		RegeditActivity a = register("sun", "12345", "12345");
		assertEquals(str(R.string.error_pswd_short), error(a, R.id.edit_password));
		a = register("sun", "1234567890123456789", "1234567890123456789");
		assertEquals(str(R.string.error_pswd_short), error(a, R.id.edit_password));
		a = register("sun", "123456", "123457");
		assertEquals(str(R.string.error_equal_pass), error(a, R.id.edit_repassword));
		// None of the refused attempts reached the stub.
		assertTrue(stub.users().isEmpty());

		register("sun", "123456", "123456");
		// Clearing the preferences unbinds locally so that the second attempt goes through
		// registration again, while the stub still has the name.
		prefer.edit().clear().commit();
		a = register("sun", "654321", "654321");
		assertFalse(a.isFinishing());
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		// The existing account keeps its first password.
		assertEquals("123456", stub.user("sun").password);
		assertEquals("", prefer.getString("bind_username", ""));
	}

	@Test
	public void myCenterShowsAccountAndLeadsToItsJobs() throws Exception {
		MyCenterActivity a = myCenter();
		// With no bound user, My center shows the no-user layout, whose buttons start the register
		// and bind screens by action.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_user_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.has_user_layout).getVisibility());
		a.findViewById(R.id.register_btn).performClick();
		assertEquals("com.nordenia.superseller.REGEDIT", shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("com.nordenia.superseller.BIND", shadowOf(a).getNextStartedActivity().getAction());
		// Backup without an account: after confirming and one looper pass, a bind-first toast
		// appears and the bind screen is started.
		a.findViewById(R.id.backup_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.message_bind_first), ShadowToast.getTextOfLatestToast());
		assertEquals("com.nordenia.superseller.BIND", shadowOf(a).getNextStartedActivity().getAction());

		// Registering binds an account, so a newly opened My center shows the account layout.
		register("qian", "secret5", "secret5");
		a = myCenter();
		assertEquals(View.VISIBLE, a.findViewById(R.id.has_user_layout).getVisibility());
		assertEquals("帐号: qian", ((android.widget.TextView) a.findViewById(R.id.username_tv)).getText().toString());
		a.findViewById(R.id.change_pswd_btn).performClick();
		assertEquals(ChangePswdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.action_logout).performClick();
		assertEquals("com.nordenia.superseller.BIND", shadowOf(a).getNextStartedActivity().getAction());
	}

	/**
	 * Opens ChangePswdActivity from My center, fills the three fields and clicks ok without
	 * waiting, because local refusals set their errors at once while a server change needs until.
	 */
	private ChangePswdActivity changePswd(String old, String nw, String again) {
		MyCenterActivity c = myCenter();
		c.findViewById(R.id.change_pswd_btn).performClick();
		ChangePswdActivity a = start(ChangePswdActivity.class, shadowOf(c).getNextStartedActivity());
		type(a, R.id.edit_old_password, old);
		type(a, R.id.edit_new_password, nw);
		type(a, R.id.edit_new_password_again, again);
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		return a;
	}

	@Test
	public void changePassword() throws Exception {
		register("zhou", "secret6", "secret6");
		final ChangePswdActivity a = changePswd("secret6", "newpass7", "newpass7");
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(str(R.string.change_pswd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The new password is on the stub and is also stored encoded locally.
		assertEquals("newpass7", stub.user("zhou").password);
		assertEquals("newpass7", new Des().decode(prefer.getString("bind_dark_password", "")));
		UserTO u = new UserTO();
		u.username = "zhou";
		u.password = "secret6";
		// Logging in with the old password gives -1 and with the new one gives 0, checked directly
		// through BindBiz.
		assertEquals(-1, new BindBiz(ctx).login(u).responseCode);
		u.password = "newpass7";
		assertEquals(0, new BindBiz(ctx).login(u).responseCode);
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		register("wu", "secret8", "secret8");
		ChangePswdActivity a = changePswd("secret8", "12345", "12345");
		// The short new password, the wrong old password and the mismatched repeat are each shown
		// on their own field without any wait, so they are decided locally.
		assertEquals(str(R.string.error_pswd_short), error(a, R.id.edit_new_password));
		a = changePswd("secret9", "newpass9", "newpass9");
		assertEquals(str(R.string.message_update_password_error), error(a, R.id.edit_old_password));
		a = changePswd("secret8", "newpass9", "newpass0");
		assertEquals(str(R.string.error_pswd_new_difference), error(a, R.id.edit_new_password_again));
		// None of the three refused attempts changed the password on the stub.
		assertEquals("secret8", stub.user("wu").password);

		stub.reset(); // the server refuses: no such user any more
		final ChangePswdActivity b = changePswd("secret8", "newpass9", "newpass9");
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(str(R.string.change_pswd_failed), ShadowToast.getTextOfLatestToast());
		// A server refusal keeps the screen open and leaves the locally stored password unchanged.
		assertFalse(b.isFinishing());
		assertEquals("secret8", new Des().decode(prefer.getString("bind_dark_password", "")));
	}

	/** Two customers with a number, a log and a deal each. */
	private void seed() throws Exception {
		// Creates customers 1 and 2 in team 7, each with one number, one log and one performance
		// row; money is 100.5 × i, so 100.5 and 201.0. No team rows are saved.
		BaseBiz biz = new BaseBiz(ctx);
		List<CustomerVO> cs = new ArrayList<CustomerVO>();
		List<DirectoryVO> ds = new ArrayList<DirectoryVO>();
		List<LogVO> ls = new ArrayList<LogVO>();
		List<PerformanceVO> ps = new ArrayList<PerformanceVO>();
		for (int i = 1; i <= 2; i++) {
			CustomerVO c = new CustomerVO();
			c.customerId = i;
			c.name = "客户" + i;
			c.teamId = 7;
			c.company = "公司" + i;
			c.firstText = "K";
			c.shortText = "KH" + i;
			cs.add(c);
			DirectoryVO d = new DirectoryVO();
			d.contactId = i;
			d.customerId = i;
			d.num = "1380013800" + i;
			ds.add(d);
			LogVO l = new LogVO();
			l.logId = i;
			l.customerId = i;
			l.content = "拜访" + i;
			l.typeCode = 1;
			l.dateTime = 1000L * i;
			ls.add(l);
			PerformanceVO p = new PerformanceVO();
			p.performanceId = i;
			p.customerId = i;
			p.logId = i;
			p.money = 100.5 * i;
			p.time = 2000L * i;
			ps.add(p);
		}
		biz.saveCustomers(cs);
		biz.saveDirectorys(ds);
		biz.saveLogs(ls);
		biz.savePerformances(ps);
	}

	@Test
	public void backupUploadsTheJsonFile() throws Exception {
		register("zheng", "secret1", "secret1");
		long id = prefer.getLong("bind_remote_id", 0);
		seed();
		MyCenterActivity a = myCenter();
		// Checks the title and message of the result dialog; {0} in the message template is
		// replaced by the customer count, 2.
		AlertDialog done = confirmAndWait(a, R.id.backup_btn);
		assertEquals(str(R.string.message_backup_successful), shadowOf(done).getTitle().toString());
		assertEquals(str(R.string.message_backup_customer).replace("{0}", "2"), shadowOf(done).getMessage().toString());

		// The stub stores the upload under / followed by the remote id and .txt.
		byte[] up = stub.file("/" + id + ".txt");
		assertNotNull(up);
		// Exactly one local file is written under superseller on external storage, and its bytes
		// match the upload.
		File[] local = new File(Environment.getExternalStorageDirectory(), "superseller").listFiles();
		assertEquals(1, local.length);
		assertArrayEquals(Files.readAllBytes(local[0].toPath()), up);
		JSONObject json = new JSONObject(new String(up, "UTF-8"));
		// Every section key must be present, including sections with no seeded rows such as Teams.
		for (String key : new String[] { "Customers", "Directorys", "Logs", "Teams", "TimerTasks", "Goals",
				"Performances", "Tags", "EmailTypes" })
			assertTrue(key, json.has(key));
		assertEquals(2, json.getJSONArray("Customers").length());
	}

	@Test
	public void backupClearRestoreBringsRowsBack() throws Exception {
		register("feng", "secret1", "secret1");
		MyCenterActivity a = myCenter();
		// nothing backed up yet: the download fails
		confirmAndWait(a, R.id.recovery_btn);
		assertEquals(str(R.string.message_recover_failure), ShadowToast.getTextOfLatestToast());

		seed();
		List<String> before = dump();
		confirmAndWait(a, R.id.backup_btn);
		BaseBiz biz = new BaseBiz(ctx);
		// Clears four of the tables; teams are not cleared, and seed created none.
		biz.delAllCustomer();
		biz.dellAllDirectory();
		biz.delAllLog();
		biz.delAllPerformance();
		assertTrue(biz.getAllCustomer().isEmpty());

		AlertDialog done = confirmAndWait(a, R.id.recovery_btn);
		assertEquals(str(R.string.message_recover_success), shadowOf(done).getTitle().toString());
		assertEquals(str(R.string.message_recover_customer).replace("{0}", "2"), shadowOf(done).getMessage().toString());
		// The dump must equal the snapshot taken before the backup, so every field of every row
		// came back.
		assertEquals(before, dump());
		// After restore, each performance row must still point at a customer.
		for (PerformanceVO p : biz.getAllPerformance())
			assertTrue(p.customerId != 0);
	}

	/** A backup with a section that fails to parse: restore from My center and from a list screen fails and keeps the local rows. */
	@Test
	public void brokenBackupRestoreKeepsLocalData() throws Exception {
		register("wang", "secret1", "secret1");
		seed();
		List<String> before = dump();
		// Reads the stub's private file map by reflection and stores a backup whose Logs array
		// holds a number instead of objects, so that section cannot be parsed.
		Map<String, byte[]> files = ReflectionHelpers.getField(stub, "files");
		files.put("/" + prefer.getLong("bind_remote_id", 0) + ".txt", "{\"Logs\":[1]}".getBytes("UTF-8"));

		confirmAndWait(myCenter(), R.id.recovery_btn);
		assertEquals(str(R.string.message_recover_failure), ShadowToast.getTextOfLatestToast());
		// Restore from My center fails and leaves the local rows as they were.
		assertEquals(before, dump());

		TeamListActivity list = start(TeamListActivity.class, new Intent("com.nordenia.superseller.TEAM.LIST"));
		// RoboMenu lets the test build the options menu and pick the recover entry by its title.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(str(R.string.recover)))
				list.onOptionsItemSelected(menu.getItem(i));
		final View confirm = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm);
		// The confirm button of the restore dialog becomes visible only later, so the test waits
		// for it before clicking.
		until(() -> confirm.getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		confirm.performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(str(R.string.message_recover_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(before, dump());
	}

	/** Home's Menu key with no account bound: restore reports a failure, not an empty success. */
	@Test
	public void homeMenuRestoreWithoutAccountFails() throws Exception {
		seed();
		// No register call here, so no account is bound while two customers exist locally from
		// seed.
		MainActivity home = start(MainActivity.class, new Intent("com.nordenia.superseller.HOME"));
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem recover = null;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(str(R.string.recover)))
				recover = menu.getItem(i);
		ShadowToast.reset();
		home.onOptionsItemSelected(recover);
		final AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
		final View confirm = countdown.findViewById(R.id.btn_confirm);
		until(() -> confirm.getVisibility() == View.VISIBLE);
		confirm.performClick();
		until(() -> ShadowToast.getLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != countdown
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		assertEquals(str(R.string.message_recover_failure), ShadowToast.getTextOfLatestToast());
		// Both seeded customers are still present after the failed restore.
		assertEquals(2, new BaseBiz(ctx).getAllCustomer().size());
	}

	/** Home's Menu key: backup stores the data on the server; after a delete, restore (after its countdown) brings it back. */
	@Test
	public void homeMenuBackupThenRestore() throws Exception {
		register("chen", "secret1", "secret1");
		seed();
		List<String> before = dump();
		MainActivity home = start(MainActivity.class, new Intent("com.nordenia.superseller.HOME"));
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// The home options menu has six entries; backup and recover are found by title.
		assertEquals(6, menu.size());
		MenuItem backup = null, recover = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(str(R.string.backup)))
				backup = menu.getItem(i);
			if (menu.getItem(i).getTitle().equals(str(R.string.recover)))
				recover = menu.getItem(i);
		}
		ShadowToast.reset();
		home.onOptionsItemSelected(backup);
		// Backup from the home menu ends with a toast rather than a result dialog.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(str(R.string.message_backup_successful), ShadowToast.getTextOfLatestToast());
		new BaseBiz(ctx).delAllCustomer();
		assertTrue(new BaseBiz(ctx).getAllCustomer().isEmpty());

		home.onOptionsItemSelected(recover);
		final AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
		final View confirm = countdown.findViewById(R.id.btn_confirm);
		until(() -> confirm.getVisibility() == View.VISIBLE);
		confirm.performClick();
		// A successful restore ends in a result dialog; the wait skips the countdown dialog and
		// any progress dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != countdown
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(str(R.string.message_recover_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(before, dump());
	}
}
