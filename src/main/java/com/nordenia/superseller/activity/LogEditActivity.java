/*
 * Lets the user create or edit a log entry tied to a customer, with an optional reminder alarm.
 * initViewAndData reads the log and customer passed in the Intent, fills the views, and sets the
 * note date and the reminder date and time. The listeners set up in initListener read those
 * fields, so initViewAndData has to run first. The pickers only change fields. The save button
 * writes everything through LogEditBiz in a fixed order: the log, then the customer's last-log
 * fields, then the reminder and its alarm.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.ArrayWheelAdapter;
import com.nordenia.superseller.biz.LogEditBiz;
import com.nordenia.superseller.to.LogTO;
import com.nordenia.superseller.utils.AlarmUtil;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.view.WheelView;
import com.nordenia.superseller.view.calendar.CalendarDialog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The date and time fields below are shared between the picker handlers and the save handler,
 * which reads them when it builds the log and the reminder.
 */
public class LogEditActivity extends BaseActivity {

	private LogEditBiz logEditBiz;
	/**
	 * Null in the Intent means a new log is being created, and initViewAndData then builds a fresh
	 * LogTO with typeCode 1.
	 */
	private LogTO currentLog;
	private CustomerVO currentCustomer;
	private InputMethodManager imm;

	// -------------- 标题与返回 ----------------------------
	private ImageButton backIBtn, saveIBtn;
	private TextView titleText;

	// -------------- 标题与返回 ----------------------------

	private TextView remindOnOffTV, timeTV, dateTV;

	private EditText contentEdit, moneyEdit;

	private TextView titleTv;

	private SimpleDateFormat dateFormater;

	private SimpleDateFormat timeFormater;

	private LinearLayout setDateLinear;
	/**
	 * 是否开启提醒
	 */
	private boolean remindOnOff;

	/**
	 * Holds the log's own date, which the title picker changes; save copies it into
	 * currentLog.dateTime.
	 */
	private GregorianCalendar currentCalendar;

	private GregorianCalendar remindCalendar;

	private TimerTaskVO remind;

	/**
	 * Note date shown in the title picker; noteMonth is 1-based, unlike Calendar.MONTH.
	 */
	private int noteYear, noteMonth, noteDay;

	/**
	 * Reminder picker values. month is 1-based here, so it is shifted by one wherever it meets
	 * Calendar or TimerTaskVO.
	 */
	private int year, month, day, hour, minute;

	/**
	 * The log's time when the screen opened. It stays 0 for a new log, so the first save of a new
	 * log always updates the customer's last-log fields.
	 */
	private long oldLogTime;

	private DecimalFormat decimalFormater;

	/**
	 * Label for the log type, used for the money check, the customer's lastLogType and the title
	 * after a date is picked.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {

		setContentView(R.layout.log_edit);
		logEditBiz = new LogEditBiz(this.ctx);
		imm = (InputMethodManager) this.getSystemService(LogEditActivity.INPUT_METHOD_SERVICE);

		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		saveIBtn = (ImageButton) findViewById(R.id.ibtn_save);

		titleText = (TextView) findViewById(R.id.tv_title);

		remindOnOffTV = (TextView) findViewById(R.id.tv_remind_on_off);
		moneyEdit = (EditText) findViewById(R.id.edit_money);
		contentEdit = (EditText) findViewById(R.id.edit_content);

		setDateLinear = (LinearLayout) findViewById(R.id.linear_set_date);
		dateTV = (TextView) findViewById(R.id.tv_date);
		timeTV = (TextView) findViewById(R.id.tv_time);
		titleTv = (TextView) findViewById(R.id.tilte_tv);

		Intent intent = this.getIntent();
		currentLog = (LogTO) intent.getSerializableExtra("log");
		currentCustomer = (CustomerVO) intent.getSerializableExtra("customer");

		currentCalendar = new GregorianCalendar();
		remindCalendar = new GregorianCalendar();

		year = remindCalendar.get(GregorianCalendar.YEAR);
		// Calendar months are 0-based, so March (2) is stored as 3.
		month = remindCalendar.get(GregorianCalendar.MONTH) + 1;
		day = remindCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		hour = remindCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		minute = remindCalendar.get(GregorianCalendar.MINUTE);

		decimalFormater = new DecimalFormat("#.00");

		if (currentLog == null) {

			currentLog = new LogTO();
			currentLog.typeCode = 1;
			currentLog.typeDesc = this.getString(R.string.note);

			// New logs only: after 500 ms, from the Timer's own thread, asks the input method to
			// show the keyboard for whichever view has focus.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					imm.showSoftInput(getCurrentFocus(), 0);
				}
			}, 500);

			moneyEdit.setText("");
			moneyEdit.setVisibility(View.GONE);
		} else {

			// Title label for each typeCode; codes without a case fall back to the note label.
			switch (currentLog.typeCode) {
			case 2:
				titleTv.setText(R.string.call);
				break;
			case 3:
				titleTv.setText(R.string.sms);
				break;
			case 5:
				titleTv.setText(R.string.import_add);
				break;
			case 21:
				titleTv.setText(R.string.call_receive);
				break;
			case 22:
				titleTv.setText(R.string.call_send);
				break;
			case 31:
				titleTv.setText(R.string.sms_receive);
				break;
			case 32:
				titleTv.setText(R.string.sms_send);
				break;
			default:
				titleTv.setText(R.string.note);
				break;
			}

			currentCalendar.setTimeInMillis(currentLog.dateTime);
			oldLogTime = currentLog.dateTime;

			contentEdit.setText(currentLog.content);

			try {
				remind = logEditBiz.findTimerTaskByLog(currentLog);
				if (remind != null) {
					remindOnOff = true;
					// TimerTaskVO keeps a 0-based month, so it goes straight into Calendar.set,
					// while the picker field gets +1 two lines below.
					remindCalendar.set(remind.year, remind.month, remind.date, remind.hour, remind.minute);
					year = remind.year;
					month = remind.month + 1;
					day = remind.date;
					hour = remind.hour;
					minute = remind.minute;

					setDateLinear.setVisibility(View.VISIBLE);
					remindOnOffTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_light, 0, 0, 0);
					remindOnOffTV.setText(R.string.remind_time);

					dateFormater = new SimpleDateFormat("yyyy-MM-dd");
					dateTV.setText(dateFormater.format(remindCalendar.getTime()));
					timeFormater = new SimpleDateFormat("HH:mm");
					timeTV.setText(timeFormater.format(remindCalendar.getTime()));

				} else {
					setDateLinear.setVisibility(View.GONE);
					remindOnOffTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_gray, 0, 0, 0);
					remindOnOffTV.setText(R.string.not_set);
				}

			} catch (SQLException e) {
				NLog.e(e);
				this.reportException(e);
			}

		}

		// 具体日期
		noteYear = currentCalendar.get(GregorianCalendar.YEAR);
		noteMonth = currentCalendar.get(GregorianCalendar.MONTH) + 1;
		noteDay = currentCalendar.get(GregorianCalendar.DAY_OF_MONTH);

		String date = CalendarUtils.formatDate(currentCalendar, "yyyy-MM-dd EEE");

		// 记录类型
		switch (currentLog.typeCode) {
		case 1:
			type = this.getString(R.string.note);
			break;
		case 2:
			type = this.getString(R.string.call);
			break;
		case 3:
			type = this.getString(R.string.sms);
			break;
		case 4:
			type = currentLog.typeDesc;
			break;
		case 5:
			type = this.getString(R.string.import_add);
			break;
		}

		// The money field is shown only when money is not -1 and the type label equals one of two
		// fixed strings. Otherwise it is cleared and hidden.
		if (currentLog.money != -1 && (type.equals("成交客户") || type.equals("成交"))) {
			moneyEdit.setText(decimalFormater.format(currentLog.money));
			moneyEdit.setVisibility(View.VISIBLE);
		} else {
			moneyEdit.setText("");
			moneyEdit.setVisibility(View.GONE);
		}

		// At first the title shows only the date; after a date is picked it also shows the type.
		SpannableString titleSpan = new SpannableString(date);

		titleText.setText(titleSpan);
	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});// 取消

		remindOnOffTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles only the flag and the views. Nothing is stored until save, which reads
				// this flag.
				remindOnOff = !remindOnOff;
				if (remindOnOff) {
					setDateLinear.setVisibility(View.VISIBLE);
					remindOnOffTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_light, 0, 0, 0);
					remindOnOffTV.setText(R.string.remind_time);

					dateFormater = new SimpleDateFormat("yyyy-MM-dd");
					dateTV.setText(dateFormater.format(remindCalendar.getTime()));
					timeFormater = new SimpleDateFormat("HH:mm");
					timeTV.setText(timeFormater.format(remindCalendar.getTime()));

				} else {
					setDateLinear.setVisibility(View.GONE);
					remindOnOffTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_gray, 0, 0, 0);
					remindOnOffTV.setText(R.string.not_set);

				}
			}
		});

		saveIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// --------- 保存Log
				currentLog.content = contentEdit.getText().toString();
				// Uses currentCalendar, so a date picked from the title is what gets stored.
				currentLog.dateTime = currentCalendar.getTimeInMillis();

				Date date = currentCalendar.getTime();
				currentLog.simpleLogDate = Global.formatDate(date);

				try {

					// --------- 保存timerTask
					if (remindOnOff) {
						// 设置时间
						remindCalendar.set(year, month - 1, day, hour, minute);
						dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// Rejects a reminder time in the past before anything is written, so
						// neither the log nor the reminder is saved in that case.
						if (remindCalendar.getTimeInMillis() < System.currentTimeMillis()) {
							LogEditActivity.this.toastMessage(R.string.error_date);
							return;
						}
					}

					// -------------- 保存LOG ---------------------

					currentLog.customerId = currentCustomer.customerId;

					// A logId of 0 marks a log not yet stored, so it is inserted; any other id is
					// updated.
					if (currentLog.logId == 0) {
						logEditBiz.save(currentLog);
					} else {

						// Money is read only on the update path. An empty field counts as 0.0, and
						// text that does not parse ends the click without writing anything.
						String moneyStr = moneyEdit.getText().toString();

						double money = 0.0;
						if (!StringUtils.isEmpty(moneyStr)) {
							try {
								money = Double.parseDouble(moneyStr);
							} catch (NumberFormatException e) {
								return;
							}
						}

						logEditBiz.update(currentLog, money);
					}

					// ------------- 更新客户的Last字段 -------------
					if (oldLogTime < currentLog.dateTime) {
						CustomerVO logCustomer = logEditBiz.findCustomerById(currentLog.customerId);
						logCustomer.lastLogId = currentLog.logId;
						// 记录的是交易，则更新客户的changeTime，交易时间
						if (currentLog.typeCode == 4) {
							logCustomer.changeMillTime = currentLog.dateTime;
						}
						logCustomer.lastLogTime = currentLog.dateTime;
						// lastLogType is the log's own type text.
						logCustomer.lastLogType = type;
						logEditBiz.updateCustomer(logCustomer);

						// A later save on this screen then compares against the time just stored.
						oldLogTime = currentLog.dateTime;
					}

					// -------------- 提醒 ---------------------
					if (remindOnOff) {
						// 更新提醒

						if (remind == null) {
							remind = new TimerTaskVO();
							remind.logId = currentLog.logId;
							remind.timerTaskType = 1;
							remind.remindType = 2;
						}

						remind.customerId = currentLog.customerId;
						remind.content = currentLog.content;
						// Read after remindCalendar was set from the picker fields above, so it
						// matches the stored year, month, day, hour and minute.
						long timerTaskTime = remindCalendar.getTimeInMillis();
						remind.dateType = 1;
						remind.year = year;
						remind.month = month - 1;
						remind.date = day;
						remind.hour = hour;
						remind.minute = minute;

						logEditBiz.saveOrUpdateTimerTask(remind);

						Intent intent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
						intent.putExtra("timer_task_type", 1);
						intent.putExtra("timer_task_redmind_type", 2);
						intent.putExtra("timer_task_time", timerTaskTime);

						// Uses remind.hashCode() as the request code. With FLAG_UPDATE_CURRENT, an
						// existing matching PendingIntent with the same code gets its extras
						// replaced rather than a second one being made.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, remind.hashCode(),
								intent, PendingIntent.FLAG_UPDATE_CURRENT);

						AlarmUtil.startAlarm(LogEditActivity.this, timerTaskTime, pendingIntent);

					} else {
						// With the reminder turned off, a reminder that already exists is deleted;
						// if there is none, nothing happens.
						if (remind != null) {
							logEditBiz.delTimerTask(remind);
						}
					}

					Global.setRefreshHomeActivity(true);

					// RESULT_OK is set only after every write has succeeded. A SQLException is
					// reported instead and the screen stays open.
					setResult(RESULT_OK);
					finish();
				} catch (SQLException e) {
					NLog.e(e);
					LogEditActivity.this.reportException(e);
				}

			}
		});

		dateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.getTodayCalendar().get(GregorianCalendar.YEAR);
				Calendar.getInstance();

				CalendarDialog calendarDialog = new CalendarDialog();
				calendarDialog.getCalendarDialog(LogEditActivity.this, false ,false,
						year + 1, 2005,
						year, month - 1, day, new CalendarDialog.OnSelectDateListener() {

							@Override
							public void onSelectDate(long dateTime, int y, int m, int d, boolean isLunarCalendar) {
								year = y;
								// The listener gives a 0-based month and the field is 1-based, so
								// a listener value of 0 becomes 1.
								month = m + 1;
								day = d;
								// Zero-pads month and day, so 2024, 3 and 5 become "2024-03-05".
								dateTV.setText(year + "-" + (month < 10 ? ("0" + month) : month) + "-"
										+ (day < 10 ? ("0" + day) : day));
							}
						}).show();
			}
		});

		timeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View wheelViewRoot = LayoutInflater.from(ctx).inflate(R.layout.remind_hhmm_wheelview, null);
				final String[] hours = res.getStringArray(R.array.hour);
				// Finds the wheel position whose parsed value equals the current hour. If no entry
				// matches, index ends equal to the array length.
				int index = 0;
				for (String hour1 : hours) {
					int h = Integer.parseInt(hour1);
					if (h == hour) {
						break;
					}
					index++;
				}
				final WheelView hourView = (WheelView) wheelViewRoot.findViewById(R.id.hour);
				ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(hours);
				hourView.setCyclic(true);
				hourView.setVisibleItems(5);
				hourView.setAdapter(hourAdapter);
				hourView.setCurrentItem(index);

				final String[] minutes = res.getStringArray(R.array.minute);
				index = 0;
				for (String minute1 : minutes) {
					int m = Integer.parseInt(minute1);
					if (m == minute) {
						break;
					}
					index++;
				}
				ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(minutes);
				final WheelView minuteView = (WheelView) wheelViewRoot.findViewById(R.id.minute);
				minuteView.setVisibleItems(5);
				minuteView.setCyclic(true);
				minuteView.setAdapter(minuteAdapter);
				minuteView.setCurrentItem(index);

				AlertDialog.Builder dateSetDialogBuilder = new AlertDialog.Builder(ctx).setView(wheelViewRoot);
				dateSetDialogBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// Maps the selected wheel positions back to numbers through the
								// same arrays the adapters show.
								hour = Integer.parseInt(hours[hourView.getCurrentItem()]);
								minute = Integer.parseInt(minutes[minuteView.getCurrentItem()]);
								timeTV.setText((hour < 10 ? ("0" + hour) : hour) + ":"
										+ (minute < 10 ? ("0" + minute) : minute));
							}
						});
				dateSetDialogBuilder.create().show();
			}
		});

		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only note (1) and type-4 logs may change their date; other types get a toast.
				if (currentLog.typeCode == 1 || currentLog.typeCode == 4) {
					// 设置具体更新日期
					int todayYear = Global.getTodayCalendar().get(GregorianCalendar.YEAR);
					// The year range is 20 years around today, or wider when the note is older.
					// Example: today 2024 and note 2020 give 2034 − 2010 = 24 entries, 2010 to
					// 2033, and count = 10.
					int years = todayYear + 10 - (todayYear - 10);
					int count = 0;
					if (noteYear < todayYear) {
						years = todayYear + 10 - (noteYear - 10);
					}
					final String[] year2 = new String[years];

					for (int i = 0; i < year2.length; i++) {
						int y = (noteYear < todayYear ? (noteYear - 10 + i) : todayYear - 10 + i);

						year2[i] = String.valueOf(y);
						if (noteYear == y) {
							count = i;
						}
					}

					View wheelViewRoot = LayoutInflater.from(ctx).inflate(
							R.layout.remind_yyyymmdd_wheelview, null);

					final WheelView year = (WheelView) wheelViewRoot.findViewById(R.id.year);
					ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(year2);

					year.setVisibleItems(5);
					year.setAdapter(yearAdapter);
					year.setCurrentItem(count);

					// Finds the wheel position whose parsed value equals noteMonth, the same way
					// as the hour search.
					String[] month2 = res.getStringArray(R.array.month);
					int index = 0;
					for (String month1 : month2) {
						int m = Integer.parseInt(month1);
						if (m == noteMonth) {
							break;
						}
						index++;
					}

					CalendarDialog calendarDialog = new CalendarDialog();
					calendarDialog.getCalendarDialog(LogEditActivity.this, false, false,
							LogEditActivity.this.year + 1, 2005,
							noteYear, noteMonth - 1,noteDay,
							new CalendarDialog.OnSelectDateListener() {

						@Override
						public void onSelectDate(long dateTime, int y, int m, int d, boolean isLunarCalendar) {
							noteYear = y;
							noteMonth = m + 1;
							noteDay = d;

							// dateTime from the dialog replaces the whole log calendar, so save
							// stores the picked day.
							currentCalendar.setTimeInMillis(dateTime);
							String date = CalendarUtils.formatDate(currentCalendar, "yyyy-MM-dd EEE");
							SpannableString titleSpan = new SpannableString(date + " " + type);
							titleText.setText(titleSpan);
						}
					}).show();

				} else {
					LogEditActivity.this
					.toastMessage(R.string.message_not_allow_update_sms_and_call_data);
				}
			}
		});

	}

	/**
	 * Intentionally empty: this screen has nothing to reload.
	 */
	@Override
	protected void refreshData() {

	}

}
