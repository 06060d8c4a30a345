/*
 * Lets the user set up three reminders for one customer: birthday, a chosen date, and an
 * ebbinghaus reminder. Each reminder has a ThreeSwitch whose status is -1 (remindType 1, stored
 * with a contact number), 1 (remindType 2) or 0 (off). At start the customer's stored timer tasks
 * are sorted by their repeat code into three fields, and refreshData pushes them into the switches
 * and text fields. On save a contact number is resolved first, asking the user when several exist
 * and any switch is at -1. saveCare then writes or deletes each task through CareBiz and registers
 * two repeating broadcast alarms, at 9:00 and 12:00. The chosen birthday year and date are kept in
 * int fields that saveCare reads, and a year of 0 stops that reminder from being saved.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.CareBiz;
import com.nordenia.superseller.utils.AlarmUtil;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.view.ThreeSwitch;
import com.nordenia.superseller.view.ThreeSwitch.OnFocusListener;
import com.nordenia.superseller.view.calendar.CalendarDialog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class CareActivity extends BaseActivity {

	/**
	 * Request code for the customer editor; onActivityResult matches on it to reload the customer.
	 */
	private static final int REQUEST_CUSTOMER = 1;

	private CareBiz careBiz;

	private ImageButton backIBtn;

	private ImageButton saveIBtn;

	/**
	 * Contact number picked during save; it is copied into every task whose switch is at -1.
	 */
	private String relativeNum;

	// 客户
	private CustomerVO currentCustomer;

	// 生日任务
	private TimerTaskVO birthdayTimerTask;

	// 日期任务
	private TimerTaskVO dayTimerTask;

	// 艾宾浩斯任务
	private TimerTaskVO ebbinghausTimerTask;

	// 生日提醒
	private ThreeSwitch birthdaySwtich;

	// 生日提醒内容
	private LinearLayout birthdayLinear;

	// 设置生日内容
	private TextView setBirthdayTV;

	// 生日提醒内容
	private EditText birthdayContentEdit;

	/**
	 * Tip under the birthday switch; its text depends on whether the switch was turned on at -1 or
	 * 1.
	 */
	private TextView birthdayTipsTV;

	// 日期提醒
	private ThreeSwitch daySwtich;

	// 日期提醒内容
	private LinearLayout dayLinear;

	// 设置日期内容
	private TextView setDayTV;

	// 日期提醒内容
	private EditText dayContentEdit;

	/**
	 * Tip under the date switch, chosen the same way as the birthday tip.
	 */
	private TextView dayTipsTV;

	// 三阶开关辅助
	private ImageView switchRoot;

	// 三阶开关辅助窗口
	private PopupWindow switchPop;

	// 艾宾浩斯提醒
	private ThreeSwitch ebbinghausSwtich;

	// 艾宾浩斯提醒内容
	private LinearLayout ebbinghausLinear;

	// 艾宾浩斯提醒内容
	private EditText ebbinghausContentEdit;

	/**
	 * Tip under the ebbinghaus switch, chosen the same way as the birthday tip.
	 */
	private TextView ebbinghausTipsTV;

	// 生日开关
	private boolean hasBirthday;

	/**
	 * Year of the birthday's next occurrence as computed by setBirthdayTV, or 0 when the customer
	 * has no birthday; saveCare treats 0 as "date not set".
	 */
	private int birthdayYear;

	/**
	 * Selected date for the date reminder; 0 makes saveCare reject that reminder.
	 */
	private int dayYear;

	/**
	 * Month held 1-based (1 to 12); it is turned back to 0-based wherever a Calendar or
	 * TimerTaskVO needs it.
	 */
	private int dayMonth;

	/**
	 * Day of month of the selected date.
	 */
	private int dayDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {

		this.setContentView(R.layout.care);
		careBiz = new CareBiz(ctx);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		saveIBtn = (ImageButton) findViewById(R.id.ibtn_save);

		birthdaySwtich = (ThreeSwitch) findViewById(R.id.switch_birthday);
		birthdayLinear = (LinearLayout) findViewById(R.id.linear_birthday_care);
		setBirthdayTV = (TextView) findViewById(R.id.tv_set_birthday);
		setBirthdayTV.setText(R.string.not_set);
		birthdayContentEdit = (EditText) this.findViewById(R.id.edit_birthday_care_content);
		birthdayTipsTV = (TextView) this.findViewById(R.id.tv_birthday_tips);

		daySwtich = (ThreeSwitch) findViewById(R.id.switch_day);
		dayLinear = (LinearLayout) findViewById(R.id.linear_day_care);
		setDayTV = (TextView) findViewById(R.id.tv_set_day);
		setDayTV.setText(R.string.not_set);
		dayContentEdit = (EditText) this.findViewById(R.id.edit_day_care_content);
		dayTipsTV = (TextView) this.findViewById(R.id.tv_day_tips);

		ebbinghausSwtich = (ThreeSwitch) findViewById(R.id.switch_ebbinghaus);
		ebbinghausLinear = (LinearLayout) findViewById(R.id.linear_ebbinghaus_care);
		ebbinghausContentEdit = (EditText) this.findViewById(R.id.edit_ebbinghaus_care_content);
		ebbinghausTipsTV = (TextView) this.findViewById(R.id.tv_ebbinghaus_tips);

		switchRoot = (ImageView) inflater.inflate(R.layout.three_switch_popup, null);
		// One popup shared by all three switches; whichever switch gains focus anchors it, and
		// switchRoot's image shows that switch's current status.
		switchPop = new PopupWindow(switchRoot, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		currentCustomer = (CustomerVO) getIntent().getSerializableExtra("customer");
		try {

			// Requires the launching intent to carry a "customer" serializable.
			List<TimerTaskVO> timeTasks = careBiz.findTimerTaskByCustomer(currentCustomer.customerId);
			// Tasks are routed by repeat code (1 date, 2 birthday, 3 ebbinghaus). If two tasks
			// share a code, the later one in the list wins, and unknown codes are ignored.
			if (timeTasks != null && timeTasks.size() > 0) {
				for (TimerTaskVO timerTask : timeTasks) {
					switch (timerTask.repeat) {
					// 1, 日期提醒 2, 生日提醒 3, 艾宾浩斯提醒
					case 1:
						dayTimerTask = timerTask;
						break;
					case 2:
						birthdayTimerTask = timerTask;
						break;
					case 3:
						ebbinghausTimerTask = timerTask;
						break;
					}
				}
			}
		} catch (SQLException e) {
			// A failed query leaves all three task fields null, so refreshData shows every
			// reminder as new.
			NLog.e(e);
			reportException(e);
		}
	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Nothing is saved when the contact query returns null or throws; the activity stays open.
		saveIBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					List<DirectoryVO> contacts = careBiz.findDirectorysByCustomer(currentCustomer.customerId);
					if (contacts != null) {

						boolean isShowDialog = false;

						// A -1 status on any switch means a number is needed, which decides
						// whether the picker dialog or the no-contact refusal applies.
						if (birthdaySwtich.getStatus() == -1 || daySwtich.getStatus() == -1
								|| ebbinghausSwtich.getStatus() == -1) {
							isShowDialog = true;
						}

						// With several contacts and an SMS reminder, saving happens inside the
						// choice callback once a number is picked. With no contact, an SMS
						// reminder is refused. Otherwise the last branch saves without a number.
						if (contacts.size() > 1 && isShowDialog) {
							// Numbers are listed in the order returned by the query, so the index
							// `which` from the dialog maps straight back to nums.
							final DirectoryVO[] directorys = contacts.toArray(new DirectoryVO[contacts.size()]);
							final String[] nums = new String[directorys.length];
							for (int i = 0, size = directorys.length; i < size; i++) {
								nums[i] = directorys[i].num;
							}

							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
							String title = getString(R.string.choose_receive_num);
							dialogBuilder.setTitle(title.replace("{0}", currentCustomer.name));
							// Not cancelable, so leaving the dialog takes a selection. If saveCare
							// then fails validation, the dialog is dismissed but the activity
							// stays, with relativeNum already set for the next try.
							dialogBuilder.setCancelable(false);
							dialogBuilder.setSingleChoiceItems(nums, -1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									relativeNum = nums[which];
									if (saveCare()) {
										setResult(RESULT_OK);
										finish();
									}
									dialog.dismiss();
								}
							});
							dialogBuilder.create().show();
						} else if (contacts.size() == 1) {
							Iterator<DirectoryVO> iter = contacts.iterator();
							if (iter.hasNext()) {
								DirectoryVO directory = iter.next();
								relativeNum = directory.num;
							}
							if (saveCare()) {
								setResult(RESULT_OK);
								finish();
							}
						} else if (contacts.isEmpty() && isShowDialog) {
							// An SMS reminder has no number to go to.
							toastMessage(R.string.message_no_contact);
						} else {
							// Reached with several contacts and no -1 switch, or with no contacts
							// and no -1 switch; relativeNum keeps whatever value it had.
							if (saveCare()) {
								setResult(RESULT_OK);
								finish();
							}
						}
					}
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}
			}
		});

		birthdaySwtich.setOnFocuslistener(new OnFocusListener() {

			@Override
			public void onfocus(boolean focus) {

				if (focus) {
					// showAsDropDown measures from the anchor's bottom edge. An offset of -2h-6
					// puts the popup's top edge one switch height plus 6 px above the switch's
					// top, so with h = 40 the offset is -86.
					switchPop.showAsDropDown(birthdaySwtich, 0, -birthdaySwtich.getHeight() * 2 - 6);
				} else {
					switchPop.dismiss();
				}
			}
		});

		birthdaySwtich.setOnTurnOnOrOffListener(new ThreeSwitch.OnTurnOnOrOffListener() {

			@Override
			public void onTurnOnOrOff(boolean on, int status) {

				if (on) {

					if (status == -1) {
						birthdayTipsTV.setText(R.string.message_birthday_care_sms);
					} else {
						birthdayTipsTV.setText(R.string.message_birthday_care_remind);
					}
					birthdayLinear.setVisibility(View.VISIBLE);
				} else {

					birthdayLinear.setVisibility(View.GONE);
				}
			}
		});

		birthdaySwtich.setOnStatusChangedListener(new ThreeSwitch.OnStatusChangedListener() {

			@Override
			public void onStatusChanged(int status) {

				// Updates the image only while the popup is visible, so status changes with the
				// popup hidden leave the image unchanged until the next one.
				if (switchPop.isShowing()) {
					switch (status) {
					case 0:
						switchRoot.setImageResource(R.drawable.care_off_pressed);
						break;
					case 1:
						switchRoot.setImageResource(R.drawable.care_right);
						break;
					case -1:
						switchRoot.setImageResource(R.drawable.care_left);
						break;
					}
				}
			}
		});

		setBirthdayTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the customer editor for this customer; the result is picked up in
				// onActivityResult, which reloads the customer and recomputes birthdayYear.
				if (!hasBirthday) {
					Intent intent = new Intent("com.nordenia.superseller.CUSTOMER.EDIT");
					intent.putExtra("customer_id", currentCustomer.customerId);
					startActivityForResult(intent, REQUEST_CUSTOMER);
				}
			}
		});

		daySwtich.setOnFocuslistener(new OnFocusListener() {

			@Override
			public void onfocus(boolean focus) {

				if (focus) {
					switchPop.showAsDropDown(daySwtich, 0, -daySwtich.getHeight() * 2 - 6);
				} else {
					switchPop.dismiss();
				}
			}
		});

		daySwtich.setOnTurnOnOrOffListener(new ThreeSwitch.OnTurnOnOrOffListener() {

			@Override
			public void onTurnOnOrOff(boolean on, int status) {

				if (on) {
					if (status == -1) {
						dayTipsTV.setText(R.string.message_day_care_sms);
					} else {
						dayTipsTV.setText(R.string.message_day_care_remind);
					}
					dayLinear.setVisibility(View.VISIBLE);
				} else {
					dayLinear.setVisibility(View.GONE);
				}
			}
		});

		daySwtich.setOnStatusChangedListener(new ThreeSwitch.OnStatusChangedListener() {

			@Override
			public void onStatusChanged(int status) {

				if (switchPop.isShowing()) {
					switch (status) {
					case 0:
						switchRoot.setImageResource(R.drawable.care_off_pressed);
						break;
					case 1:
						switchRoot.setImageResource(R.drawable.care_right);
						break;
					case -1:
						switchRoot.setImageResource(R.drawable.care_left);
						break;
					}
				}
			}
		});

		setDayTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// dayMonth is 1-based, so it is converted to the 0-based month the dialog's
				// callback also returns.
				new CalendarDialog().getCalendarDialog(CareActivity.this, false, false, dayYear + 1, dayYear, dayYear,
						dayMonth - 1, dayDay, new CalendarDialog.OnSelectDateListener() {

							@Override
							public void onSelectDate(long dateTime, int year, int month, int date, boolean isLunarCalendar) {

								dayYear = year;
								// The callback month is 0-based, so it is stored +1. For example
								// month 2, date 7 is shown as "03" and "07" after zero padding.
								dayMonth = month + 1;
								dayDay = date;

								setDayTV.setText(dayYear + "-" + (dayMonth < 10 ? ("0" + dayMonth) : dayMonth) + "-" + (dayDay < 10 ? ("0" + dayDay) : dayDay));
							}
						}).show();
			}
		});

		ebbinghausSwtich.setOnFocuslistener(new OnFocusListener() {

			@Override
			public void onfocus(boolean focus) {

				if (focus) {
					switchPop.showAsDropDown(ebbinghausSwtich, 0, -ebbinghausSwtich.getHeight() * 2 - 6);
				} else {
					switchPop.dismiss();
				}
			}
		});

		ebbinghausSwtich.setOnTurnOnOrOffListener(new ThreeSwitch.OnTurnOnOrOffListener() {

			@Override
			public void onTurnOnOrOff(boolean on, int status) {

				if (on) {
					if (status == -1) {
						ebbinghausTipsTV.setText(R.string.message_ebbinghaus_care_sms);
					} else {
						ebbinghausTipsTV.setText(R.string.message_ebbinghaus_care_remind);
					}
					ebbinghausLinear.setVisibility(View.VISIBLE);
				} else {
					ebbinghausLinear.setVisibility(View.GONE);
				}
			}
		});

		ebbinghausSwtich.setOnStatusChangedListener(new ThreeSwitch.OnStatusChangedListener() {

			@Override
			public void onStatusChanged(int status) {

				if (switchPop.isShowing()) {
					switch (status) {
					case 0:
						switchRoot.setImageResource(R.drawable.care_off_pressed);
						break;
					case 1:
						switchRoot.setImageResource(R.drawable.care_right);
						break;
					case -1:
						switchRoot.setImageResource(R.drawable.care_left);
						break;
					}
				}
			}
		});

		// Called after every listener is attached, so the switch status taken from stored tasks is
		// set with the listeners already in place.
		refreshData();
	}

	@Override
	protected void refreshData() {

		// 显示生日内容
		if (birthdayTimerTask != null) {
			// 1,手机提醒 2,程序提醒

			if (birthdayTimerTask.remindType == 2) {
				// Stored remindType 2 maps to status 1; any other remindType, including 1, maps to
				// -1, which is the reverse of the mapping in saveCare.
				birthdaySwtich.setStatus(1);
			} else {
				birthdaySwtich.setStatus(-1);
			}

			// Called in both branches because birthdayYear comes from the customer record, not
			// from the task; without it saveCare would see year 0.
			setBirthdayTV();
			birthdayContentEdit.setText(birthdayTimerTask.content);
		} else {

			setBirthdayTV();
		}

		// 显示日期内容
		if (dayTimerTask != null) {
			// 1,手机提醒 2,程序提醒
			if (dayTimerTask.remindType == 2) {
				daySwtich.setStatus(1);
			} else {
				daySwtich.setStatus(-1);
			}

			setDayTV(dayTimerTask);
			dayContentEdit.setText(dayTimerTask.content);
		} else {

			// With no stored task the date defaults to tomorrow, so dayYear is non-zero and the
			// date reminder can be saved without opening the calendar.
			setDayTV(null);
		}

		// 显示艾宾浩斯内容
		if (ebbinghausTimerTask != null) {
			// 1,手机提醒 2,程序提醒
			if (ebbinghausTimerTask.remindType == 2) {
				ebbinghausSwtich.setStatus(1);
			} else {
				// The ebbinghaus switch has no date to show, since saveCare always schedules it
				// from tomorrow.
				ebbinghausSwtich.setStatus(-1);
			}
			ebbinghausContentEdit.setText(ebbinghausTimerTask.content);
		}
	}

	/**
	 * Returns false when the birthday or date reminder is on but has no date. That only changes
	 * the return value: the other reminders are still saved or deleted and both alarms are still
	 * registered. SQL failures are logged and do not affect the result.
	 */
	private boolean saveCare() {

		boolean result = true;

		// Taken once and reused. The ebbinghaus step advances it by one day, and the alarm steps
		// read its hour afterwards.
		final GregorianCalendar currentCalendar = new GregorianCalendar();

		int birthdaySwichStatus = birthdaySwtich.getStatus();
		if (birthdaySwichStatus != 0) {

			if (birthdayYear == 0) {
				String message = getString(R.string.error_date);

				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
				ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
				// The span makes the error text black; setError shows it on the birthday label.
				setBirthdayTV.setError(ssbuilder);
				result = false;
			} else {

				if (birthdayTimerTask == null) {
					birthdayTimerTask = new TimerTaskVO();
				}
				birthdayTimerTask.customerId = currentCustomer.customerId;
				// timerTaskType 2 is written on all three task kinds and matches the
				// timer_task_type extra in both broadcast intents.
				birthdayTimerTask.timerTaskType = 2;
				// 1, 日期提醒 2, 生日提醒 3, 艾宾浩斯提醒
				birthdayTimerTask.repeat = 2;
				birthdayTimerTask.content = birthdayContentEdit.getText().toString();
				// 提醒类型 1,手机提醒 2,程序提醒
				if (birthdaySwichStatus == -1) {
					birthdayTimerTask.remindType = 1;
					birthdayTimerTask.num = relativeNum;
					// The SMS variant is stored at 12:00 and the other at 9:00, matching the two
					// alarm times registered at the end of this method.
					birthdayTimerTask.hour = 12;
					birthdayTimerTask.minute = 0;
				} else if (birthdaySwichStatus == 1) {
					birthdayTimerTask.remindType = 2;
					birthdayTimerTask.hour = 9;
					birthdayTimerTask.minute = 0;
				}

				GregorianCalendar birthdayCalendar = new GregorianCalendar();
				birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
				birthdayCalendar.set(Calendar.MINUTE, 0);
				birthdayCalendar.set(Calendar.SECOND, 0);
				birthdayCalendar.set(Calendar.MILLISECOND, 0);
				String[] dateArr;
				// The birthday string is "M-D" or "Y-M-D", taken from the solar field when
				// defaultBirthdayType is 1 and from the lunar field otherwise.
				if (currentCustomer.defaultBirthdayType == 1) {
					dateArr = currentCustomer.solarBirthday.split("-");
				} else {
					dateArr = currentCustomer.lunarBirthday.split("-");
				}

				long curretTime = currentCalendar.getTimeInMillis();
				int todayYear = Global.getTodayCalendar().get(Calendar.YEAR);
				String[] lunarMonthes = res.getStringArray(R.array.lunar_month);
				String[] lunarDays = res.getStringArray(R.array.lunar_day);
				int month, day;
				// 设置显示生日内容
				if (dateArr.length == 2) {

					// Parsing repeats setBirthdayTV so the label is refreshed. For parts
					// {"05","20"}, month is 4 (0-based) and day is 20; the lunar label then uses
					// lunarMonthes[4] and lunarDays[19].
					month = Integer.parseInt(dateArr[0]) - 1;
					day = Integer.parseInt(dateArr[1]);
					if (currentCustomer.defaultBirthdayType == 1) {
						setBirthdayTV.setText(dateArr[0] + "月" + dateArr[1] + "日");
					} else {
						setBirthdayTV.setText(lunarMonthes[month] + lunarDays[day - 1]);
					}
				} else {
					month = Integer.parseInt(dateArr[1]) - 1;
					day = Integer.parseInt(dateArr[2]);
					if (currentCustomer.defaultBirthdayType == 1) {
						setBirthdayTV.setText(dateArr[0] + "年" + dateArr[1] + "月" + dateArr[2] + "日");
					} else {
						setBirthdayTV.setText(dateArr[0] + "年" + lunarMonthes[month] + lunarDays[day - 1]);
					}
				}

				if (currentCustomer.defaultBirthdayType == 1) {

					// The calendar's time was zeroed above, so this is midnight of the birthday in
					// the current year.
					birthdayCalendar.set(todayYear, month, day);
					// 1：阳历，2：阴历
					birthdayTimerTask.dateType = 1;
				} else {
					// The converter takes a 1-based lunar month, hence month + 1, and returns the
					// matching solar calendar for that lunar year.
					birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear, month + 1, day);
					// 1：阳历，2：阴历
					birthdayTimerTask.dateType = 2;
				}

				// Midnight of a birthday that falls today is already earlier than now, so today
				// also counts as passed and moves to next year. Lunar birthdays are converted
				// again for next year instead of adding a year, because their solar date changes.
				if (birthdayCalendar.getTimeInMillis() - curretTime < 0) {
					// 1：阳历，2：阴历
					if (currentCustomer.defaultBirthdayType == 1) {
						birthdayCalendar.add(Calendar.YEAR, 1);
					} else {
						birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear + 1, month + 1, day);
					}
				}

				if (currentCustomer.defaultBirthdayType == 2) {
					birthdayTimerTask.dateType = 2;
				} else {
					birthdayTimerTask.dateType = 1;
				}

				// Stores the next solar occurrence, with a 0-based month from Calendar.MONTH, even
				// for lunar birthdays; dateType keeps the original calendar system.
				birthdayTimerTask.year = birthdayCalendar.get(Calendar.YEAR);
				birthdayTimerTask.month = birthdayCalendar.get(Calendar.MONTH);
				birthdayTimerTask.date = birthdayCalendar.get(Calendar.DATE);

				try {
					careBiz.saveOrUpdateTimerTask(birthdayTimerTask);
				} catch (SQLException e) {
					e.printStackTrace();
					NLog.e(e);
				}
			}

		} else {

			try {
				// Switch at 0 removes the customer's birthday task from storage, so turning a
				// reminder off and saving deletes it.
				careBiz.delBirthdayTaskByCustomer(currentCustomer);
			} catch (SQLException e) {
				e.printStackTrace();
				NLog.e(e);
			}
		}

		int daySwichStatus = daySwtich.getStatus();
		if (daySwichStatus != 0) {

			if ( dayYear == 0 ) {
				String message = getString(R.string.error_date);

				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
				ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
				setDayTV.setError(ssbuilder);
				result = false;
			} else {
				if (dayTimerTask == null) {
					dayTimerTask = new TimerTaskVO();
				}

				dayTimerTask.content = dayContentEdit.getText().toString();
				dayTimerTask.customerId = currentCustomer.customerId;
				dayTimerTask.timerTaskType = 2;
				// repeat 1 marks the date reminder, the same code initViewAndData uses to route
				// loaded tasks.
				dayTimerTask.repeat = 1;
				if (daySwichStatus == -1) {
					dayTimerTask.remindType = 1;
					dayTimerTask.num = relativeNum;
					dayTimerTask.hour = 12;
					dayTimerTask.minute = 0;
				} else if (daySwichStatus == 1) {
					dayTimerTask.remindType = 2;
					dayTimerTask.hour = 9;
					dayTimerTask.minute = 0;
				}

				dayTimerTask.year = dayYear;
				// dayMonth is 1-based; the task stores a 0-based month, the form setDayTV passes
				// back to Calendar.set.
				dayTimerTask.month = dayMonth - 1;
				dayTimerTask.date = dayDay;
				dayTimerTask.dateType = 1;

				try {
					careBiz.saveOrUpdateTimerTask(dayTimerTask);
				} catch (SQLException e) {
					e.printStackTrace();
					NLog.e(e);
				}
			}
		} else {

			try {
				careBiz.delDayTaskByCustomer(currentCustomer);
			} catch (SQLException e) {
				e.printStackTrace();
				NLog.e(e);
			}
		}

		int ebbinghausStatus = ebbinghausSwtich.getStatus();
		// 1, 日期提醒 2, 生日提醒 3, 艾宾浩斯提醒
		if (ebbinghausStatus != 0) {

			if (ebbinghausTimerTask == null) {
				ebbinghausTimerTask = new TimerTaskVO();
			}

			ebbinghausTimerTask.content = ebbinghausContentEdit.getText().toString();
			ebbinghausTimerTask.customerId = currentCustomer.customerId;
			ebbinghausTimerTask.timerTaskType = 2;
			ebbinghausTimerTask.repeat = 3;
			// The ebbinghaus task has no user date: it gets interval 1 and a start of tomorrow.
			ebbinghausTimerTask.interval = 1;
			if (ebbinghausStatus == -1) {
				ebbinghausTimerTask.num = relativeNum;
				ebbinghausTimerTask.remindType = 1;
				ebbinghausTimerTask.hour = 12;
				ebbinghausTimerTask.minute = 0;
			} else if (ebbinghausStatus == 1) {
				ebbinghausTimerTask.remindType = 2;
				ebbinghausTimerTask.hour = 9;
				ebbinghausTimerTask.minute = 0;
			}

			// Mutates the shared calendar by one day. Only the hour is read from it afterwards,
			// which the day shift leaves as is.
			currentCalendar.add(Calendar.DATE, 1);
			ebbinghausTimerTask.year = currentCalendar.get(Calendar.YEAR);
			ebbinghausTimerTask.month = currentCalendar.get(Calendar.MONTH);
			ebbinghausTimerTask.date = currentCalendar.get(Calendar.DATE);
			ebbinghausTimerTask.dateType = 1;

			try {
				careBiz.saveOrUpdateTimerTask(ebbinghausTimerTask);
			} catch (SQLException e) {
				e.printStackTrace();
				NLog.e(e);
			}
		} else {

			try {
				careBiz.delEbbinghausTaskByCustomer(currentCustomer);
			} catch (SQLException e) {
				e.printStackTrace();
				NLog.e(e);
			}
		}

		// 熟客提醒Calendar
		GregorianCalendar careTimerTaskCalendar = new GregorianCalendar();
		// Next 9:00 trigger. It moves to tomorrow only when the hour is above 9, so at 9:30 the
		// trigger stays at today's 9:00, which is already earlier than now.
		careTimerTaskCalendar.set(Calendar.HOUR_OF_DAY, 9);
		careTimerTaskCalendar.set(Calendar.MINUTE, 0);
		careTimerTaskCalendar.set(Calendar.SECOND, 0);
		careTimerTaskCalendar.set(Calendar.MILLISECOND, 0);
		if (currentCalendar.get(Calendar.HOUR_OF_DAY) > 9) {
			careTimerTaskCalendar.add(Calendar.DATE, 1);
		}

		// 短信提醒Calendar
		GregorianCalendar smsTimerTaskCalendar = new GregorianCalendar();
		// Next 12:00 trigger; it rolls to tomorrow only after 12:59 (hour > 12).
		smsTimerTaskCalendar.set(Calendar.HOUR_OF_DAY, 12);
		smsTimerTaskCalendar.set(Calendar.MINUTE, 0);
		smsTimerTaskCalendar.set(Calendar.SECOND, 0);
		smsTimerTaskCalendar.set(Calendar.MILLISECOND, 0);
		if (currentCalendar.get(Calendar.HOUR_OF_DAY) > 12) {
			smsTimerTaskCalendar.add(Calendar.DATE, 1);
		}

		// Both alarms are registered on every save, whatever the switches hold. They go out as the
		// same broadcast action and differ only in the timer_task_redmind_type extra (2 for the
		// 9:00 alarm, 1 for the 12:00 one).
		Intent careIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
		careIntent.putExtra("timer_task_redmind_type", 2);
		careIntent.putExtra("timer_task_type", 2);
		// The two pending intents use different request codes, so they stay separate despite the
		// shared action. FLAG_UPDATE_CURRENT makes later saves reuse them with fresh extras.
		PendingIntent carePendingIntent = PendingIntent.getBroadcast(ctx, 1415425256, careIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Log.d("devtag", "此次定时:" + careTimerTaskCalendar.getTimeInMillis());
		AlarmUtil.startRepeatingAlarm(this, careTimerTaskCalendar.getTimeInMillis(), carePendingIntent);

		Intent smsIntent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
		smsIntent.putExtra("timer_task_redmind_type", 1);
		smsIntent.putExtra("timer_task_type", 2);
		PendingIntent smsPendingIntent = PendingIntent.getBroadcast(ctx, 1755243324, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmUtil.startRepeatingAlarm(this, smsTimerTaskCalendar.getTimeInMillis(), smsPendingIntent);

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The customer is reloaded whatever the result code, so cancelling the editor also
		// refreshes the birthday label and birthdayYear.
		switch (requestCode) {

		case REQUEST_CUSTOMER: {
			try {
				currentCustomer = careBiz.findCustomerById(currentCustomer.customerId);
				setBirthdayTV();
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the birthday and sets birthdayYear to the year of its next occurrence. When both
	 * birthday strings are empty, birthdayYear is reset to 0.
	 */
	private void setBirthdayTV() {

		GregorianCalendar birthdayCalendar = new GregorianCalendar();
		birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		birthdayCalendar.set(Calendar.MINUTE, 0);
		birthdayCalendar.set(Calendar.SECOND, 0);
		birthdayCalendar.set(Calendar.MILLISECOND, 0);
		// The customer counts as having no birthday only when both strings are empty. Otherwise
		// the string picked by defaultBirthdayType is split, so that field must then hold a value.
		if (StringUtils.isEmpty(currentCustomer.solarBirthday) && StringUtils.isEmpty(currentCustomer.lunarBirthday)) {

			birthdayYear = 0;
			setBirthdayTV.setText(R.string.not_set);
		} else {
			String[] dateArr;
			// 1:阳历,2:阴历
			if (currentCustomer.defaultBirthdayType == 1) {
				dateArr = currentCustomer.solarBirthday.split("-");
			} else {
				dateArr = currentCustomer.lunarBirthday.split("-");
			}

			long curretTime = (new GregorianCalendar()).getTimeInMillis();
			int todayYear = Global.getTodayCalendar().get(Calendar.YEAR);
			String[] lunarMonthes = res.getStringArray(R.array.lunar_month);
			String[] lunarDays = res.getStringArray(R.array.lunar_day);
			int month, day;
			if (dateArr.length == 2) {
				month = Integer.parseInt(dateArr[0]) - 1;
				day = Integer.parseInt(dateArr[1]);
				if (currentCustomer.defaultBirthdayType == 1) {
					setBirthdayTV.setText(dateArr[0] + "月" + dateArr[1] + "日");
				} else {
					setBirthdayTV.setText(lunarMonthes[month] + lunarDays[day - 1]);
				}
			} else {
				month = Integer.parseInt(dateArr[1]) - 1;
				day = Integer.parseInt(dateArr[2]);
				if (currentCustomer.defaultBirthdayType == 1) {
					setBirthdayTV.setText(dateArr[0] + "年" + dateArr[1] + "月" + dateArr[2] + "日");
				} else {
					setBirthdayTV.setText(dateArr[0] + "年" + lunarMonthes[month] + lunarDays[day - 1]);
				}
			}

			// 1:阳历,2:阴历
			if (currentCustomer.defaultBirthdayType == 1) {

				birthdayCalendar.set(todayYear, month, day);
			} else {
				birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear, month + 1, day);
			}

			// Same next-occurrence rule as saveCare: a birthday at or before now, including
			// today's midnight, moves to next year.
			if (birthdayCalendar.getTimeInMillis() - curretTime < 0) {
				// 1:阳历,2:阴历
				if (currentCustomer.defaultBirthdayType == 1) {
					birthdayCalendar.add(Calendar.YEAR, 1);
				} else {
					birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear + 1, month + 1, day);

				}
			}

			birthdayYear = birthdayCalendar.get(Calendar.YEAR);
		}
	}

	private void setDayTV(TimerTaskVO timerTask) {

		GregorianCalendar taskCalendar = new GregorianCalendar();
		if (timerTask != null) {
			// Rebuilds the stored date from the task's 0-based month, also applying its hour and
			// minute. Seconds keep the current time, which the label does not show.
			taskCalendar.set(timerTask.year, timerTask.month, timerTask.date, timerTask.hour, timerTask.minute);
		} else {
			// With no task the default is this moment plus one day.
			taskCalendar.add(Calendar.DATE, 1);
		}
		setDayTV.setText(Global.formatDate(taskCalendar.getTime()));
		dayYear = taskCalendar.get(Calendar.YEAR);
		// Back to 1-based, the form the calendar dialog code and saveCare expect.
		dayMonth = taskCalendar.get(Calendar.MONTH) + 1;
		dayDay = taskCalendar.get(Calendar.DATE);
	}

}
