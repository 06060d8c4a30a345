/*
 * Shows a quick follow-up screen after a phone call. On arrival it looks up the customer, saves
 * the call as a log entry with empty content, and shows a message naming the customer. The user
 * can type a note and, by ticking a box, pick a reminder date and time from wheel dialogs. The
 * chosen values live in the year, month, day, hour and minute fields, which the pickers and the
 * save handler share. Saving writes the note into the log already created, and when the box is
 * ticked it also stores a timer task and schedules an alarm broadcast. Cancel only closes the
 * screen, so the call log stays recorded.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.ArrayWheelAdapter;
import com.nordenia.superseller.adapter.SpinnerValuePairAdapter;
import com.nordenia.superseller.biz.QuickEditBiz;
import com.nordenia.superseller.to.CallLogTO;
import com.nordenia.superseller.to.SpinnerValuePairTO;
import com.nordenia.superseller.utils.AlarmUtil;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.view.WheelView;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class QuickEditActivity extends BaseActivity{
	private TextView messageTV;
	private CheckBox setDateCheck;
	private LinearLayout dateLinear;
	private TextView dateTV;
	private TextView timeTV;
	private EditText contentEdit;
	private Button saveBtn;
	private Button cancalBtn;
	private QuickEditBiz quickEditBiz;
	private CustomerVO currentCustomer;
	private SpinnerValuePairAdapter<SpinnerValuePairTO> adapter;
	/**
	 * Id of the log row created in doIntent; the save handler reloads and updates this row instead
	 * of inserting a new one.
	 */
	private long currentLogId;
	/**
	 * Reminder date and time chosen by the user; month is held 1-based (1 to 12) to match the
	 * picker strings and is turned back into the 0-based calendar month only when saving.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private GregorianCalendar currentCalendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on and lets this window appear over the lock screen, so the prompt can
		// be seen right after a call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.quick_edit);
		
		quickEditBiz = new QuickEditBiz(ctx);
		
		dateLinear = (LinearLayout)findViewById(R.id.linear_date);
		dateTV = (TextView)findViewById(R.id.tv_date);
		timeTV = (TextView)findViewById(R.id.tv_time);
		setDateCheck = (CheckBox)findViewById(R.id.check_set_date);
		saveBtn = (Button)findViewById(R.id.btn_save);
		cancalBtn = (Button)findViewById(R.id.btn_cancel);
		contentEdit = (EditText)findViewById(R.id.edit_log_content);
		messageTV = (TextView)findViewById(R.id.tv_message);
		
		currentCalendar = new GregorianCalendar();
		// The default reminder is the same clock time one day later; adding to DAY_OF_MONTH rolls
		// over month and year ends, so the last day of a month becomes the 1st of the next.
		currentCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		year = currentCalendar.get(GregorianCalendar.YEAR);
		// GregorianCalendar months run 0 to 11, so 1 is added; picking March stores 3 here, and
		// the save handler passes 2 back to the calendar.
		month = currentCalendar.get(GregorianCalendar.MONTH)+1;
		day = currentCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		hour = currentCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		minute = currentCalendar.get(GregorianCalendar.MINUTE);
		
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		dateTV.setText(dateFormater.format(currentCalendar.getTime()));
		SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm");
		timeTV.setText(timeFormater.format(currentCalendar.getTime()));
		
		Intent intent = this.getIntent();
		doIntent(intent);
		
	}
	
	private void doIntent(Intent intent){
		// A missing extra gives customer id 0.
		long customerId = intent.getLongExtra("customer_id", 0);
		try {
			currentCustomer = quickEditBiz.findCustomerById(customerId);
		} catch (SQLException e1) {
			NLog.e(e1);
			reportException(e1);
		}
		
		// The caller must pass the call as a serialized CallLogTO under "call"; its date is the
		// call time in milliseconds.
		CallLogTO lastCall = (CallLogTO)intent.getSerializableExtra("call");
		long callTime = lastCall.date;		
		
		//title
		this.setTitleColor(Color.BLACK);
		this.setTitle(R.string.title_quick_update);
		
		//set customer message
		String message = getString(R.string.message_quick_update);
		message = message.replace("{0}", currentCustomer.name);
		SpannableString span = new SpannableString(message);
		// Colours the text between the first space and the last space of the filled-in message.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#239ed5")), message.indexOf(" "), message.lastIndexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		messageTV.setText(span);
		
		//create calllog item
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(callTime);
		Date date = calendar.getTime();
    	// The log is saved now, before the user edits anything, so the call is recorded even if
    	// the screen is cancelled; the save button fills in the content later.
    	LogVO log = new LogVO();
    	log.content = "";
		log.customerId = currentCustomer.customerId;
		// An ioTypeCode of 2 is stored as log type 22 with the sent-call label; every other value
		// becomes type 21 with the received-call label.
		if(lastCall.ioTypeCode == 2){
			log.typeCode = 22;
			log.typeDesc = getString(R.string.call_send);
		}else{
			log.typeCode = 21;
			log.typeDesc = getString(R.string.call_receive);
		}
		log.dateTime = callTime;
		log.simpleLogDate = Global.formatDate(date);
		
		try {
			// If the insert throws, currentLogId keeps its previous value (0 for a fresh
			// activity), and the save handler looks up that id instead.
			currentLogId = quickEditBiz.saveLog(log);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the latest call; each new
		// intent creates another log and points currentLogId at it.
		setIntent(intent);
		doIntent(intent);
	}

	@Override
	protected void initListener() {
		setDateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The date and time row is visible only while the reminder box is ticked; the save
				// handler checks the same box to decide whether to schedule.
				if(isChecked){
					dateLinear.setVisibility(View.VISIBLE);
				}else{
					dateLinear.setVisibility(View.GONE);
				}
			}
		});
		
		dateTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int todayYear = Global.getTodayCalendar().get(GregorianCalendar.YEAR);;
				// The year wheel lists the current year and the four after it, so a current year Y
				// gives Y to Y+4.
				final int yearCount = 5;		
				
				final String[] years = new String[yearCount];			
				View wheelViewRoot = LayoutInflater.from(ctx).inflate(R.layout.remind_yyyymmdd_wheelview, null);					
				for(int i = 0;i < yearCount;i++){
					int year = todayYear + i;										
					years[i] = String.valueOf(year);
				}
								
				final WheelView yearView = (WheelView)wheelViewRoot.findViewById(R.id.year);
				ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(years);
				yearView.setVisibleItems(5);
				yearView.setAdapter(yearAdapter);
				
				// Finds the position of the stored month by parsing each array entry; if no entry
				// matches, index ends equal to the array length.
				int index = 0;
				final String[] monthes = res.getStringArray(R.array.month);
				for(String monthStr : monthes){
					int m = Integer.parseInt(monthStr);					
					if(m == month){
						break;
					}
					index++;
				}
				ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(monthes);
				final WheelView monthView = (WheelView)wheelViewRoot.findViewById(R.id.month);					
				monthView.setVisibleItems(5);
				monthView.setCyclic(true);
				monthView.setAdapter(monthAdapter);
				monthView.setCurrentItem(index);
				
				index = 0;
				final String[] days = res.getStringArray(R.array.day);
				for(String dayStr : days){
					int d = Integer.parseInt(dayStr);					
					if(d == day){
						break;
					}
					index++;
				}
				ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(days);
				final WheelView dayView = (WheelView)wheelViewRoot.findViewById(R.id.day);
				dayView.setVisibleItems(5);
				dayView.setCyclic(true);
				dayView.setAdapter(dayAdapter);					
				dayView.setCurrentItem(index);	
				
				AlertDialog.Builder dateSetDialogBuilder = new AlertDialog.Builder(ctx).setView(wheelViewRoot);
				dateSetDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each wheel position indexes back into the same string array that built
						// its adapter, so the parsed value is the label shown.
						year = Integer.parseInt(years[yearView.getCurrentItem()]);
						month = Integer.parseInt(monthes[monthView.getCurrentItem()]);
						day = Integer.parseInt(days[dayView.getCurrentItem()]);
						
						// Pads single digits with a leading zero to match the yyyy-MM-dd text set
						// at start-up, e.g. month 3 and day 7 show as -03-07.
						dateTV.setText(year + "-" + (month<10?"0" + month:month) + "-" + (day<10?"0" + day:day));
					}
				});
				
				AlertDialog dialog = dateSetDialogBuilder.create();					
				dialog.show();
			}
		});
		
		timeTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View wheelViewRoot = LayoutInflater.from(ctx).inflate(R.layout.remind_hhmm_wheelview, null);
				final String[] hours = res.getStringArray(R.array.hour);
				// The same lookup as in the date picker: the stored hour and minute choose the
				// starting wheel positions.
				int index = 0;
				for(String hourStr : hours){
					int h = Integer.parseInt(hourStr);					
					if(h == hour){
						break;
					}
					index++;
				}
				
				final WheelView hourView = (WheelView)wheelViewRoot.findViewById(R.id.hour);
				ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(hours);
				hourView.setCyclic(true);
				hourView.setVisibleItems(5);					
				hourView.setAdapter(hourAdapter);
				hourView.setCurrentItem(index);
				
				index = 0;
				final String[] minutes = res.getStringArray(R.array.minute);									
				for(String minuteStr : minutes){					
					int m = Integer.parseInt(minuteStr);
					if(m == minute){								
						break;
					}
					index++;
				}
				
				ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(minutes);	
				final WheelView minuteView = (WheelView)wheelViewRoot.findViewById(R.id.minute);								
				minuteView.setVisibleItems(5);
				minuteView.setCyclic(true);
				minuteView.setAdapter(minuteAdapter);
				minuteView.setCurrentItem(index);
				
				AlertDialog.Builder dateSetDialogBuilder = new AlertDialog.Builder(ctx).setView(wheelViewRoot);
				dateSetDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hour = Integer.parseInt(hours[hourView.getCurrentItem()]);
						minute = Integer.parseInt(minutes[minuteView.getCurrentItem()]);
						// Pads to the HH:mm form used at start-up, e.g. hour 9 and minute 5 show
						// as 09:05.
						timeTV.setText((hour<10?"0" + hour:hour) + ":" + (minute<10?"0" + minute:minute));
					}
				});
				AlertDialog dialog = dateSetDialogBuilder.create();
				dialog.show();
			}

		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				try {
					LogVO log = quickEditBiz.findLogById(currentLogId);
					if(log != null){
						// Empty text leaves the saved log content empty, but a reminder can still
						// be created below.
						if(content.length() > 0){
							log.content = content;
							quickEditBiz.updateLog(log);
						}
						
						if(setDateCheck.isChecked()){							
							//save timerTask
							TimerTaskVO tt = new TimerTaskVO();
							// The reminder text is the contact-customer label in parentheses
							// followed by the note, which may be empty.
							tt.content = "(" + getString(R.string.contact_customer) + ") " + content;
							tt.logId = log.logId;
							tt.timerTaskType = 1;
							tt.remindType = 2;
							
							GregorianCalendar timerTaskCalendar = new GregorianCalendar();
							// set() here does not reset seconds or milliseconds, so they keep the
							// values from the moment this calendar was created.
							timerTaskCalendar.set(year, month - 1, day, hour, minute);
							long timerTaskTime = timerTaskCalendar.getTimeInMillis();
							tt.year = year;
							// Stored 0-based, like the calendar month passed to set() above.
							tt.month = month - 1;
							tt.date = day;
							tt.hour = hour;
							tt.minute = minute;
							tt.dateType = 1;							
							tt.customerId = currentCustomer.customerId;
							
							quickEditBiz.saveTimerTask(tt);
							
							// The type codes stored in the task also travel as extras, together
							// with the trigger time, to whoever receives this broadcast.
							Intent intent = new Intent("com.nordenia.superseller.BROADCAST.TIMER_TASK");
							intent.putExtra("timer_task_type", 1);
							intent.putExtra("timer_task_redmind_type", 2);
							intent.putExtra("timer_task_time", timerTaskTime);
							// With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same
							// request code and a matching intent gets these new extras instead of
							// a second one being created.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, tt.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);														
							AlarmUtil.startAlarm(QuickEditActivity.this, timerTaskTime, pendingIntent);
						}
					}
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}
				
				// The screen closes after a save attempt whether or not the database calls
				// succeeded.
				finish();
			}
		});
		
		cancalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		messageTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.LOG.LIST");
				intent.putExtra("customer_id", currentCustomer.customerId);
				// CLEAR_TOP brings an existing log list in the task to the front and removes the
				// activities above it, instead of stacking a duplicate.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				finish();
			}
		});
	}
	
	@Override
	protected void refreshData() {	
		
	}

}
