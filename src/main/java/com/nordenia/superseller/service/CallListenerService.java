/*
 * Watches call state for the life of the service. On ringing, and on going off-hook for a number
 * handed in through onStartCommand, it looks up the customer and, if one is found, adds a
 * draggable overlay with their last contact details. Going off-hook also sets the shared "offHook"
 * preference and records a time. Back at idle, the overlay is removed and, when that flag and
 * auto_call_listener are both set, the first later call-log change starts CheckLastCallService.
 * onDestroy undoes the listener, the overlay and the observer.
 */
package com.nordenia.superseller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.CallListenerBiz;
import com.nordenia.superseller.utils.PreferencesUtil;
import com.nordenia.superseller.view.DragLinearLayout;
import com.nordenia.superseller.vo.CustomerVO;

import java.util.Calendar;

/**
 * 
 * 通话记录监听服务
 * 
 */
public class CallListenerService extends Service {
	
	// 打出去的电话的extra
	public static final String EXTRA_OUTING_NUMBER = "extra_outing_number";

	// 自定义通话对话框
	private View callView;
	// wm
	private WindowManager wm;
	
	private ContentObserver observer;
	// 话筒状态监听，销毁时注销
	private PhoneStateListener phoneStateListener;
	/**
	 * Set only while it is still 0, so it holds the first off-hook time since the service was
	 * created.
	 */
	private long offHookTimeMills;
	
	// 打出去的电话
	private String outingNumber="";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 监听话筒是否抬起
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Kept in a field so onDestroy can pass the same instance with LISTEN_NONE to stop the
		// callbacks.
		tm.listen(phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// If both switches checked below are false, every state change is ignored; each
				// defaults to true when unset.
				SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", Context.MODE_PRIVATE);
				// Read on each callback because CheckLastCallService and the observer below also
				// write this flag.
				boolean offHook = (Boolean) PreferencesUtil.get(CallListenerService.this, "offHook", false);
				// 如果用户打开了来电显示
				if (prefer.getBoolean("auto_call_listener", true) || prefer.getBoolean("call_customer_info_listener", true)) {						
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						Log.d("winson", "CALL_STATE_IDLE");
						// 1.挂电话时对话框remove掉
						if (callView != null) {
							// Nulling callView lets the next ringing or off-hook state add a new
							// overlay, since both branches only add one while it is null.
							getWindowManager().removeView(callView);
							callView = null;
						}
						// 2.如果是拨打后挂电话则进入快速添加界面
						if (offHook&& prefer.getBoolean("auto_call_listener", true)) {
							// Acts on one change only: it starts the check, unregisters itself and
							// clears the flag.
							observer = new ContentObserver(new Handler()) {
								@Override
								public void onChange(boolean selfChange) {
									super.onChange(selfChange);
									Intent intent = new Intent(CallListenerService.this,CheckLastCallService.class);
									// Sends the off-hook time minus one day (24 × 3,600,000 =
									// 86,400,000 ms); for example, an off-hook time of
									// 1,000,000,000 ms goes out as 913,600,000.
									intent.putExtra("offhook_time", offHookTimeMills - 24* 3600000);
									startService(intent);
									if (observer != null) {
										getContentResolver().unregisterContentObserver(observer);
									}
									PreferencesUtil.put(CallListenerService.this, "offHook", false);
								}

							};
							getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
							// Cleared at once so that another idle callback before the next
							// off-hook cannot register a second observer.
							PreferencesUtil.put(CallListenerService.this, "offHook", false);
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Log.d("winson", "CALL_STATE_RINGING");
						// Read separately, so the overlay needs call_customer_info_listener itself
						// to be on, even when auto_call_listener alone passed the gate above.
						boolean isShowWindow = (Boolean) PreferencesUtil.get(getApplicationContext(),
								"call_customer_info_listener", true);
						if (isShowWindow && callView == null) {
							wm = getWindowManager();
							callView = getCallWindowDialog(incomingNumber);
							if (callView != null) {
								// The cast needs the root of call_dialog to be a DragLinearLayout;
								// otherwise a ClassCastException is thrown.
								LayoutParams params = getLayoutParams();
								((DragLinearLayout) callView).setLayoutParams(params);
								wm.addView(callView, params);
							}
						}
						break;
					// 话筒拿起或者拨出电话
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.d("winson", "CALL_STATE_OFFHOOK");
						
						boolean isShowWindows = (Boolean) PreferencesUtil.get(getApplicationContext(),"call_customer_info_listener", true);
						// Outgoing calls rely on the number recorded by onStartCommand; if ringing
						// already added an overlay, callView is non-null and no second one is
						// added.
						if (isShowWindows && callView == null&&!TextUtils.isEmpty(outingNumber)) {
							wm = getWindowManager();
							callView = getCallWindowDialog(outingNumber);
							if (callView != null) {
								LayoutParams params = getLayoutParams();
								((DragLinearLayout) callView).setLayoutParams(params);
								wm.addView(callView, params);
							}
							
							// Consumed here so it serves a single call; when the overlay setting
							// is off, this line is skipped and the number is not cleared.
							outingNumber = "";
						}
						
						// Set for incoming and outgoing calls alike; it is what lets the next idle
						// state start the call-log check.
						offHook = true;
						PreferencesUtil.put(CallListenerService.this, "offHook",offHook);
						if (offHookTimeMills == 0) {
							offHookTimeMills = System.currentTimeMillis();
						}
						break;
					}	
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		if (callView != null) {
			getWindowManager().removeView(callView);
			callView = null;
		}
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取WindowManager
	 * 
	 * @return
	 */
	private WindowManager getWindowManager() {
		if (wm == null) {
			wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		}
		return wm;
	}

	/**
	 * 根据电话号码生成可以全局显示的对话框，找不到客户时返回null
	 * 
	 * @param tel
	 * @return
	 */
	private View getCallWindowDialog(String tel) {
		// 获取客户信息
		CustomerVO vo = new CallListenerBiz(getApplicationContext()).findCustomerByNum(tel);

		View view = null;
		if (vo != null) {
			Log.d("winson", "取出来：" + vo.toString());
			// Inflated with no parent because the view is attached straight to the WindowManager.
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.call_dialog, null, false);

			// 找控件并设置值
			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
			TextView timeTv = (TextView) view.findViewById(R.id.time_tv);
			TextView typeTv = (TextView) view.findViewById(R.id.type_tv);
			TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
			TextView companyTv = (TextView) view.findViewById(R.id.company_tv);

			if (vo != null) {
				// 设置掉姓名、联络时间、联络方式、联络内容
				nameTv.setText(vo.name);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(vo.lastLogTime);

				String weekStr = "";
				// Calendar.MONTH is zero-based, hence the +1; nothing is zero-padded, so month
				// index 2 and day 5 print as year-3-5.
				String dateStr = (calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar
						.get(Calendar.DAY_OF_MONTH));
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value picks the
				// matching week_N string.
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					weekStr = getString(R.string.week_1);
					break;
				case 2:
					weekStr = getString(R.string.week_2);
					break;
				case 3:
					weekStr = getString(R.string.week_3);
					break;
				case 4:
					weekStr = getString(R.string.week_4);
					break;
				case 5:
					weekStr = getString(R.string.week_5);
					break;
				case 6:
					weekStr = getString(R.string.week_6);
					break;
				case 7:
					weekStr = getString(R.string.week_7);
					break;
				}

				typeTv.setText(getString(R.string.lastTime) + vo.lastLogType);
				timeTv.setText(dateStr + " " + weekStr);

				if (!TextUtils.isEmpty(vo.company)){
					companyTv.setText("" + vo.company);
					companyTv.setVisibility(View.VISIBLE);
				}else	{
					companyTv.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(vo.lastLogContent)) {
					contentTv.setText(vo.lastLogContent);
					contentTv.setVisibility(View.VISIBLE);
				} else {
					contentTv.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	/**
	 * 获取layoutparams
	 * 
	 * @return
	 */
	private LayoutParams getLayoutParams() {
		int c = Gravity.TOP | Gravity.LEFT;
		LayoutParams params = new LayoutParams();
		params.gravity = c;
		params.x = 0;
		params.y = 0;
		params.type = LayoutParams.TYPE_PHONE;
		// Touches outside the view pass to the windows behind it, and key input stays with the
		// call screen.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = LayoutParams.MATCH_PARENT;
		params.height= LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.RGBA_8888;
		return params;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// An empty or missing extra keeps the earlier number rather than clearing it.
		if(intent != null) {
			String num = intent.getStringExtra(EXTRA_OUTING_NUMBER);
			if(!TextUtils.isEmpty(num)) {
				outingNumber = num;
				Log.d("winson", "打出去的电话是："+outingNumber);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
