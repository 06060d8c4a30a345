/*
 * Drives the customer editor, the tag manager and the duplicate-merge screen under Robolectric,
 * then checks the content-provider rows the app writes. Each test seeds data through TestApp or
 * CustomerEditBiz, builds an activity from an intent action, acts on its views, and flushes posted
 * work by idling the main looper. AsyncTasks run inline because setUp swaps their executor for
 * Runnable::run, so database writes are finished by the time the looper idles. Results are read
 * back through rows(), which maps a provider URI onto a VO list through that VO's static
 * fromCursor.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordenia.superseller.activity.CustomerEditActivity;
import com.nordenia.superseller.activity.MainActivity;
import com.nordenia.superseller.activity.RemoveRepeatActivity;
import com.nordenia.superseller.activity.TagEditActivity;
import com.nordenia.superseller.biz.CustomerEditBiz;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.view.WheelView;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;

/** Customer editor, tag manager, duplicate merge. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	/**
	 * Application context, set fresh by setUp before each test and used both to seed data and to
	 * query the providers.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		TestApp.start(ctx, new GregorianCalendar(2024, 5, 1)); // a fixed day for the birthday countdowns
		// Runs each AsyncTask on the calling thread at once, so a save or load has finished before
		// the assertions that follow it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * An id of 0 puts no customer_id extra on the intent, which opens the editor in add mode; the
	 * first test sees this in the customer_add title. setup() takes the activity through create,
	 * start and resume, so its views are ready to use.
	 */
	private CustomerEditActivity open(long customerId) {
		Intent intent = new Intent("com.nordenia.superseller.CUSTOMER.EDIT");
		if (customerId != 0) {
			intent.putExtra("customer_id", customerId);
		}
		return Robolectric.buildActivity(CustomerEditActivity.class, intent).setup().get();
	}

	/**
	 * A View root is searched directly, while a Dialog or an Activity is searched through its
	 * window's decor view. Any other root type fails the final cast with ClassCastException, as
	 * does an id that is not an EditText.
	 */
	private static void type(Object root, int id, String text) {
		View v = root instanceof View ? (View) root
				: root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView()
				: ((android.app.Activity) root).getWindow().getDecorView();
		((EditText) v.findViewById(id)).setText(text);
	}

	/**
	 * Idling after the click lets posted toasts, finish() calls and view updates happen before the
	 * caller asserts.
	 */
	private void save(CustomerEditActivity a) {
		a.findViewById(R.id.ibtn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls vo's public static fromCursor(Cursor) by reflection on an unfiltered query of uri. The
	 * unchecked cast relies on that method returning a List of T. A VO class without such a method
	 * throws NoSuchMethodException.
	 */
	private <T> List<T> rows(Uri uri, Class<T> vo) throws Exception {
		return (List<T>) vo.getMethod("fromCursor", android.database.Cursor.class)
				.invoke(null, ctx.getContentResolver().query(uri, null, null, null, null));
	}

	/**
	 * Seeds a customer in team 1 with a single number and returns the id TestApp.customer gives
	 * back. defaultBirthdayType 2 goes with the lunar birthday: the birthday test's dialog opens
	 * with its lunar toggle checked for this value.
	 */
	private long addCustomer(String name, String num, String tags, String lunarBirthday) throws Exception {
		CustomerTO c = new CustomerTO();
		c.name = name;
		c.teamId = 1;
		c.tags = tags;
		c.lunarBirthday = lunarBirthday;
		c.defaultBirthdayType = 2;
		return TestApp.customer(ctx, c, num);
	}

	@Test
	public void addCustomerWithTeamEmailAndNumbersAlsoToPhoneContacts() throws Exception {
		CustomerEditActivity a = open(0);
		assertEquals(a.getString(R.string.customer_add), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		type(a, R.id.edit_name, "张三");
		// Typing the first number reveals the second number row, so its visibility is checked
		// before typing into it.
		type(a, R.id.edit_num_zero, "13800000001");
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_num_one).getVisibility());
		type(a, R.id.edit_num_one, "13800000002");
		type(a, R.id.edit_company, "天元公司");
		type(a, R.id.edit_email, "zs");
		// The domain has its own auto-complete box. The saved email is the two parts joined with
		// @, and the domain is also stored as a new email type, checked below.
		type(a, R.id.auto_text_email_type, "example.cn");
		a.findViewById(R.id.spinner_team).performClick();
		AlertDialog teams = (AlertDialog) ShadowDialog.getLatestDialog();
		// Eight teams in the picker. Choosing position 2 stores team id 3, as asserted below, so
		// picker position p maps to id p + 1 here.
		assertEquals(8, teams.getListView().getAdapter().getCount());
		shadowOf(teams).clickOnItem(2);
		assertEquals("已演示", ((TextView) a.findViewById(R.id.spinner_team)).getText().toString());
		save(a);

		assertTrue(a.isFinishing());
		CustomerVO c = rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class).get(0);
		assertEquals("张三", c.name);
		assertEquals("天元公司", c.company);
		assertEquals("zs@example.cn", c.email);
		assertEquals(3, c.teamId);
		List<DirectoryVO> nums = rows(Constants.Provider.URI_DIRECTORY, DirectoryVO.class);
		assertEquals(2, nums.size());
		// The second number row points back at the new customer through customerId.
		assertEquals(c.customerId, nums.get(1).customerId);
		LogVO log = rows(Constants.Provider.URI_LOG, LogVO.class).get(0);
		// Adding writes one log of type 4, and the customer's lastLogId refers to that log.
		assertEquals(4, log.typeCode);
		assertEquals(c.lastLogId, log.logId);
		// The team row at index 2, which is id 3, now counts one member.
		assertEquals(1, rows(Constants.Provider.URI_TEAM, TeamVO.class).get(2).memberCount);
		boolean typeSaved = false;
		for (EmailTypeVO t : rows(Constants.Provider.URI_EMAIL_TYPE, EmailTypeVO.class)) {
			typeSaved |= "example.cn".equals(t.name);
		}
		assertTrue(typeSaved);
		// sync_add (default on): one raw contact with the name and both numbers
		List<ContentProviderOperation> ops = shadowOf(ctx.getContentResolver()).getContentProviderOperations("com.android.contacts");
		// Four batched operations: the raw contact insert at index 0, then the name and both
		// numbers. The later operations refer back to index 0, so resolving them against a fake
		// result carrying raw contact id 9 fills RAW_CONTACT_ID with 9.
		assertEquals(4, ops.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		ContentProviderResult[] raw = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/9")) };
		assertEquals("张三", ops.get(1).resolveValueBackReferences(raw, 1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("13800000002", ops.get(3).resolveValueBackReferences(raw, 3).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
		assertEquals(Long.valueOf(9), ops.get(3).resolveValueBackReferences(raw, 3).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
	}

	@Test
	public void editCustomerChangesFieldsAndNumbers() throws Exception {
		long id = addCustomer("李四", "111", null, null);
		CustomerEditActivity a = open(id);
		assertEquals(a.getString(R.string.customer_edit), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("李四", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
		// The team picker is hidden when an existing customer is edited.
		assertEquals(View.GONE, a.findViewById(R.id.spinner_team).getVisibility());
		type(a, R.id.edit_name, "李四四");
		type(a, R.id.edit_num_zero, "222");
		type(a, R.id.edit_num_one, "333");
		type(a, R.id.edit_remark, "老朋友");
		save(a);

		List<CustomerVO> cs = rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class);
		// Still a single customer row, so the save updated the customer instead of inserting a new
		// one.
		assertEquals(1, cs.size());
		assertEquals("李四四", cs.get(0).name);
		assertEquals("老朋友", cs.get(0).remark);
		List<DirectoryVO> nums = rows(Constants.Provider.URI_DIRECTORY, DirectoryVO.class);
		// Exactly two number rows, both new, so the old number 111 was replaced, not kept
		// alongside them.
		assertEquals(2, nums.size());
		assertEquals("222", nums.get(0).num);
		assertEquals("333", nums.get(1).num);
	}

	@Test
	public void editCustomerWhoseTeamIsGoneOpens() throws Exception {
		CustomerVO c = new CustomerVO();
		c.customerId = 41;
		c.name = "吴九";
		// Team id 99 matches no team, yet the editor must still open with the fields filled in.
		c.teamId = 99; // no such team
		TestApp.customer(ctx, c, "999");
		CustomerEditActivity a = open(41);
		assertEquals("吴九", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void saveRefusesEmptyNameMissingDomainAndTakenNumber() throws Exception {
		addCustomer("王五", "555", null, null);
		CustomerEditActivity a = open(0);
		// The checks run in a fixed order: empty name first (an error set on the field), then an
		// email with no domain, then no number at all, then a number another customer already
		// owns. Each step fills in just enough to pass the earlier checks.
		save(a);
		assertEquals(a.getString(R.string.error_empty_name), ((EditText) a.findViewById(R.id.edit_name)).getError().toString());

		type(a, R.id.edit_name, "赵六");
		type(a, R.id.edit_email, "zl");
		save(a);
		assertEquals(a.getString(R.string.error_email_type), ShadowToast.getTextOfLatestToast());

		type(a, R.id.edit_email, "");
		save(a);
		assertEquals(a.getString(R.string.no_number), ShadowToast.getTextOfLatestToast());

		type(a, R.id.edit_num_zero, "555");
		save(a);
		// The refusal toast names both the number and the customer who owns it.
		assertEquals("号码 555 已属于 王五", ShadowToast.getTextOfLatestToast());
		// Nothing was stored by the refused saves, and the editor stays open.
		assertEquals(1, rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class).size());
		assertFalse(a.isFinishing());

		// no email typed -> no empty email type stored
		int types = rows(Constants.Provider.URI_EMAIL_TYPE, EmailTypeVO.class).size();
		// A fresh number passes every check. The email box was cleared, so the email type count
		// stays as it was.
		type(a, R.id.edit_num_zero, "666");
		save(a);
		assertTrue(a.isFinishing());
		assertEquals(types, rows(Constants.Provider.URI_EMAIL_TYPE, EmailTypeVO.class).size());
	}

	@Test
	public void tagsAreCreatedChosenAndSaved() throws Exception {
		// Stores one tag up front, so the multi-select list later holds two tags.
		new CustomerEditBiz(ctx).addTag("老客户");
		CustomerEditActivity a = open(0);
		type(a, R.id.edit_name, "孙七");
		type(a, R.id.edit_num_zero, "777");
		GridLayout grid = a.findViewById(R.id.tag_grid_layout);
		// Tapping the first child of the tag grid opens the tag edit popup.
		grid.getChildAt(0).findViewById(R.id.item_tv).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(pop, R.id.pop_tag_et, "大客户");
		pop.findViewById(R.id.pop_tag_select_btn).performClick();
		// The same name typed a second time is refused with the duplicate-tag toast.
		type(pop, R.id.pop_tag_et, "大客户");
		pop.findViewById(R.id.pop_tag_select_btn).performClick();
		assertEquals(a.getString(R.string.error_duplicate_tag), ShadowToast.getTextOfLatestToast());
		// empty box: "select" opens the multi-select popup of all stored tags
		type(pop, R.id.pop_tag_et, "");
		pop.findViewById(R.id.pop_tag_select_btn).performClick();
		View multi = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView all = multi.findViewById(R.id.pop_tag_grid_view);
		// Two stored tags: the seeded one plus the one added above. So the first select already
		// wrote it to the tag table.
		assertEquals(2, all.getAdapter().getCount());
		// After picking item 0 and confirming, the edit popup is the latest popup again and is
		// looked up afresh.
		all.getAdapter().getView(0, null, all).findViewById(R.id.item_tv).performClick();
		multi.findViewById(R.id.pop_select_tag_ok_btn).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pop_edit_tag_ok_btn).performClick();
		// Three children: the two chosen tags plus one more child.
		assertEquals(3, grid.getChildCount());
		save(a);

		// Tags are saved as a single comma-joined string, in the order asserted here.
		assertEquals("大客户,老客户", rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class).get(0).tags);
		assertEquals(2, rows(Constants.Provider.URI_TAG, TagVO.class).size());
	}

	@Test
	public void birthdayCountdownSolarAndLunar() throws Exception {
		// today 2024-06-01; lunar 1-1 was 2024-02-10, next is 2025-01-29
		long id = addCustomer("周八", "888", null, "1-1");
		CustomerEditActivity a = open(id);
		TextView birthday = a.findViewById(R.id.tv_birthday);
		// The countdown text is the lunar month and day name followed by the number of days left,
		// counted from the fixed day set in setUp.
		assertEquals("正月初一 242天后过生日", birthday.getText().toString());

		birthday.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The lunar toggle starts checked for a customer stored with defaultBirthdayType 2.
		assertTrue(((ToggleButton) d.findViewById(R.id.tbtn_birhday_type)).isChecked());
		((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(1);
		// Month wheel item 1 is the second month. Confirming recomputes the countdown text on the
		// same view.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// lunar 2-1: 2024-03-10 passed, next 2025-02-28
		assertEquals("二月初一 272天后过生日", birthday.getText().toString());

		birthday.performClick();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		((ToggleButton) d.findViewById(R.id.tbtn_birhday_type)).setChecked(false);
		((ToggleButton) d.findViewById(R.id.tbtn_hide_year)).setChecked(false);
		((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(30);
		((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(2);
		((WheelView) d.findViewById(R.id.wheel_day)).setCurrentItem(14);
		// Solar mode with the year shown. The month and day wheels are zero-based: item 2 and item
		// 14 become month 3 and day 15 in the stored string.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(birthday.getText().toString().endsWith(" 287天后过生日"));
		save(a);
		CustomerVO c = rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class).get(0);
		// Switching to solar in the dialog makes defaultBirthdayType 1 on save.
		assertEquals(1, c.defaultBirthdayType);
		assertEquals("1994-3-15", c.solarBirthday);
	}

	/** A tag deleted in the tag manager leaves the grid, also beside a tag whose id and name read alike ("12组"). */
	@Test
	public void deletedTagLeavesTheGrid() throws Exception {
		// Pairs of {id, name}, inserted straight into the provider with fixed ids 1 and 12.
		String[][] tags = { { "1", "2组" }, { "12", "组" } };
		for (String[] tag : tags) {
			TagVO t = new TagVO(Long.parseLong(tag[0]));
			t.name = tag[1];
			ctx.getContentResolver().insert(Constants.Provider.URI_TAG, TagVO.createContentValue(t));
		}
		TagEditActivity a = Robolectric.buildActivity(TagEditActivity.class,
				new Intent("com.nordenia.superseller.TAG_EDIT")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = a.findViewById(R.id.tag_grid_view);
		// A long press enters delete mode. Row 1 is tag 12, whose delete button is then clicked.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_tv).performLongClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.del_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		// Only tag 1 is left in the grid.
		assertEquals("2组", ((TagVO) grid.getAdapter().getItem(0)).name);
	}

	@Test
	public void tagManagerAddsDeletesAndOpensHomeByTag() throws Exception {
		// The customer carries the tag, so the tag counts as in use and cannot be deleted.
		addCustomer("吴九", "999", "老客户", null);
		new CustomerEditBiz(ctx).addTag("老客户");
		TagEditActivity a = Robolectric.buildActivity(TagEditActivity.class,
				new Intent("com.nordenia.superseller.TAG_EDIT")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = a.findViewById(R.id.tag_grid_view);
		// One tag before any add.
		assertEquals(1, grid.getAdapter().getCount());

		a.findViewById(R.id.action_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Input made only of spaces counts as empty.
		type(d, R.id.dialog_add_tag_et, "  ");
		d.findViewById(R.id.dialog_add_tag_ok_btn).performClick();
		assertEquals(a.getString(R.string.error_empty_tag), ShadowToast.getTextOfLatestToast());
		type(d, R.id.dialog_add_tag_et, "老客户");
		d.findViewById(R.id.dialog_add_tag_ok_btn).performClick();
		assertEquals(a.getString(R.string.error_duplicate_tag), ShadowToast.getTextOfLatestToast());
		type(d, R.id.dialog_add_tag_et, "新标签");
		d.findViewById(R.id.dialog_add_tag_ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.success_add_tag), ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());

		// Row 0 is the tag in use, so it is refused. Row 1, the new tag, deletes without another
		// long press because delete mode persists.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_tv).performLongClick();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.del_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("这个标签还在使用，不能删除", ShadowToast.getTextOfLatestToast());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.del_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Polls up to 50 times, 20 ms apart (about one second), because the stored row count can
		// lag behind the success toast.
		for (int i = 0; i < 50 && rows(Constants.Provider.URI_TAG, TagVO.class).size() > 1; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, rows(Constants.Provider.URI_TAG, TagVO.class).size());

		a.findViewById(R.id.action_back).performClick(); // leaves delete mode
		// Outside delete mode a tap opens the home screen filtered by the tag, setting
		// MainActivity's static flag and Global's chosen tag.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_tv).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(MainActivity.isShowingTag);
		assertEquals("老客户", Global.getChoiceTagVO().tagVO.name);
	}

	@Test
	public void removeRepeatMergesSameNamedCustomers() throws Exception {
		long first = addCustomer("郑十", "101", null, null);
		// The second number has a country prefix. After the merge it is checked as plain 102.
		addCustomer("郑十", "+86 102", null, null);
		addCustomer("钱一", "103", null, null);
		RemoveRepeatActivity a = Robolectric.buildActivity(RemoveRepeatActivity.class,
				new Intent("com.nordenia.superseller.REMOVE.REPEAT")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// One repeat group: the two customers sharing a name. The third customer has a unique
		// name.
		assertEquals(1, ((ListView) a.findViewById(R.id.list_repeat)).getAdapter().getCount());
		// Confirming merges each group into its first customer.
		a.findViewById(R.id.ibtn_confirm).performClick();

		List<CustomerVO> cs = rows(Constants.Provider.URI_CUSTOMER, CustomerVO.class);
		assertEquals(2, cs.size());
		int owned = 0;
		for (DirectoryVO d : rows(Constants.Provider.URI_DIRECTORY, DirectoryVO.class)) {
			if (d.customerId == first) {
				owned++;
				assertTrue(d.num.equals("101") || d.num.equals("102"));
			}
		}
		// Both numbers of the pair now belong to the first customer.
		assertEquals(2, owned);
		// The first team row counts 2 members, matching the two customers left.
		assertEquals(2, rows(Constants.Provider.URI_TEAM, TeamVO.class).get(0).memberCount);
		assertTrue(a.isFinishing());
	}
}
