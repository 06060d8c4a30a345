/*
 * Screen for creating a new customer or editing a stored one; an "edit" happens only when the
 * intent's "customer_id" resolves to a stored record. initViewAndData binds the views, loads email
 * types and teams through CustomerEditBiz, fills the fields and works out the days left until the
 * next birthday. initListener wires the birthday wheel dialog, the five chained phone rows, the
 * tag popups and the save button. The customer's tags live in the shared tagNames list:
 * initCustomerTag renders it, the popups replace it, and save joins it with commas. The birthday
 * dialog leaves its result in birthdayStr and birthdayType, and save writes those. Going back
 * compares the loaded birthdays and tags with the current ones and asks for confirmation if they
 * differ.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.ArrayWheelAdapter;
import com.nordenia.superseller.adapter.ChoicedTagsNamesAdapter;
import com.nordenia.superseller.adapter.EmailTypeAdapter;
import com.nordenia.superseller.adapter.SpinnerValuePairAdapter;
import com.nordenia.superseller.adapter.TagNamesAdapter;
import com.nordenia.superseller.adapter.TagsAdapter;
import com.nordenia.superseller.adapter.TagsAdapter.OnTagItemClickListener;
import com.nordenia.superseller.biz.CustomerEditBiz;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.SpinnerValuePairTO;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.utils.UIUtil;
import com.nordenia.superseller.view.WheelView;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @描述 新建客户&编辑客户信息
 */
public class CustomerEditActivity extends BaseActivity {
	private static final int REQUEST_TAG = 1;
	/**
	 * Delete buttons for phone rows zero to four; each one shifts the numbers in the rows below it
	 * up by one.
	 */
	private ImageButton backIBtn, saveIBtn, oneNumIBtn, twoNumIBtn,
			threeNumIBtn, fourNumIBtn, zeroNumIBtn;
	private FrameLayout addTagBtn;

	/**
	 * zeroNumEdit to fourNumEdit are the five phone inputs in display order; on save only
	 * zeroNumEdit must be non-empty.
	 */
	private EditText nameEdit, companyEdit, zeroNumEdit, oneNumEdit,
			twoNumEdit, threeNumEdit, fourNumEdit, emailEdit, familyEdit,
			habitEdit, objectEdit, remarkEdit, tagEdit;
	private TextView birthdayText, titleTV;
	private AutoCompleteTextView emailTypeAutoTV;
	/**
	 * Rows one to four are shown or hidden by text watchers as the row above gains or loses text;
	 * row zero's container is not toggled anywhere in this class.
	 */
	private LinearLayout zeroNumLinear, oneNumLinear, twoNumLinear,
			threeNumLinear, fourNumLinear;
	private GridView tagsGrid;
	private GridLayout tagGridLayout;
	private View spinnerDivider;
	private TagNamesAdapter tagAdapter, namesAdapter;
	/**
	 * tagNames mirrors the customer's current tags: initCustomerTag rebuilds it, save joins it,
	 * and showBackDialog compares it with originalTagNames. allTagNames is reloaded from
	 * CustomerEditBiz before each use rather than kept in sync.
	 */
	private ArrayList<String> allTagNames, tagNames;
	private ChoicedTagsNamesAdapter choicedAdapter;
	/**
	 * Full-screen tag picker built by createTagWin and reused on later taps of addTagBtn.
	 */
	private PopupWindow morePop;
	private LinearLayout choicedTagLinear, allTagLinear;
	private GridView choicedGrid, allTagsGrid;
	private TextView emptyTV;
	private AlertDialog teamDialog;
	private Button teamBtn;
	/**
	 * Team choices shown in the team dialog; whatever row is selected here is the team that save
	 * assigns.
	 */
	private SpinnerValuePairAdapter<SpinnerValuePairTO> adapter;
	/**
	 * birthdayStr holds the picked date as "M-D" or "Y-M-D", with a 1-based month and day, and
	 * birthdayType is 1 for solar and 2 for lunar. The dialog copies birthdayStr into both
	 * solarBirthday and lunarBirthday, and those two are only compared in showBackDialog.
	 */
	private String solarBirthday = "", lunarBirthday = "", birthdayStr;
	private int birthdayType;
	private List<TeamVO> teams = new ArrayList<TeamVO>();
	private List<EmailTypeVO> emailTyps = new ArrayList<EmailTypeVO>();
	private CustomerEditBiz customerEditBiz;
	private CustomerVO currentCustomer;
	/**
	 * Tags as loaded from the stored record, in stored order; showBackDialog compares them with
	 * tagNames using list equality, so order counts.
	 */
	private ArrayList<String> originalTagNames = new ArrayList<String>();
	/**
	 * Backs the multi-select tag popup and is replaced each time showSelectTagPopWindow opens.
	 */
	private TagsAdapter tagsAdapter = null;
	/**
	 * Stored birthday split on "-": two parts mean month-day, three mean year-month-day.
	 */
	private String[] dateArr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Set to true only in the branch where no stored customer could be loaded.
	 */
	private boolean isAddCustomer = false;

	@Override
	protected void initViewAndData() {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.customer_edit);
		customerEditBiz = new CustomerEditBiz(ctx);
		tagNames = new ArrayList<String>();
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		saveIBtn = (ImageButton) findViewById(R.id.ibtn_save);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		teamBtn = (Button) findViewById(R.id.spinner_team);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		zeroNumEdit = (EditText) findViewById(R.id.edit_num_zero);
		oneNumEdit = (EditText) findViewById(R.id.edit_num_one);
		twoNumEdit = (EditText) findViewById(R.id.edit_num_two);
		threeNumEdit = (EditText) findViewById(R.id.edit_num_three);
		fourNumEdit = (EditText) findViewById(R.id.edit_num_four);
		zeroNumLinear = (LinearLayout) findViewById(R.id.linear_num_zero);
		oneNumLinear = (LinearLayout) findViewById(R.id.linear_num_one);
		twoNumLinear = (LinearLayout) findViewById(R.id.linear_num_two);
		threeNumLinear = (LinearLayout) findViewById(R.id.linear_num_three);
		fourNumLinear = (LinearLayout) findViewById(R.id.linear_num_four);
		zeroNumIBtn = (ImageButton) findViewById(R.id.ibtn_del_zero);
		oneNumIBtn = (ImageButton) findViewById(R.id.ibtn_del_one);
		twoNumIBtn = (ImageButton) findViewById(R.id.ibtn_del_two);
		threeNumIBtn = (ImageButton) findViewById(R.id.ibtn_del_three);
		fourNumIBtn = (ImageButton) findViewById(R.id.ibtn_del_four);
		emailEdit = (EditText) findViewById(R.id.edit_email);
		emailTypeAutoTV = (AutoCompleteTextView) findViewById(R.id.auto_text_email_type);
		tagsGrid = (GridView) findViewById(R.id.grid_tags);
		addTagBtn = (FrameLayout) findViewById(R.id.btn_add_tag);
		spinnerDivider = (View) findViewById(R.id.spinner_divider);
		companyEdit = (EditText) findViewById(R.id.edit_company);
		familyEdit = (EditText) findViewById(R.id.edit_family);
		habitEdit = (EditText) findViewById(R.id.edit_habit);
		objectEdit = (EditText) findViewById(R.id.edit_object);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		titleTV = (TextView) findViewById(R.id.tv_title);
		tagGridLayout = (GridLayout) findViewById(R.id.tag_grid_layout);

		// If either query throws, the list that failed keeps its initial empty value, and the
		// screen still builds with no email types or no teams.
		try {
			emailTyps = customerEditBiz.getAllEmailTyps(true);
			teams = customerEditBiz.getAllTeam(true);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		EmailTypeAdapter emailTypeAdapter = new EmailTypeAdapter(ctx,
				R.layout.email_type_item, emailTyps);
		emailTypeAutoTV.setAdapter(emailTypeAdapter);
		emailTypeAutoTV.setSelection(0);

		// Each team becomes an (id, name) pair, so the dialog shows the name while save later
		// reads the id of the selected row.
		ArrayList<SpinnerValuePairTO> spinnerItems = new ArrayList<SpinnerValuePairTO>();
		for (TeamVO team : teams) {
			SpinnerValuePairTO spinnerItem = new SpinnerValuePairTO(
					team.teamId, team.name);

			spinnerItems.add(spinnerItem);
		}
		adapter = new SpinnerValuePairAdapter<SpinnerValuePairTO>(ctx,
				R.layout.team_spinner_dropdown_item, spinnerItems);
		// The first team is selected by default, but the button keeps the "add" label until a team
		// is picked or preselected below.
		adapter.setSelection(0);

		teamBtn.setText(R.string.add);
		teamBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is built on each click, with the check mark on the adapter's
				// current selection. The teamDialog field lets the item listener dismiss the
				// dialog after recording the choice and updating the button label.
				teamDialog = new AlertDialog.Builder(CustomerEditActivity.this)
						.setSingleChoiceItems(adapter,
								adapter.getSelection(), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										adapter.setSelection(which);
										SpinnerValuePairTO item = adapter
												.getItem(which);
										teamBtn.setText(item.value);
										teamDialog.dismiss();
									}
								}).create();
				teamDialog.show();

				UIUtil.closeKeyboard(CustomerEditActivity.this);
			}
		});

		Intent intent = getIntent();

		// namesAdapter is given the same list object as tagNames, so changes made to that list
		// show after notifyDataSetChanged.
		namesAdapter = new TagNamesAdapter(ctx, R.layout.tag_name_item, tagNames);
		tagsGrid.setAdapter(namesAdapter);

		// A missing "customer_id" gives 0, which means add mode. The optional "team" extra is used
		// only to preselect a team for a new customer.
		TeamVO currentTeam = (TeamVO) intent.getSerializableExtra("team");
		long customerId = intent.getLongExtra("customer_id", 0);
		if (customerId != 0) {
			try {
				currentCustomer = customerEditBiz.findCustomerById(customerId);
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
			}
		}

		// Add mode is also entered when the lookup threw or returned null, and then the fields are
		// filled from a blank CustomerTO.
		if (currentCustomer == null) {
			isAddCustomer = true;
			titleTV.setText(R.string.customer_add);

			currentCustomer = new CustomerTO();

			if (currentTeam != null) {
				// Linear search for the team's index. For example, with team ids [3, 5, 9], id 5
				// gives position 1, while id 7 runs off the end to 3 and falls back to the first
				// team.
				int position = 0;
				for (TeamVO team : teams) {
					if (team.teamId == currentTeam.teamId) {
						break;
					}
					position++;
				}
				if (position == teams.size()) {
					position = 0;
				}
				adapter.setSelection(position);
				teamBtn.setText(adapter.getItem(position).value);
			}

			birthdayText.setText("");
		} else {
			// The loaded birthdays are kept twice: the working copies change when the dialog is
			// confirmed, and the original copies stay fixed for the back-navigation check.
			solarBirthday = currentCustomer.solarBirthday;
			lunarBirthday = currentCustomer.lunarBirthday;
			originalLunarBirthday = currentCustomer.lunarBirthday;
			originalSolarBirthday = currentCustomer.solarBirthday;

			titleTV.setText(R.string.customer_edit);
			nameEdit.setText(currentCustomer.name);

			if (currentCustomer.email != null
					&& currentCustomer.email.contains("@")) {
				String[] email = currentCustomer.email.split("@");
				if (email.length > 1) {
					emailEdit.setText(email[0]);
					emailTypeAutoTV.setText(email[1]);
				}
			}

			// Stored numbers fill the inputs in list order; entries after the fifth have no input
			// and are not shown.
			try {
				List<DirectoryVO> directorys = customerEditBiz
						.findDirectorysByCustomer(currentCustomer);
				if (directorys != null) {
					int size = directorys.size();

					for (int i = 0; i < size; i++) {
						String num = directorys.get(i).num;

						switch (i) {
						case 0:
							zeroNumEdit.setText(num);
							break;
						case 1:
							oneNumEdit.setText(num);
							break;
						case 2:
							twoNumEdit.setText(num);
							break;
						case 3:
							threeNumEdit.setText(num);
							break;
						case 4:
							fourNumEdit.setText(num);
							break;
						}
					}
					// For n stored numbers, rows one to n become visible (capped at row four) and
					// delete buttons zero to n-1 are shown. This leaves one empty row ready after
					// the last number. With 0 numbers only delete button zero appears. A count
					// above five matches no case, so nothing is changed.
					switch (size) {
					case 0:
						zeroNumIBtn.setVisibility(View.VISIBLE);
						break;
					case 1:
						zeroNumIBtn.setVisibility(View.VISIBLE);
						oneNumLinear.setVisibility(View.VISIBLE);
						zeroNumIBtn.setVisibility(View.VISIBLE);
						break;
					case 2:
						oneNumLinear.setVisibility(View.VISIBLE);
						twoNumLinear.setVisibility(View.VISIBLE);
						zeroNumIBtn.setVisibility(View.VISIBLE);
						oneNumIBtn.setVisibility(View.VISIBLE);
						break;
					case 3:
						oneNumLinear.setVisibility(View.VISIBLE);
						twoNumLinear.setVisibility(View.VISIBLE);
						threeNumLinear.setVisibility(View.VISIBLE);
						zeroNumIBtn.setVisibility(View.VISIBLE);
						oneNumIBtn.setVisibility(View.VISIBLE);
						twoNumIBtn.setVisibility(View.VISIBLE);
						break;
					case 4:
						oneNumLinear.setVisibility(View.VISIBLE);
						twoNumLinear.setVisibility(View.VISIBLE);
						threeNumLinear.setVisibility(View.VISIBLE);
						fourNumLinear.setVisibility(View.VISIBLE);
						zeroNumIBtn.setVisibility(View.VISIBLE);
						oneNumIBtn.setVisibility(View.VISIBLE);
						twoNumIBtn.setVisibility(View.VISIBLE);
						threeNumIBtn.setVisibility(View.VISIBLE);
						break;
					case 5:
						oneNumLinear.setVisibility(View.VISIBLE);
						twoNumLinear.setVisibility(View.VISIBLE);
						threeNumLinear.setVisibility(View.VISIBLE);
						fourNumLinear.setVisibility(View.VISIBLE);
						zeroNumIBtn.setVisibility(View.VISIBLE);
						oneNumIBtn.setVisibility(View.VISIBLE);
						twoNumIBtn.setVisibility(View.VISIBLE);
						threeNumIBtn.setVisibility(View.VISIBLE);
						fourNumIBtn.setVisibility(View.VISIBLE);
						break;
					}
				}
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
			}
			// In edit mode the team button is hidden, but the selection is still set below,
			// because save reads the team from the adapter.
			teamBtn.setVisibility(View.GONE);
			spinnerDivider.setVisibility(View.GONE);

			// Unlike add mode, a team that is not found leaves the default first-row selection in
			// place.
			if (currentCustomer.teamId != 0) {

				int position = 0;
				for (TeamVO team : teams) {
					if (team.teamId == currentCustomer.teamId) {
						break;
					}
					position++;
				}
				if (position < teams.size()) {
					adapter.setSelection(position);
					teamBtn.setText(adapter.getItem(position).value);
				}
			}

			companyEdit.setText(currentCustomer.company);
			familyEdit.setText(currentCustomer.family);
			habitEdit.setText(currentCustomer.habit);
			objectEdit.setText(currentCustomer.object);
			remarkEdit.setText(currentCustomer.remark);

			// The default birthday type picks which stored string drives the display. The local
			// birthdayStr holds display text, while this.birthdayStr receives the raw "M-D" or
			// "Y-M-D" value that save will write back.
			if (!StringUtils.isEmpty(currentCustomer.solarBirthday)
					|| !StringUtils.isEmpty(currentCustomer.lunarBirthday)) {// 提醒生日
				String birthdayStr = "";
				// The time fields are cleared so that a solar birthday sits at midnight. The lunar
				// branch below replaces this calendar with the converter's result.
				GregorianCalendar birthdayCalendar = new GregorianCalendar();
				birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
				birthdayCalendar.set(Calendar.MINUTE, 0);
				birthdayCalendar.set(Calendar.SECOND, 0);
				birthdayCalendar.set(Calendar.MILLISECOND, 0);
				if (currentCustomer.defaultBirthdayType == 1) {
					dateArr = currentCustomer.solarBirthday.split("-");
					this.birthdayStr = currentCustomer.solarBirthday;
					birthdayType = 1;
				} else {
					dateArr = currentCustomer.lunarBirthday.split("-");
					this.birthdayStr = currentCustomer.lunarBirthday;
					birthdayType = 2;
				}

				long todayTimeMills = Global.getTodayCalendar().getTimeInMillis();

				int todayYear = Global.getTodayCalendar().get(Calendar.YEAR);

				String[] lunarMonthes = res
						.getStringArray(R.array.lunar_month);
				String[] lunarDays = res.getStringArray(R.array.lunar_day);

				int month;
				int day;
				// Month is made zero-based for Calendar and for indexing the month array. For
				// example, "3-15" gives month 2 and day 15: solar text is built from "3" and "15",
				// and lunar text is lunarMonthes[2] followed by lunarDays[14].
				if (dateArr.length == 2) {// 生日倒计时
					month = Integer.parseInt(dateArr[0]) - 1;
					day = Integer.parseInt(dateArr[1]);
					if (currentCustomer.defaultBirthdayType == 1) {
						birthdayStr += dateArr[0] + "月" + dateArr[1] + "日";
					} else {
						birthdayStr += lunarMonthes[month] + lunarDays[day - 1];
					}
				} else {// 生日倒计时 日期有年份
					month = Integer.parseInt(dateArr[1]) - 1;
					day = Integer.parseInt(dateArr[2]);
					if (currentCustomer.defaultBirthdayType == 1) {
						birthdayStr += dateArr[0] + "年" + dateArr[1] + "月"
								+ dateArr[2] + "日";
					} else {
						birthdayStr += dateArr[0] + "年" + lunarMonthes[month]
								+ lunarDays[day - 1];
					}
				}

				// The converter takes a 1-based month, hence month + 1 in the lunar branch.
				if (currentCustomer.defaultBirthdayType == 1) {
					birthdayCalendar.set(todayYear, month, day);
				} else {
					birthdayCalendar = CalendarUtils
							.sCalendarLundarToSolarCalendar(todayYear,
									month + 1, day);
				}
				// A birthday already past this year moves to next year. The solar case just adds a
				// year, but the lunar case converts again for todayYear + 1, because a lunar date
				// falls on a different solar day each year.
				if (birthdayCalendar.getTimeInMillis() - todayTimeMills < 0) {
					if (currentCustomer.defaultBirthdayType == 1) {
						birthdayCalendar.add(Calendar.YEAR, 1);
					} else {
						birthdayCalendar = CalendarUtils
								.sCalendarLundarToSolarCalendar(
										todayYear + 1, month + 1, day);
					}
				}
				// Integer division keeps whole days only. A birthday 3 days and 5 hours ahead
				// shows 3, and a birthday falling today is not negative, so it shows 0.
				long betweenday = (birthdayCalendar.getTimeInMillis() - todayTimeMills)
						/ (24 * 60 * 60 * 1000);
				birthdayText.setText(birthdayStr
						+ " "
						+ betweenday
						+ getString(R.string.birthday_suffix));
			} else {
				birthdayText.setText("");
			}
		}

		// A caller-supplied "number" overwrites the first phone field, including a number just
		// loaded for an existing customer.
		String num = intent.getStringExtra("number");
		if (num != null) {
			zeroNumEdit.setText(num);
		}

		// Tags are stored as one comma-separated string: "a,b" becomes ["a","b"]. A null or empty
		// string leaves tagArr null, which means no tags.
		String[] tagArr = null;
		if (null != currentCustomer && null != currentCustomer.tags
				&& currentCustomer.tags.length() > 0) {
			tagArr = currentCustomer.tags.split(",");
		}

		if (tagArr != null) {
			for (String str : tagArr) {
				originalTagNames.add(str);
			}
		}

		// The tag grid is drawn first, then the add-tag popup is prebuilt so that the add button
		// can reuse it.
		initCustomerTag(tagArr);

		createTagWin();
	}

	/**
	 * Rebuilds the tag grid from scratch: one disabled cell per tag and a trailing enabled "add"
	 * cell, so the loop runs len + 1 times. For example, two tags give three cells, and null gives
	 * only the add cell. tagNames is cleared and refilled in the same order, so it always matches
	 * the cells drawn.
	 */
	private void initCustomerTag(final String[] tagArr) {

		int len = 0;

		if (null != tagArr) {
			len = tagArr.length;
		}

		tagGridLayout.removeAllViews();

		tagNames.clear();

		for (int i = 0; i <= len; i++) {
			final FrameLayout rootView = (FrameLayout) inflater.inflate(
					R.layout.item_now_tag_gridlayout, null);

			TextView textView = (TextView) rootView.findViewById(R.id.item_tv);

			if (i == len) {
				ImageView imageView = (ImageView) rootView
						.findViewById(R.id.item_iv);
				imageView.setVisibility(View.VISIBLE);

				textView.setEnabled(true);

				// Only the trailing cell opens the edit popup. It passes a copy of the array given
				// to this call, so the popup edits a separate list.
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<String> tmpList = new ArrayList<String>();
						if (null != tagArr) {
							tmpList.addAll(Arrays.asList(tagArr));
						}
						showEditTagPopWindow(rootView, tmpList);
					}
				});
			} else {
				textView.setEnabled(false);
				textView.setText(tagArr[i]);

				tagNames.add(tagArr[i]);
			}

			tagGridLayout.addView(rootView);
		}
	}

	/**
	 * Edit popup seeded with one removable cell per tag. OK copies the cell texts into tagNames
	 * and redraws the main grid. The select/add button either opens the multi-select popup (when
	 * the input is blank) or adds the typed tag as a new cell. Opening dims the activity window,
	 * and dismissing restores it.
	 */
	private void showEditTagPopWindow(View view, List<String> tags) {
		View parentView = View.inflate(this, R.layout.popwindow_edit_tag, null);
		final PopupWindow popupWindow = new PopupWindow(parentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		final GridLayout gridLayout = (GridLayout) parentView
				.findViewById(R.id.pop_tag_grid_layout);
		final Button okBtn = (Button) parentView
				.findViewById(R.id.pop_edit_tag_ok_btn);
		Button closeBtn = (Button) parentView
				.findViewById(R.id.pop_edit_tag_close_btn);
		final Button selectBtn = (Button) parentView
				.findViewById(R.id.pop_tag_select_btn);
		final EditText tagEt = (EditText) parentView
				.findViewById(R.id.pop_tag_et);

		int len = tags.size();
		for (int i = 0; i < len; i++) {
			View gridItemView = initTagGridLayoutItem(gridLayout, tags.get(i));
			gridLayout.addView(gridItemView);
		}

		// With no starting tags, OK stays disabled until a tag is added. Removing cells later does
		// not disable it again.
		if (len == 0) {
			okBtn.setEnabled(false);
		}

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tagNames is rebuilt from the cells in grid order, so removals made in the popup
				// are applied.
				CustomerEditActivity.this.tagNames.clear();

				int len = gridLayout.getChildCount();
				TextView tmpTv = null;
				for (int i = 0; i < len; i++) {
					tmpTv = (TextView) gridLayout.getChildAt(i).findViewById(
							R.id.item_tv);

					CustomerEditActivity.this.tagNames.add(tmpTv.getText()
							.toString());
				}

				popupWindow.dismiss();

				// The list is copied into an array before initCustomerTag runs, because that
				// method clears tagNames before refilling it from its argument.
				String[] tmpArray = new String[tagNames.size()];
				for (int i = 0; i < tmpArray.length; i++) {
					tmpArray[i] = tagNames.get(i);
				}
				initCustomerTag(tmpArray);
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = tagEt.getText().toString().trim();

				// Blank input (after trimming) hands the current cells to the multi-select popup
				// and closes this one.
				if (TextUtils.isEmpty(content)) {
					List<String> tmpList = new ArrayList<String>();

					int len = gridLayout.getChildCount();
					TextView tmpTv = null;
					for (int i = 0; i < len; i++) {
						tmpTv = (TextView) gridLayout.getChildAt(i)
								.findViewById(R.id.item_tv);

						tmpList.add(tmpTv.getText().toString());
					}

					popupWindow.dismiss();

					showSelectTagPopWindow(selectBtn, tmpList);
				} else {
					Global.setRefreshHomeActivity(true);
					// Only the emptiness test trims. The stored and displayed name is the raw
					// input, spaces included.
					String tagName = tagEt.getText().toString();
					if (tagName.length() > 0) {
						try {

							int len = gridLayout.getChildCount();
							TextView tmpTv = null;
							// An exact text match against an existing cell rejects the tag and
							// leaves the input as typed.
							for (int i = 0; i < len; i++) {
								tmpTv = (TextView) gridLayout.getChildAt(i)
										.findViewById(R.id.item_tv);

								if (TextUtils.equals(tmpTv.getText().toString(),
										tagName)) {
									toastMessage(R.string.error_duplicate_tag);
									return;
								}
							}

							// A name new to the stored tag list is also saved there. A name that
							// is already stored is only added as a cell.
							allTagNames = customerEditBiz.getAllTagNames();

							if (!allTagNames.contains(tagName)) {
								customerEditBiz.addTag(tagName);
							}

							tagEt.setText("");

							View gridItemView = initTagGridLayoutItem(
									gridLayout, tagName);
							gridLayout.addView(gridItemView);

							okBtn.setEnabled(true);

						} catch (SQLException e) {
							reportException(e);
						}
					}
				}
			}
		});

		// The button label shows "select" while the input is blank and "add" once it has text,
		// matching the branch the click handler will take.
		tagEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = tagEt.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					selectBtn.setText(R.string.select);
				} else {
					selectBtn.setText(R.string.add);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setTouchable(true);

		popupWindow.setAnimationStyle(R.style.popupwindow);

		// Dismissal restores full window opacity, undoing the 0.3 dim applied right after the
		// popup is shown.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = CustomerEditActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				CustomerEditActivity.this.getWindow().setAttributes(lp);
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.3f;
		this.getWindow().setAttributes(lp);
	}

	// for gridlayout item view
	private View initTagGridLayoutItem(final GridLayout gridLayout,
			String tagName) {
		// Builds one removable tag cell for the edit popup's grid. A long press on any cell flips
		// the delete icon on every cell in the grid, each one toggled on its own, and tapping an
		// icon removes just that cell.
		final FrameLayout rootView = (FrameLayout) inflater.inflate(
				R.layout.item_now_tag_gridlayout, null);

		TextView textView = (TextView) rootView.findViewById(R.id.item_tv);
		textView.setText(tagName);

		final ImageView delBtn = (ImageView) rootView
				.findViewById(R.id.del_btn);

		textView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ImageView delIv;

				int len = gridLayout.getChildCount();
				for (int i = 0; i < len; i++) {
					delIv = (ImageView) gridLayout.getChildAt(i).findViewById(
							R.id.del_btn);

					if (delIv.getVisibility() == View.VISIBLE) {
						delIv.setVisibility(View.GONE);
					} else {
						delIv.setVisibility(View.VISIBLE);
					}
				}

				return true;
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridLayout.removeView(rootView);
			}
		});

		return rootView;
	}

	private void showSelectTagPopWindow(final View view,
			final List<String> selectList) {
		// Multi-select popup listing every stored tag, with the entries of selectList passed as
		// the preselected ones; tapping a tag toggles its selection in tagsAdapter. OK copies the
		// selection into tagNames and reopens the edit popup with selectList, while close reopens
		// it with tagNames. If loading the tags throws, the grid gets no adapter.
		View parentView = View.inflate(this, R.layout.popwindow_multi_select_tag, null);
		final PopupWindow popupWindow = new PopupWindow(parentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		GridView gridView = (GridView) parentView
				.findViewById(R.id.pop_tag_grid_view);
		Button okBtn = (Button) parentView.findViewById(R.id.pop_select_tag_ok_btn);
		Button closeBtn = (Button) parentView
				.findViewById(R.id.pop_select_tag_back_btn);

		try {
			ArrayList<String> allTagsList = customerEditBiz.getAllTagNames();

			tagsAdapter = new TagsAdapter(this,
					R.layout.item_now_tag_gridlayout, allTagsList, selectList);

			gridView.setAdapter(tagsAdapter);

			tagsAdapter.setOnTagItemClickListener(new OnTagItemClickListener() {

				@Override
				public void onTagItemClick(int position) {
					tagsAdapter.selectOrRemoveItem((String) tagsAdapter.getItem(position));
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the next one opens, so its alpha reset runs first
				// and does not undo the new popup's dim.
				popupWindow.dismiss();

				CustomerEditActivity.this.tagNames.clear();
				CustomerEditActivity.this.tagNames.addAll(tagsAdapter.getSelectData());

				showEditTagPopWindow(okBtn, selectList);
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				showEditTagPopWindow(okBtn, tagNames);
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setTouchable(true);

		popupWindow.setAnimationStyle(R.style.popupwindow);

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = CustomerEditActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				CustomerEditActivity.this.getWindow().setAttributes(lp);
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.3f;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Registers every interactive handler on the main screen: the birthday dialog, back and save,
	 * phone row deletion and row chaining, and the add-tag popup. All views it touches must
	 * already be bound.
	 */
	@Override
	protected void initListener() {

		// 设置生日日期
		birthdayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Birthday picker with year, month and day wheels, plus toggles for hiding the
				// year and for lunar versus solar. The year wheel covers the current year and the
				// 99 years before it.
				View wheelViewRoot = LayoutInflater.from(ctx).inflate(
						R.layout.birthday_wheelview, null);
				final ToggleButton hideYearTBtn = (ToggleButton) wheelViewRoot
						.findViewById(R.id.tbtn_hide_year);
				final ToggleButton birthdayTypeTBtn = (ToggleButton) wheelViewRoot
						.findViewById(R.id.tbtn_birhday_type);

				final String[] solarMonth = res
						.getStringArray(R.array.solar_month);
				final String[] lunarMonth = res
						.getStringArray(R.array.lunar_month);
				final String[] solarDay = res.getStringArray(R.array.solar_day);
				final String[] lunarDay = res.getStringArray(R.array.lunar_day);

				final ArrayWheelAdapter<String> solarMonthAdapter = new ArrayWheelAdapter<String>(
						solarMonth);
				final ArrayWheelAdapter<String> lunarMonthAdapter = new ArrayWheelAdapter<String>(
						lunarMonth);
				final ArrayWheelAdapter<String> solarDayAdapter = new ArrayWheelAdapter<String>(
						solarDay);
				final ArrayWheelAdapter<String> lunarDayAdapter = new ArrayWheelAdapter<String>(
						lunarDay);

				final GregorianCalendar todayCalendar = Global.getTodayCalendar();
				final int todayYear = todayCalendar.get(Calendar.YEAR);

				// Default year position: item 20, which is todayYear minus 20, used when no stored
				// birthday includes a year.
				int index = 20;
				String[] birthdayArr = null;
				// When the current birthdayType matches the customer's stored default, the stored
				// string is preloaded and the lunar toggle is set to match. Otherwise the last
				// confirmed birthdayStr is used, if there is one.
				if (currentCustomer.defaultBirthdayType == 1) {// 自己记录的是公历的时候
					if (birthdayType == 1) {
						birthdayArr = solarBirthday.split("-");
						birthdayTypeTBtn.setChecked(false);
					} else {
						if (!StringUtils.isEmpty(birthdayStr)) {
							birthdayArr = birthdayStr.split("-");
						}
					}
				} else {// 自己记录的是农历的时候
					if (birthdayType == 2) {
						birthdayArr = lunarBirthday.split("-");
						birthdayTypeTBtn.setChecked(true);
					} else {
						if (!StringUtils.isEmpty(birthdayStr)) {
							birthdayArr = birthdayStr.split("-");
						}
					}
				}

				final WheelView yearView = (WheelView) wheelViewRoot
						.findViewById(R.id.wheel_year);
				// years holds the labels with the year suffix, while content holds the bare
				// numbers so that a stored year string can be found with indexOf.
				final String[] years = new String[100];
				int year;
				ArrayList<String> content = new ArrayList<String>();
				for (int i = 0; i < 100; i++) {
					year = todayYear - i;
					years[i] = String.valueOf(year) + getString(R.string.year);
					content.add(String.valueOf(year));
				}
				if (birthdayArr != null) {
					// A three-part date shows the year wheel at the stored year. A two-part date
					// checks "hide year" and hides the wheel.
					if (birthdayArr.length == 3) {
						hideYearTBtn.setChecked(false);
						index = content.indexOf(birthdayArr[0]);
					} else {
						hideYearTBtn.setChecked(true);
						yearView.setVisibility(View.GONE);
					}
				}
				yearView.setVisibleItems(5);
				yearView.setAdapter(new ArrayWheelAdapter<String>(years));
				yearView.setCurrentItem(index);

				final WheelView monthView = (WheelView) wheelViewRoot
						.findViewById(R.id.wheel_month);
				monthView.setVisibleItems(5);
				monthView.setCyclic(true);
				if (birthdayTypeTBtn.isChecked()) {
					monthView.setAdapter(lunarMonthAdapter);
				} else {
					monthView.setAdapter(solarMonthAdapter);
				}

				// Stored months and days are 1-based and wheel items 0-based: for example, month
				// "5" selects item 4.
				if (birthdayArr != null) {
					if (birthdayArr.length == 3) {
						monthView
								.setCurrentItem(Integer.parseInt(birthdayArr[1]) - 1);
					} else {
						monthView
								.setCurrentItem(Integer.parseInt(birthdayArr[0]) - 1);
					}
				}

				final WheelView dayView = (WheelView) wheelViewRoot
						.findViewById(R.id.wheel_day);
				dayView.setCyclic(true);
				if (birthdayTypeTBtn.isChecked()) {
					dayView.setAdapter(lunarDayAdapter);
				} else {
					dayView.setAdapter(solarDayAdapter);
				}

				if (birthdayArr != null) {
					if (birthdayArr.length == 3) {
						dayView.setCurrentItem(Integer.parseInt(birthdayArr[2]) - 1);
					} else {
						dayView.setCurrentItem(Integer.parseInt(birthdayArr[1]) - 1);
					}
				}

				// Confirm builds both the display text and birthdayStr from the wheels. With the
				// year shown, the last character of the year label is dropped to get the digits
				// back. For example, month item 2 and day item 14 with the year hidden give
				// birthdayStr "3-15".
				Builder birthdaySetDialogBuilder = new Builder(ctx).setView(
						wheelViewRoot).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String birthday = "";

								if (birthdayTypeTBtn.isChecked()) {// 农历
									if (hideYearTBtn.isChecked()) {
										birthday += lunarMonth[monthView
												.getCurrentItem()]
												+ lunarDay[dayView
														.getCurrentItem()];
										birthdayStr = (monthView
												.getCurrentItem() + 1)
												+ "-"
												+ (dayView.getCurrentItem() + 1);
									} else {
										birthday += years[yearView
												.getCurrentItem()]
												+ lunarMonth[monthView
														.getCurrentItem()]
												+ lunarDay[dayView
														.getCurrentItem()];
										birthdayStr = years[yearView
												.getCurrentItem()].substring(
												0,
												years[yearView
														.getCurrentItem()]
														.length() - 1)
												+ "-"
												+ (monthView.getCurrentItem() + 1)
												+ "-"
												+ (dayView.getCurrentItem() + 1);
									}

									birthdayType = 2;
								} else {// 公历
									if (hideYearTBtn.isChecked()) {
										birthday += solarMonth[monthView
												.getCurrentItem()]
												+ solarDay[dayView
														.getCurrentItem()];
										birthdayStr = (monthView
												.getCurrentItem() + 1)
												+ "-"
												+ (dayView.getCurrentItem() + 1);
									} else {
										birthday += years[yearView
												.getCurrentItem()]
												+ solarMonth[monthView
														.getCurrentItem()]
												+ solarDay[dayView
														.getCurrentItem()];
										birthdayStr = years[yearView
												.getCurrentItem()].substring(
												0,
												years[yearView
														.getCurrentItem()]
														.length() - 1)
												+ "-"
												+ (monthView.getCurrentItem() + 1)
												+ "-"
												+ (dayView.getCurrentItem() + 1);
									}

									birthdayType = 1;
								}

								long betweenday;

								// The countdown uses only month and day, since it targets the next
								// anniversary whatever birth year was picked.
								int month = monthView.getCurrentItem();
								int day = dayView.getCurrentItem() + 1;
								GregorianCalendar calendar;
								if (birthdayTypeTBtn.isChecked()) {
									calendar = CalendarUtils
											.sCalendarLundarToSolarCalendar(
													todayYear, month + 1, day);
								} else {
									calendar = new GregorianCalendar();
									calendar.set(todayYear, month, day);
								}

								calendar.set(Calendar.HOUR_OF_DAY, 0);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MILLISECOND, 0);

								// A birthday already past this year is moved to next year. The
								// solar case adds one year. The lunar case converts the picked
								// lunar month and day again for next year.
								if (calendar.getTimeInMillis()
										- todayCalendar.getTimeInMillis() < 0) {
									if (!birthdayTypeTBtn.isChecked()) {
										calendar.add(Calendar.YEAR, 1);
									} else {
										calendar = CalendarUtils
												.sCalendarLundarToSolarCalendar(
														todayYear + 1, month + 1, day);
									}
								}

								betweenday = (calendar.getTimeInMillis() - todayCalendar
										.getTimeInMillis())
										/ (24 * 60 * 60 * 1000);

								// Both working copies take the same value; they only feed the
								// change check in showBackDialog, while save relies on birthdayStr
								// and birthdayType.
								lunarBirthday = birthdayStr;
								solarBirthday = birthdayStr;

								birthdayText.setText(birthday + " "
										+ betweenday
										+ getString(R.string.birthday_suffix));

							}
						}).setNegativeButton(R.string.cancel, null);
				// The toggle listeners are attached after the dialog is shown and act directly on
				// its live wheels.
				birthdaySetDialogBuilder.create().show();

				hideYearTBtn
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									yearView.setVisibility(View.GONE);
								} else {
									yearView.setVisibility(View.VISIBLE);
								}
							}
						});

				birthdayTypeTBtn
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									// Before switching to the lunar lists, a day at item 30 is
									// moved to item 29. Switching back to solar does no clamping.
									if (dayView.getCurrentItem() == 30) {
										dayView.setCurrentItem(29);
									}
									monthView.setAdapter(lunarMonthAdapter);
									dayView.setAdapter(lunarDayAdapter);
								} else {
									monthView.setAdapter(solarMonthAdapter);
									dayView.setAdapter(solarDayAdapter);
								}
							}
						});
			}
		});

		// 返回按钮
		backIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBackDialog();
			}
		});

		// 保存客户按钮
		saveIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name shows an error icon with white message text on the name field and
				// leaves the save button enabled.
				if (nameEdit.length() == 0) {
					Drawable draw = res.getDrawable(R.drawable.error);
					int w = draw.getIntrinsicWidth();
					int h = draw.getIntrinsicHeight();
					draw.setBounds(0, 0, w, h);

					String message = getString(R.string.error_empty_name);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							0xFFFFFFFF);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							message);
					ssbuilder.setSpan(fgcspan, 0, message.length(), 0);

					nameEdit.setError(ssbuilder, draw);
					v.setEnabled(true);
				} else {
					// Edits are applied to a copy of currentCustomer. The loaded name is passed to
					// saveOrUpdate separately, as its third argument.
					CustomerTO newCustomer = new CustomerTO(currentCustomer);
					newCustomer.name = nameEdit.getText().toString();
					newCustomer.firstText = StringUtils.converterToFirstChar(
							newCustomer.name, CharCase.UPPER);
					newCustomer.shortText = StringUtils.converterToShortChar(
							newCustomer.name, CharCase.UPPER);
					newCustomer.company = companyEdit.getText().toString();
					newCustomer.family = familyEdit.getText().toString();
					newCustomer.habit = habitEdit.getText().toString();
					newCustomer.object = objectEdit.getText().toString();
					newCustomer.remark = remarkEdit.getText().toString();

					// Each tag is prefixed with a comma and the leading one is then removed:
					// ["a","b"] becomes ",a,b" and then "a,b". No tags gives "", which stores
					// null.
					String tags = "";

					for (String tag : tagNames) {
						tags = tags + "," + tag;
					}

					if (TextUtils.isEmpty(tags.trim())) {
						newCustomer.tags = null;
					} else if (1 < tags.length()) {
						newCustomer.tags = tags.substring(1);
					}

					String emailName = emailEdit.getText().toString();
					String emailType = emailTypeAutoTV.getText().toString();
					// A non-empty email name requires a type and is saved as "name@type". An empty
					// name clears the email even if a type was typed.
					if (emailName.length() > 0) {
						if (TextUtils.isEmpty(emailType)) {
							toastMessage(R.string.error_email_type);
							return;
						}

						newCustomer.email = emailName + "@" + emailType;
					} else {
						newCustomer.email = "";
					}
					// Only the field for the chosen type keeps birthdayStr, and the other is
					// cleared; any type other than 1 takes the lunar branch.
					newCustomer.defaultBirthdayType = birthdayType;// 记录生日类型
					if (newCustomer.defaultBirthdayType == 1) {// 公历
						newCustomer.solarBirthday = birthdayStr;
						newCustomer.lunarBirthday = "";
					} else {// 农历
						newCustomer.lunarBirthday = birthdayStr;
						newCustomer.solarBirthday = "";
					}

					try {
						long customerId;
						// A new customer has id 0, so its phone records are tagged with the id
						// returned by getCustomerMaxId.
						if (newCustomer.customerId == 0) {
							customerId = customerEditBiz.getCustomerMaxId();
						} else {
							customerId = newCustomer.customerId;
						}

						// Compares the order value of the customer's previous team with that of
						// the selected team. For example, old order 2 and new order 5 give 1, the
						// reverse gives -1, and equal orders give 0. Having no previous team also
						// gives 1.
						TeamVO team = customerEditBiz.findTeamById(adapter.getItem(adapter
								.getSelection()).id);

						TeamVO customerTeam = customerEditBiz
								.findTeamById(newCustomer.teamId);
						if (customerTeam == null) {
							newCustomer.orderChangedStatus = 1;
						} else if (customerTeam.order > team.order) {
							newCustomer.orderChangedStatus = -1;
						} else if (customerTeam.order < team.order) {
							newCustomer.orderChangedStatus = 1;
						} else {
							newCustomer.orderChangedStatus = 0;
						}

						newCustomer.teamId = team.teamId;
						newCustomer.changeMillTime = System
								.currentTimeMillis();

						ArrayList<DirectoryVO> directorys = new ArrayList<DirectoryVO>();
						DirectoryVO directory;
						String num;

						// The first phone number is required; without it save stops with a message
						// before anything is written.
						num = zeroNumEdit.getText().toString();
						if (TextUtils.isEmpty(num)) {
							toastMessage(R.string.no_number);
							return;
						}

						if (!StringUtils.isEmpty(num)) {
							directory = new DirectoryVO();
							directory.customerId = customerId;
							directory.num = num;
							directorys.add(directory);
						}

						num = oneNumEdit.getText().toString();
						if (!StringUtils.isEmpty(num)) {
							directory = new DirectoryVO();
							directory.customerId = customerId;
							directory.num = num;
							directorys.add(directory);
						}

						num = twoNumEdit.getText().toString();
						if (!StringUtils.isEmpty(num)) {
							directory = new DirectoryVO();
							directory.customerId = customerId;
							directory.num = num;
							directorys.add(directory);
						}

						num = threeNumEdit.getText().toString();
						if (!StringUtils.isEmpty(num)) {
							directory = new DirectoryVO();
							directory.customerId = customerId;
							directory.num = num;
							directorys.add(directory);
						}

						num = fourNumEdit.getText().toString();
						if (!StringUtils.isEmpty(num)) {
							directory = new DirectoryVO();
							directory.customerId = customerId;
							directory.num = num;
							directorys.add(directory);
						}

						String userName;
						// Every collected number goes through checkNum, and save stops at the
						// first one that returns a name. The message puts that name in {0} and the
						// number in {1}.
						for (DirectoryVO vo : directorys) {
							userName = customerEditBiz.checkNum(vo.customerId,
									vo.num);
							if (!TextUtils.isEmpty(userName)) {
								toastMessage(getString(
										R.string.message_num_exists)
										.replace("{0}", userName)
										.replace("{1}", vo.num));
								return;
							}
						}

						// The email type is checked and stored only when an email name was
						// entered.
						if (emailName.length() > 0) {
							customerEditBiz.checkAndSaveEmailType(emailType);
						}

						// After a successful write, the button is disabled so it cannot be tapped
						// again; onRestart re-enables it. The result is set and the home screen is
						// flagged for refresh before finishing.
						customerEditBiz.saveOrUpdate(newCustomer, directorys,
								currentCustomer.name);
						v.setEnabled(false);
						setResult(RESULT_OK);
						Global.setRefreshHomeActivity(true);
						finish();

					} catch (Exception e) {
						NLog.e(e);
						reportException(e);
						toastMessage(R.string.error_add_failure);
					}
				}
			}
		});

		// 电话号码删除按钮0
		zeroNumIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting row zero shifts rows one to four up by one and clears row four. For
				// example, A, B, C become B, C and an empty row, and the text watchers then hide
				// the rows left empty.
				zeroNumEdit.setText(oneNumEdit.getText());
				oneNumEdit.setText(twoNumEdit.getText());
				twoNumEdit.setText(threeNumEdit.getText());
				threeNumEdit.setText(fourNumEdit.getText());
				fourNumEdit.setText("");
			}
		});
		// 电话号码删除按钮1
		oneNumIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oneNumEdit.setText(twoNumEdit.getText());
				twoNumEdit.setText(threeNumEdit.getText());
				threeNumEdit.setText(fourNumEdit.getText());
				fourNumEdit.setText("");

			}
		});
		// 电话号码删除按钮2
		twoNumIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				twoNumEdit.setText(threeNumEdit.getText());
				threeNumEdit.setText(fourNumEdit.getText());
				fourNumEdit.setText("");
			}
		});
		// 电话号码删除按钮3
		threeNumIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				threeNumEdit.setText(fourNumEdit.getText());
				fourNumEdit.setText("");
			}
		});
		// 电话号码删除按钮4
		fourNumIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fourNumEdit.setText("");
				// Row four has nothing below it to shift, so only its text is cleared and its
				// button hidden.
				fourNumIBtn.setVisibility(View.INVISIBLE);
			}
		});

		// 电话号码输入框0
		zeroNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// When this row gets text and the next row is hidden, this row's delete button and
				// the next row appear. When it empties, the button becomes invisible (keeping its
				// space) and the next row is hidden.
				if (oneNumLinear.getVisibility() == View.GONE
						&& s.length() > 0) {
					zeroNumIBtn.setVisibility(View.VISIBLE);
					oneNumLinear.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					zeroNumIBtn.setVisibility(View.INVISIBLE);
					oneNumLinear.setVisibility(View.GONE);
				}
			}
		});

		// 电话号码输入框1
		oneNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (twoNumLinear.getVisibility() == View.GONE
						&& s.length() > 0) {
					oneNumIBtn.setVisibility(View.VISIBLE);
					twoNumLinear.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					oneNumIBtn.setVisibility(View.INVISIBLE);
					twoNumLinear.setVisibility(View.GONE);
				}
			}
		});
		// 电话号码输入框2
		twoNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (threeNumLinear.getVisibility() == View.GONE
						&& s.length() > 0) {
					twoNumIBtn.setVisibility(View.VISIBLE);
					threeNumLinear.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					twoNumIBtn.setVisibility(View.INVISIBLE);
					threeNumLinear.setVisibility(View.GONE);
				}
			}
		});
		// 电话号码输入框3
		threeNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (fourNumLinear.getVisibility() == View.GONE
						&& s.length() > 0) {
					threeNumIBtn.setVisibility(View.VISIBLE);
					fourNumLinear.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					threeNumIBtn.setVisibility(View.INVISIBLE);
					fourNumLinear.setVisibility(View.GONE);
				}
			}
		});
		// 电话号码输入框4
		fourNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Row four has no row after it, so its watcher only toggles its own delete button.
				if (s.length() > 0) {
					fourNumIBtn.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					fourNumIBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 添加标签按钮
		addTagBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// morePop is normally built at the end of initViewAndData, so this branch only
				// builds it without showing it. Otherwise the popup is refreshed before showing:
				// chosen tags come from tagNames, and available tags are all stored names minus
				// the chosen ones.
				if (morePop == null) {
					createTagWin();
				} else {
					try {
						// A clone is used so that moves made in the popup do not touch tagNames
						// until confirm assigns the result.
						ArrayList<String> exitsTags = (ArrayList<String>) tagNames
								.clone();

						choicedAdapter.setData(exitsTags);
						choicedAdapter.notifyDataSetChanged();
						if (choicedAdapter.getCount() == 0) {
							choicedTagLinear.setVisibility(View.GONE);
						} else {
							choicedTagLinear.setVisibility(View.VISIBLE);
						}

						allTagNames = customerEditBiz.getAllTagNames();
						allTagNames.removeAll(exitsTags);

						tagAdapter.setData(allTagNames);
						tagAdapter.notifyDataSetChanged();

						if (tagAdapter.getCount() == 0) {
							allTagsGrid.setVisibility(View.GONE);
							emptyTV.setVisibility(View.VISIBLE);
						} else {
							allTagsGrid.setVisibility(View.VISIBLE);
							emptyTV.setVisibility(View.GONE);
						}

						morePop.showAtLocation(CustomerEditActivity.this
								.getWindow().getDecorView(), Gravity.CENTER,
								0, 0);
					} catch (SQLException e) {
						reportException(e);
					}
				}
			}
		});

	}

	/**
	 * Asks for confirmation before leaving when the birthday or the tags changed, with the
	 * birthday message taking priority; confirming leaves without saving. In add mode the
	 * originals are "", so any confirmed birthday triggers the prompt. Tag lists are compared in
	 * order, so ["a","b"] and ["b","a"] count as changed.
	 */
	private void showBackDialog() {
		Builder builder = new Builder(this);
		boolean gotoSave = false;

		/**
		 * 生日是否被修改
		 */
		if ((originalLunarBirthday != null && !originalLunarBirthday
				.equals(lunarBirthday))
				|| (originalSolarBirthday != null && !originalSolarBirthday
						.equals(solarBirthday))) {
			gotoSave = true;

			builder.setMessage(R.string.birthday_changed);
		} else {// 标签是否被修改
			if (originalTagNames != null && !originalTagNames.equals(tagNames)) {
				gotoSave = true;

				builder.setMessage(R.string.tag_changed);
			}
		}

		if (gotoSave) {
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} else {
			finish();
		}
	}

	/**
	 * Declared here but set to "" when the object is built, so they are non-null before
	 * initViewAndData overwrites them in edit mode.
	 */
	private String originalLunarBirthday = "";
	private String originalSolarBirthday = "";

	@Override
	protected void refreshData() {
	}

	/**
	 * Re-enables save, which is disabled after a successful save.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		saveIBtn.setEnabled(true);

	}

	// 标签添加窗口分配
	private void createTagWin() {
		// Builds the full-screen tag picker with a chosen-tags grid and an all-tags grid; tapping
		// a tag moves it to the other grid. Confirm makes the chosen list the new tagNames. The
		// add button saves a new stored tag and lists it as available.
		View moreRoot = inflater.inflate(R.layout.tag, null);
		morePop = new PopupWindow(moreRoot, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		morePop.setOutsideTouchable(false);
		morePop.setFocusable(true);

		choicedTagLinear = (LinearLayout) moreRoot
				.findViewById(R.id.linear_choiced_tag);
		choicedGrid = (GridView) moreRoot.findViewById(R.id.grid_choiced_tags);
		allTagLinear = (LinearLayout) moreRoot.findViewById(R.id.linear_all_tag);
		allTagsGrid = (GridView) moreRoot.findViewById(R.id.grid_tags);
		emptyTV = (TextView) moreRoot.findViewById(R.id.tv_empty);
		tagEdit = (EditText) moreRoot.findViewById(R.id.edit_tag_name);
		ImageButton addIBtn = (ImageButton) moreRoot
				.findViewById(R.id.ibtn_add_tag);
		Button confrimBtn = (Button) moreRoot.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) moreRoot.findViewById(R.id.btn_cancel);

		allTagNames = new ArrayList<String>();

		tagAdapter = new TagNamesAdapter(ctx, R.layout.tag_name_item,
				allTagNames);
		allTagsGrid.setAdapter(tagAdapter);

		ArrayList<String> choicedTagNames = new ArrayList<String>();
		choicedAdapter = new ChoicedTagsNamesAdapter(ctx,
				R.layout.tag_name_item, choicedTagNames);
		choicedGrid.setAdapter(choicedAdapter);

		if (choicedAdapter.getCount() == 0) {
			choicedTagLinear.setVisibility(View.GONE);
		} else {
			choicedTagLinear.setVisibility(View.VISIBLE);
		}

		confrimBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// tagNames now refers to the adapter's chosen list, and namesAdapter is pointed at
				// it. The tag grid layout drawn by initCustomerTag is not redrawn here.
				tagNames = choicedAdapter.getChoiced();

				namesAdapter.setData(tagNames);
				namesAdapter.notifyDataSetChanged();

				morePop.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				morePop.dismiss();
			}
		});

		allTagsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Moves the tapped tag from the available list to the chosen list, revealing the
				// chosen section if it was hidden.
				String tag = (String) tagAdapter.getItem(position);
				tagAdapter.remove(tag);

				if (choicedTagLinear.getVisibility() == View.GONE) {
					choicedTagLinear.setVisibility(View.VISIBLE);
				}

				choicedAdapter.add(tag);
			}
		});

		choicedGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reverse move. The chosen section hides once it is empty, and the available
				// grid is shown because it now holds at least this tag.
				String tag = (String) choicedAdapter.getItem(position);
				choicedAdapter.remove(tag);

				if (choicedAdapter.getCount() == 0) {
					choicedTagLinear.setVisibility(View.GONE);
				}
				tagAdapter.add(tag);
				allTagsGrid.setVisibility(View.VISIBLE);
				emptyTV.setVisibility(View.GONE);
			}
		});

		addIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text is checked against all stored names, so an existing name is
				// rejected with a message. A new name is stored and added to the available list,
				// not to the chosen one.
				String tagName = tagEdit.getText().toString();
				int length = tagName.length();
				try {
					if (length > 0) {

						allTagNames = customerEditBiz.getAllTagNames();

						if (allTagNames.contains(tagName)) {

							toastMessage(R.string.error_duplicate_tag);

						} else {

							customerEditBiz.addTag(tagName);
							tagAdapter.add(tagName);
							tagAdapter.notifyDataSetChanged();

							tagEdit.setText("");

							Global.setRefreshHomeActivity(true);
						}
						if (tagAdapter.getCount() != 0) {
							allTagsGrid.setVisibility(View.VISIBLE);
							emptyTV.setVisibility(View.GONE);
						}
					}
				} catch (SQLException e) {
					reportException(e);
				}
			}
		});

	}

	/**
	 * The system back key goes through the same change check as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		showBackDialog();
	}
}
