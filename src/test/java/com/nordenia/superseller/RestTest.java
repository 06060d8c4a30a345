/*
 * Robolectric tests that drive the app through its content provider, its contacts import screen,
 * its QR scan screen and an exchange screen. Each test then checks the result in the provider's
 * tables. Two helpers, column and team, read rows back through the same ContentResolver the app
 * writes through. Before each test, the app is started and AsyncTasks are made to run inline.
 * Background imports therefore finish before idle() runs their main-thread callbacks.
 */
package com.nordenia.superseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordenia.superseller.activity.ContactsActivity;
import com.nordenia.superseller.activity.ScanActivity;
import com.nordenia.superseller.biz.ContactsBiz;
import com.nordenia.superseller.vo.TeamVO;
import com.solsalio.ExchangeActivity;

/** Provider, contacts import, scan, ad screen. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

	/**
	 * Authority prefix for provider Uris; a table path such as "customer" is appended to it.
	 */
	private static final String P = "content://com.nordenia.superseller.CONTENT_PROVIDER/";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	@Before
	public void setUp() {
		TestApp.start(app);
		// The InlineExecutorService runs AsyncTask background work at once on the calling thread.
		// Results posted to the main looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads one column from a provider path and orders it by that same column, so the lists
	 * compare deterministically. The selection and args are passed straight through; a null
	 * selection with no args reads every row.
	 */
	private List<String> column(String path, String col, String selection, String... args) {
		List<String> out = new ArrayList<String>();
		Cursor c = cr.query(Uri.parse(P + path), new String[] { col }, selection, args, col);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	private TeamVO team(long id) {
		// Loads one team row by id. If no row matches, the get(0) on the empty result throws.
		return TeamVO.fromCursor(cr.query(Uri.parse(P + "team"), null, "COL_ID=?", new String[] { "" + id }, null)).get(0);
	}

	// ---------------------------------------------------------------- provider

	@Test
	public void providerReadsAndWritesEveryTable() {
		// Each table gets the same insert, update, query and delete round trip with ids 900 and
		// 901. The COL_ID>899 filter keeps rows already in the tables out of the check.
		for (String path : new String[] { "customer", "directory", "log", "team", "timer_task", "goal", "performance",
				"email_type", "tag", "msg", "template", "sys_msg" }) {
			Uri uri = Uri.parse(P + path);
			ContentValues v = new ContentValues();
			v.put("COL_ID", 900);
			// A returned Uri ending in /-1 is taken as a failed insert.
			assertFalse(path, cr.insert(uri, v).toString().endsWith("/-1"));
			v.put("COL_ID", 901);
			assertEquals(path, 1, cr.update(uri, v, "COL_ID=?", new String[] { "900" }));
			assertEquals(path, Arrays.asList("901"), column(path, "COL_ID", "COL_ID>?", "899"));
			assertEquals(path, 1, cr.delete(uri, "COL_ID=?", new String[] { "901" }));
			assertEquals(path, 0, column(path, "COL_ID", "COL_ID>?", "899").size());
		}
	}

	@Test
	public void providerJoinsCustomersWithNumbersAndSysMsgIdIsNotTheJoin() {
		ContentValues c = new ContentValues();
		c.put("COL_ID", 900);
		c.put("COL_NAME", "王五");
		cr.insert(Uri.parse(P + "customer"), c);
		c.put("COL_ID", 901);
		c.put("COL_NAME", "无号");
		cr.insert(Uri.parse(P + "customer"), c);
		for (String num : new String[] { "111", "222" }) {
			ContentValues d = new ContentValues();
			d.put("COL_ID", Integer.parseInt(num));
			d.put("COL_CUSTOMER_ID", 900);
			d.put("COL_NUMBER", num);
			cr.insert(Uri.parse(P + "directory"), d);
		}
		// Only customer 900 has numbers. The join must therefore return exactly its two rows and
		// leave out 901, whose name never appears. Ordering by number puts "222" last.
		Cursor join = cr.query(Uri.parse(P + "customer_join_directory"),
				new String[] { "t_customer.COL_NAME", "t_contact.COL_NUMBER" }, "t_customer.COL_ID>?",
				new String[] { "899" }, "t_contact.COL_NUMBER");
		assertEquals(2, join.getCount());
		join.moveToLast();
		assertEquals("王五", join.getString(0));
		assertEquals("222", join.getString(1));
		join.close();

		// sys_msg/<id> was matched as the join (both 1024)
		try {
			// A sys_msg path with an id segment must be rejected with
			// UnsupportedOperationException rather than answered as the customer join.
			cr.query(Uri.parse(P + "sys_msg/1"), null, null, null, null);
			fail("sys_msg/<id> answered as the customer join");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void providerBatchCommitsTogetherOrNotAtAll() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(Uri.parse(P + "customer")).withValue("COL_ID", 900).build());
		ops.add(ContentProviderOperation.newInsert(Uri.parse(P + "directory")).withValue("COL_ID", 900)
				.withValue("COL_CUSTOMER_ID", 900).build());
		// Both inserts succeed, so the directory row referring to customer 900 is committed.
		cr.applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		assertEquals(Arrays.asList("900"), column("directory", "COL_CUSTOMER_ID", "COL_ID=?", "900"));

		ops.clear();
		ops.add(ContentProviderOperation.newInsert(Uri.parse(P + "customer")).withValue("COL_ID", 901).build());
		// This assert-query expects one team with id 999 and finds none. The whole batch then
		// fails with OperationApplicationException.
		ops.add(ContentProviderOperation.newAssertQuery(Uri.parse(P + "team")).withSelection("COL_ID=?",
				new String[] { "999" }).withExpectedCount(1).build());
		try {
			cr.applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
			fail();
		} catch (OperationApplicationException expected) {
		}
		// The customer 901 insert earlier in the failed batch must have been rolled back.
		assertEquals(0, column("customer", "COL_ID", "COL_ID=?", "901").size());
	}

	// ---------------------------------------------------------------- contacts import

	private ContactsActivity openContacts() {
		// the phone's contacts: the Phone rows ContactsBiz reads
		TestApp.phone("com.android.contacts").execSQL("insert into data(data1, display_name, sort_key, contact_id) values"
				+ " ('138 0013 8000', '张三', 'zhang san', 1), ('+86 138-0013-8001', '张三', 'zhang san', 1),"
				+ " ('13900139000', '李四', 'li si', 2)");
		// The custom action must resolve through the manifest to ContactsActivity, so the test
		// checks that intent filter as well.
		Intent intent = new Intent("com.nordenia.superseller.CONTACTS");
		assertEquals(ContactsActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		// Lets the contact loading finish and reach the list adapter.
		idle();
		return activity;
	}

	@Test
	public void contactsSearchedChosenAndImportedIntoATeam() throws Exception {
		ContactsActivity activity = openContacts();
		ListView list = activity.findViewById(R.id.list_contacts);
		// The three phone rows belong to two contact ids, so the list shows one entry per contact.
		assertEquals(2, list.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.auto_text_contact_search)).setText("张");
		idle();
		// Typing a single character filters the list down to the one contact whose name contains
		// it.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Button importBtn = activity.findViewById(R.id.btn_status);
		assertEquals("导入(1)", importBtn.getText().toString());

		// Index 1 of getAllTeam(true) must be the team the dialog shows at item 1, clicked below.
		TeamVO target = new ContactsBiz(app).getAllTeam(true).get(1);
		importBtn.performClick();
		AlertDialog teams = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将 1 个联系人加入分组", shadowOf(teams).getTitle().toString());
		shadowOf(teams).clickOnItem(1);
		idle();

		// The progress dialog's message reports 1 of 1 imported. It is dismissed by the time the
		// import finishes and the screen closes with RESULT_OK.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在导入客户  1/1", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(Global.isIsRefreshHomeActivityAndChangeSort());

		List<String> ids = column("customer", "COL_ID", "COL_NAME=? and COL_TEAM_ID=?", "张三", "" + target.teamId);
		assertEquals(1, ids.size());
		assertEquals(Arrays.asList("Z"), column("customer", "COL_FIRST_TEXT", "COL_ID=?", ids.get(0))); // the letter strip's key
		// Both stored numbers lose their spaces, dashes and the +86 prefix. For example, "138 0013
		// 8000" becomes 13800138000 and "+86 138-0013-8001" becomes 13800138001.
		assertEquals(Arrays.asList("13800138000", "13800138001"),
				column("directory", "COL_NUMBER", "COL_CUSTOMER_ID=?", ids.get(0)));
		// Importing one contact raises the target team's member count by exactly one.
		assertEquals(target.memberCount + 1, team(target.teamId).memberCount);
		assertEquals(Arrays.asList("5"), column("log", "COL_TEAM_CODE", "COL_CUSTOMER_ID=?", ids.get(0)));

		// numbers already stored are not offered again; the title's popup switches to the call log
		ContactsActivity again = openContacts();
		// openContacts inserts the phone rows again. The imported contact's numbers are now
		// stored, so only the other contact remains listed.
		assertEquals(1, ((ListView) again.findViewById(R.id.list_contacts)).getAdapter().getCount());
		again.findViewById(R.id.ibtn_contact_title).performClick();
		((PopupWindow) ReflectionHelpers.getField(again, "contactTypePop")).getContentView()
				.findViewById(R.id.tv_calllog).performClick();
		idle();
		assertEquals("通话记录", ((TextView) again.findViewById(R.id.ibtn_contact_title)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.contacts_side_bar).getVisibility());
	}

	@Test
	public void importWithNothingChosenIsRefused() {
		ContactsActivity activity = openContacts();
		// Pressing import with no contact chosen must show a toast, open no team dialog and keep
		// the screen open.
		activity.findViewById(R.id.btn_status).performClick();
		assertEquals(app.getString(R.string.message_not_choice_contact), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}

	// ---------------------------------------------------------------- scan

	private ActivityController<ScanActivity> openScan() {
		Intent intent = new Intent("com.nordenia.superseller.SCAN");
		assertEquals(ScanActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
		ScanActivity activity = controller.get();
		SurfaceView preview = activity.findViewById(R.id.viewfinder_view);
		SurfaceHolder holder = preview.getHolder();
		// The test fires surfaceCreated on every registered callback itself, which is what starts
		// the camera preview checked later.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return controller;
	}

	/** A camera preview frame (NV21) showing a QR code of text. */
	private byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane. For
		// a 640x480 preview that is 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 leaves the chroma neutral, so only the luma bytes written below carry the image.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Centres the 300x300 code in the frame. On a 640x480 preview the offset is (170,
				// 90); pixels outside the code stay white.
				int qx = x - (size.width - 300) / 2, qy = y - (size.height - 300) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
				// 16 and 235 are the video-range black and white luma levels.
				nv21[y * size.width + x] = (byte) (black ? 16 : 235);
			}
		}
		return nv21;
	}

	@Test
	public void scannedCustomerCodeIsSavedAndScreenReturnsHome() throws Exception {
		ActivityController<ScanActivity> controller = openScan();
		ScanActivity activity = controller.get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		TeamVO before = team(1);

		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero buffer contains no code, so the screen must stay open.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in view
		assertFalse(activity.isFinishing());

		// A JSON array holding one customer. It is saved to team 1, and its phone "+86
		// 137-0000-1111" is stored as 13700001111.
		shadowOf(camera).invokePreviewCallback(frame(camera,
				"[{\"name\":\"赵六\",\"company\":\"诺德\",\"email\":\"zl@x.cn\",\"phone\":\"+86 137-0000-1111\"}]"));
		assertTrue(activity.isFinishing());
		assertTrue(Global.isRefreshHomeActivity());
		List<String> ids = column("customer", "COL_ID", "COL_NAME=? and COL_COMPANY=? and COL_TEAM_ID=1", "赵六", "诺德");
		assertEquals(1, ids.size());
		assertEquals(Arrays.asList("13700001111"), column("directory", "COL_NUMBER", "COL_CUSTOMER_ID=?", ids.get(0)));
		assertEquals(Arrays.asList("4"), column("log", "COL_TEAM_CODE", "COL_CUSTOMER_ID=?", ids.get(0)));
		assertEquals(before.memberCount + 1, team(1).memberCount);

		// Runs the remaining lifecycle so the camera taken in setup is released.
		controller.pause().stop().destroy();
	}

	@Test
	public void scannedCodeWithTwoCustomersSavesBoth() throws Exception {
		ScanActivity activity = openScan().get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		// Two array entries must produce two customers, each with its own number and one log row.
		shadowOf(camera).invokePreviewCallback(frame(camera,
				"[{\"name\":\"赵六\",\"phone\":\"13700000001\"},{\"name\":\"钱七\",\"phone\":\"13700000002\"}]"));
		String[][] rows = { { "赵六", "13700000001" }, { "钱七", "13700000002" } };
		for (String[] r : rows) {
			List<String> ids = column("customer", "COL_ID", "COL_NAME=?", r[0]);
			assertEquals(r[0], 1, ids.size());
			assertEquals(Arrays.asList(r[1]), column("directory", "COL_NUMBER", "COL_CUSTOMER_ID=?", ids.get(0)));
			assertEquals(1, column("log", "COL_ID", "COL_CUSTOMER_ID=?", ids.get(0)).size());
		}
	}

	@Test
	public void scannedCodeThatIsNoCustomerArrayIsReportedAndNothingSaved() throws Exception {
		ScanActivity activity = openScan().get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		int customers = column("customer", "COL_ID", null).size();
		// Text that is not a customer array must bring the not-a-customer toast and leave the
		// screen open. The customer count is compared before and after to show nothing was saved.
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://example.com/card"));
		assertEquals(app.getString(R.string.message_scan_not_customer), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(customers, column("customer", "COL_ID", null).size());
	}

	// ---------------------------------------------------------------- ad screen

	@Test
	public void exchangeScreenShowsNoAdsAndGoesBack() {
		// The exchange screen must hide its loading view and leave its list without an adapter.
		// Its back button must finish the activity.
		ActivityController<ExchangeActivity> controller = Robolectric.buildActivity(ExchangeActivity.class).setup();
		idle();
		ExchangeActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
		assertNull(((ListView) activity.findViewById(R.id.appList)).getAdapter());
		activity.findViewById(R.id.ibtn_back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}
}
