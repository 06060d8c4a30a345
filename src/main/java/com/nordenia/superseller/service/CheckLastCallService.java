/*
 * Runs one call-log check per start and then stops itself. It first clears the shared "offHook"
 * preference, then passes the time sent by CallListenerService to the biz object to get the last
 * valid call. For a call with positive duration, it opens QuickEditActivity for a known customer
 * with no log for that call date. Otherwise it opens QuickAddActivity for a number that checkNum
 * does not find, but only when ioTypeCode is 2.
 */
package com.nordenia.superseller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nordenia.superseller.R;
import com.nordenia.superseller.activity.QuickAddActivity;
import com.nordenia.superseller.activity.QuickEditActivity;
import com.nordenia.superseller.biz.CheckLastCallServiceBiz;
import com.nordenia.superseller.to.CallLogTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.PreferencesUtil;
import com.nordenia.superseller.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;

/**
 * 
 * 检查通话记录服务
 *
 */
public class CheckLastCallService extends Service {

	private CheckLastCallServiceBiz checkLastCallServiceBiz;
	private Context ctx;
	@Override
	public void onCreate() {

		super.onCreate();
		ctx = getApplicationContext();
		checkLastCallServiceBiz = new CheckLastCallServiceBiz(ctx);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			//关闭offHook状态
			PreferencesUtil.put(this, "offHook", false);
			// A null intent throws here and lands in the outer catch, which shows the no-call-log
			// toast.
			long hookTime = intent.getLongExtra("offhook_time", 0);
			CallLogTO lastCall = checkLastCallServiceBiz.findLastValidCall(hookTime);
			if (lastCall != null&&lastCall.duration>0) {
				CustomerTO lastCallCustomer = null;
				// A failed lookup is logged and reported; the customer stays null, so the flow
				// falls through to the add branch.
				try {
					lastCallCustomer = checkLastCallServiceBiz.findCustomerByContactNum(lastCall.num);
				} catch (SQLException e) {
					NLog.e(e);
					MobclickAgent.reportError(ctx, e);
				}

				if (lastCallCustomer != null) {
					// 如果该通话已经存在logtable中就不出快速编辑界面
					boolean flag = false;
					// If the existence check fails, flag stays false and the edit screen still
					// opens.
					try {
						flag = checkLastCallServiceBiz.checkExistCallLog(lastCallCustomer, lastCall.date);
					} catch (SQLException e) {
						NLog.e(e);
						MobclickAgent.reportError(ctx, e);
					}
					
					if (!flag) {
						Intent editIntent = new Intent(this, QuickEditActivity.class);
						editIntent.putExtra("customer_id", lastCallCustomer.customerId);
						editIntent.putExtra("call", lastCall);
						// NEW_TASK is needed to start an activity from a service context;
						// NO_HISTORY keeps the screen out of the back stack once it is left.
						editIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(editIntent);
					}

				} else {
					// 1.查找电话号码是否已被添加到联系人
					NLog.i("xxxxxxxxxxxx "+lastCall.num);
					boolean hasNum =checkLastCallServiceBiz.checkNum(lastCall.num);
					NLog.i("xxxxxxxxxxxx "+hasNum);
					if (!hasNum && lastCall.ioTypeCode == 2) {
						// 如果是打出电话就跳出添加对话框
						Intent addIntent = new Intent(this, QuickAddActivity.class);
						addIntent.putExtra("number", lastCall.num);
						addIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(addIntent);
					}
				}
			}
		} catch (Exception e) {
			UIUtil.toast(getApplicationContext(), R.string.message_no_call_log);
		}
		// Reached after every start whatever the outcome, because the outer catch also falls
		// through to here.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void stop() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				CheckLastCallService.this.stopSelf();
			}
		}, 2000);
	}
	
	public void wakeUpAndUnlock(Context context) {
	}
}
