/*
 * Drives the SMS editor and the screens it opens under Robolectric: choosing numbers for each
 * customer, sending text with fill-in markers, picking recipients, and creating, choosing and
 * deleting templates. Before each test, setUp calls TestApp.start and TestApp.smsService, and
 * customer stores a customer with its numbers through TestApp.customer. Sends are checked through
 * the shadow SmsManager's last sent parameters and the content resolver's recorded inserts.
 * Results from screen to screen are fed back by hand with receiveResult, pairing each result with
 * the intent that started the screen.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.activity.SelectCustomerActivity;
import com.nordenia.superseller.activity.SmsEditActivity;
import com.nordenia.superseller.activity.TemplateEditActivity;
import com.nordenia.superseller.activity.TemplateListActivity;
import com.nordenia.superseller.biz.TemplateEditBiz;
import com.nordenia.superseller.biz.TemplateListBiz;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TemplateVO;

/** SMS to customers, recipient picker, templates. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		TestApp.start(app);
		TestApp.smsService();
	}

	/**
	 * Sets shortText equal to the name and passes the customer and zero or more numbers to
	 * TestApp.customer; tests use the value it returns.
	 */
	private CustomerVO customer(long id, String name, String... nums) {
		CustomerVO c = new CustomerVO();
		c.customerId = id;
		c.name = name;
		c.shortText = name;
		return TestApp.customer(app, c, nums);
	}

	private static void idle() {
		// Runs only tasks already due; unlike the settings tests, the fake clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs background work (loaders, filters, threads) until the main looper has nothing left. */
	private static void settle() throws InterruptedException {
		// Fifty 20 ms sleeps, each followed by idling, give other threads about one second.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private SmsEditActivity smsEdit(CustomerVO... customers) {
		Intent intent = new Intent("com.nordenia.superseller.SMS.EDIT");
		ArrayList<CustomerVO> list = new ArrayList<CustomerVO>();
		for (CustomerVO c : customers) {
			list.add(c);
		}
		// The editor reads its recipients as an ArrayList from customer_list; the order passed
		// here is the order shown on the receiver line.
		intent.putExtra("customer_list", list);
		// Built directly, without first checking that the action resolves.
		return Robolectric.buildActivity(SmsEditActivity.class, intent).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private List<LogVO> logs(String typeCode) {
		// Log type codes are matched through the COL_TEAM_CODE column.
		return LogVO.fromCursor(cr.query(Provider.URI_LOG, null, "COL_TEAM_CODE=?", new String[] { typeCode }, null));
	}

	private CustomerVO stored(long id) {
		// get(0) throws when no row has the id, so the customer must already be stored.
		return CustomerVO.fromCursor(cr.query(Provider.URI_CUSTOMER, null, "COL_ID=?", new String[] { "" + id }, null)).get(0);
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sendToCustomersWithFillIns() throws Exception {
		CustomerVO ann = customer(1, "安娜", "13800000001");
		CustomerVO bob = customer(2, "鲍勃", "13800000002", "13800000003");
		SmsEditActivity a = smsEdit(ann, bob);

		// Bob has two numbers: the number-choice dialog, both ticked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择 鲍勃 的接收号码", shadowOf(dialog).getTitle().toString());
		// Clicking both items checks both numbers before the positive button confirms.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The receiver line ends every name, including the last, with "; ".
		assertEquals("安娜; 鲍勃; ", text(a, R.id.tv_receiver));

		String tail = "，新品已到，欢迎光临。";
		// The tail is 11 + 14 × 5 = 81 characters. With the four-character greeting and fill-in
		// the sent text is 85, which divideMessage splits into two parts.
		for (int i = 0; i < 14; i++) {
			tail += "欢迎光临。";
		}
		// Over 70 characters: two parts per number.
		((EditText) a.findViewById(R.id.edit_content)).setText("您好{0}" + tail);
		// The {0} marker in the typed text opens the first fill-in row.
		assertTrue(a.findViewById(R.id.linear_flag_one).isShown());
		((EditText) a.findViewById(R.id.edit_one_content)).setText("王总");
		// Send puts the fill-in in place of {0} before the text is divided.
		a.findViewById(R.id.ibtn_send).performClick();
		idle();

		// One send per number and part, each part also written to the SMS store as sent (type 2).
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Divides the expected text the same way, so the last sent part can be compared with part
		// two.
		List<String> parts = SmsManager.getDefault().divideMessage("您好王总" + tail);
		assertEquals(2, parts.size());
		// The second number of the last customer goes out last, so sends run in customer order and
		// then number order.
		assertEquals("13800000003", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(parts.get(1), sms.getLastSentTextMessageParams().getText());
		List<ShadowContentResolver.InsertStatement> stored = shadowOf(cr).getInsertStatements();
		List<String> addresses = new ArrayList<String>();
		for (ShadowContentResolver.InsertStatement s : stored) {
			if ("content://sms".equals(s.getUri().toString())) {
				assertEquals(2, (int) s.getContentValues().getAsInteger("type"));
				addresses.add(s.getContentValues().getAsString("address"));
			}
		}
		assertEquals(java.util.Arrays.asList("13800000001", "13800000001", "13800000002", "13800000002", "13800000003",
				"13800000003"), addresses);
		assertEquals(app.getString(R.string.sending_sms), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// The sent broadcast reaches SentSmsReceiver.
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		idle();
		assertEquals(app.getString(R.string.message_sent_successful), ShadowToast.getTextOfLatestToast());
		// a failed send tells nothing of success
		ShadowToast.reset();
		sms.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// every customer keeps its own SMS log (type 32) and points at it.
		List<LogVO> logs = logs("32");
		// Two logs for three numbers: one log is written per customer, not per number.
		assertEquals(2, logs.size());
		for (CustomerVO c : new CustomerVO[] { ann, bob }) {
			CustomerVO s = stored(c.customerId);
			LogVO log = null;
			for (LogVO l : logs) {
				// The stored customer's lastLogId must match one of the SMS logs, and its
				// lastLogContent holds the whole filled-in text.
				if (l.logId == s.lastLogId) {
					log = l;
				}
			}
			assertNotNull(c.name, log);
			assertEquals(c.customerId, log.customerId);
			assertEquals("您好王总" + tail, s.lastLogContent);
		}
	}

	@Test
	public void customerWithoutNumberRefusedAndCancelledNumberChoiceCloses() {
		// A customer without numbers is no recipient: sending is refused.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SmsEditActivity a = smsEdit(customer(1, "安娜"));
		a.findViewById(R.id.ibtn_send).performClick();
		// The refusal shows as an error on the receiver view, and nothing reaches SmsManager.
		assertEquals(app.getString(R.string.error_empty_receiver), ((TextView) a.findViewById(R.id.tv_receiver)).getError().toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(a.isFinishing());

		// Cancelling a number-choice dialog closes the screen.
		SmsEditActivity b = smsEdit(customer(2, "鲍勃", "13800000002", "13800000003"));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void changeRecipients() throws Exception {
		CustomerVO ann = customer(1, "安娜", "13800000001");
		customer(2, "鲍勃", "13800000002");
		customer(3, "陈安", "13800000004");
		SmsEditActivity a = smsEdit(ann);
		a.findViewById(R.id.tv_receiver).performClick();
		// The receiver view starts the picker for a result; the intent is kept to pair the
		// returned result with it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;

		SelectCustomerActivity s = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		settle();
		ListView list = (ListView) s.findViewById(R.id.list_customers);
		// All three stored customers are listed, not only the one already chosen.
		assertEquals(3, list.getAdapter().getCount());
		((EditText) s.findViewById(R.id.search_et)).setText("安");
		settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("陈安", ((TextView) row(list, 1).findViewById(R.id.customer_name_tv)).getText().toString());
		// Clicking the row adds it to the selection, and save finishes with RESULT_SELECT_SUCCESS.
		row(list, 1).performClick();
		s.findViewById(R.id.ibtn_save).performClick();
		assertTrue(s.isFinishing());
		assertEquals(SelectCustomerActivity.RESULT_SELECT_SUCCESS, shadowOf(s).getResultCode());

		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The receiver line now lists the customer passed in and the one picked.
		assertEquals("安娜; 陈安; ", text(a, R.id.tv_receiver));

		// Picking only a customer without a number leaves no recipient: sending is refused.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		ArrayList<CustomerVO> none = new ArrayList<CustomerVO>();
		none.add(customer(4, "丁一"));
		Intent result = new Intent().putParcelableArrayListExtra(SelectCustomerActivity.RESULT_CHOICE_CUSTOMERS, none);
		shadowOf(a).receiveResult(pick, SelectCustomerActivity.RESULT_SELECT_SUCCESS, result);
		// A result holding only a customer with no number replaces the recipients with none, so
		// the line is empty.
		assertEquals("", text(a, R.id.tv_receiver));
		a.findViewById(R.id.ibtn_send).performClick();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(a.isFinishing());
	}

	@Test
	public void insertTemplateAndDeleteOne() throws Exception {
		TemplateVO t = new TemplateVO();
		// {0} and {1} are the two markers this template opens fill-in rows for.
		t.content = "{0}您好，{1}见";
		new TemplateEditBiz(app).saveTemplate(t);
		TemplateVO u = new TemplateVO();
		u.content = "节日快乐";
		new TemplateEditBiz(app).saveTemplate(u);

		SmsEditActivity a = smsEdit(customer(1, "安娜", "13800000001"));
		a.findViewById(R.id.btn_sms_template).performClick();
		// Kept so the list screen's result can be handed back with receiveResult.
		Intent listIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.nordenia.superseller.TEMPLATE.LIST", listIntent.getAction());
		TemplateListActivity l = Robolectric.buildActivity(TemplateListActivity.class, new Intent(listIntent)).setup().get();
		ListView list = (ListView) l.findViewById(R.id.list_template);
		assertEquals(2, list.getAdapter().getCount());

		// Delete the second one: asked, then gone from the list and the table.
		row(list, 1).findViewById(R.id.tv_template_del_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.del_sms_templete_item), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The adapter drops the row after one idle; the table count is read only after settle.
		assertEquals(1, list.getAdapter().getCount());
		settle();
		assertEquals(1, new TemplateListBiz(app).getAllTemplates().size());

		// Pick the first: its text goes back and the fill-in panel opens.
		row(list, 0).performClick();
		assertTrue(l.isFinishing());
		shadowOf(a).receiveResult(listIntent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertTrue(a.findViewById(R.id.sms_template_edit_layout).isShown());
		assertTrue(a.findViewById(R.id.linear_flag_one).isShown());
		assertTrue(a.findViewById(R.id.linear_flag_two).isShown());
		// Two markers show two fill-in rows and keep the third hidden.
		assertFalse(a.findViewById(R.id.linear_flag_three).isShown());
		((EditText) a.findViewById(R.id.edit_one_content)).setText("王总");
		((EditText) a.findViewById(R.id.edit_two_content)).setText("周五");
		// OK puts the fills in marker order and returns to the editor with send visible.
		a.findViewById(R.id.sms_template_ok_btn).performClick();
		assertEquals("王总您好，周五见", text(a, R.id.edit_content));
		assertTrue(a.findViewById(R.id.sms_edit_layout).isShown());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_send).getVisibility());
	}

	@Test
	public void noTemplates() {
		TemplateListActivity l = Robolectric.buildActivity(TemplateListActivity.class,
				new Intent("com.nordenia.superseller.TEMPLATE.LIST")).setup().get();
		// With no templates stored, the list screen shows a toast and finishes during setup.
		assertEquals(app.getString(R.string.no_sms_template), ShadowToast.getTextOfLatestToast());
		assertTrue(l.isFinishing());
	}

	@Test
	public void createTemplateWithMarkers() throws Exception {
		SmsEditActivity a = smsEdit(customer(1, "安娜", "13800000001"));
		a.findViewById(R.id.btn_create_template).performClick();
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.nordenia.superseller.TEMPLATE.EDIT", intent.getAction());
		TemplateEditActivity e = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
		EditText content = (EditText) e.findViewById(R.id.edit_content);

		// Empty text is refused.
		e.findViewById(R.id.ibtn_ok).performClick();
		assertEquals(app.getString(R.string.error_empty_content), content.getError().toString());
		// A refused save stores nothing.
		assertEquals(0, new TemplateListBiz(app).getAllTemplates().size());

		content.setText("您好");
		// With the cursor at the end, each flag press appends the next marker there.
		content.setSelection(content.length());
		View flag = e.findViewById(R.id.btn_flag);
		// Markers are numbered from {0} in the order they are pressed.
		flag.performClick();
		flag.performClick();
		flag.performClick();
		assertEquals("您好{0}{1}{2}", content.getText().toString());
		// each marker is drawn with its own flag.
		ImageSpan[] spans = content.getText().getSpans(0, content.length(), ImageSpan.class);
		int[] expected = { R.drawable.flag_one, R.drawable.flag_two, R.drawable.flag_three };
		assertEquals(3, spans.length);
		for (ImageSpan span : spans) {
			int at = content.getText().getSpanStart(span);
			// Each span starts at '{', so the digit after it picks the expected flag drawable.
			int marker = content.getText().charAt(at + 1) - '0';
			assertEquals(expected[marker], shadowOf(span.getDrawable()).getCreatedFromResId());
		}
		// A fourth marker is refused.
		flag.performClick();
		assertEquals(app.getString(R.string.message_max_flag), ShadowToast.getTextOfLatestToast());
		assertEquals("您好{0}{1}{2}", content.getText().toString());

		e.findViewById(R.id.ibtn_ok).performClick();
		// Saving stores the raw text with its markers, and the screen finishes.
		assertEquals(app.getString(R.string.message_save_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		List<TemplateVO> saved = new TemplateListBiz(app).getAllTemplates();
		assertEquals(1, saved.size());
		assertEquals("您好{0}{1}{2}", saved.get(0).content);
	}
}
