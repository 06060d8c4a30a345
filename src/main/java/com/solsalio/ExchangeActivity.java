/*
 * Shows a list of exchange apps, each with a live download status. onCreate asks ExchangeManager
 * for the ad list. Each Ad becomes an AppAdEnitity with its starting ApkDownloadStatus, and the
 * entries are bound to the ListView through AppAdListAdapter. A single-thread scheduler then runs
 * DownloadThread. It keeps recomputing every entry's status and posts UPDATE to mHandler, which
 * redraws the list. onStop ends the polling, onStart resumes it once the list exists, and the
 * entry list is shared by the polling thread and the UI thread.
 */
package com.solsalio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.aduu.exchange.Ad;
import cn.aduu.exchange.AdList;
import cn.aduu.exchange.AdListener;
import cn.aduu.exchange.ApkDownloadStatus;
import cn.aduu.exchange.ExchangeManager;

import com.nordenia.superseller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExchangeActivity extends Activity {
	/**
	 * The only message code that mHandler acts on; any other code is ignored.
	 */
	private static final int UPDATE = 1;
	LinearLayout layoutLoad;
	ListView appListView;
	Context context;
	List<AppAdEnitity> appAdEnitities;
	AppAdListAdapter appListAdapter;
	ScheduledExecutorService scheduler;
	DownloadThread download;
	Handler handler;
	long lastUpdatedTime = 0;
	private ImageButton backBtn;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
	 * main thread, so the adapter is notified on the UI thread.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				appListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_exchange);
		layoutLoad = (LinearLayout) findViewById(R.id.load);
		layoutLoad.setVisibility(View.GONE);
		// A single runnable instance that every scheduler reuses; it is passed to schedule and
		// never started as a thread of its own.
		download = new DownloadThread();
		context = this;
		appAdEnitities = new ArrayList<AppAdEnitity>();
		appListView = (ListView) findViewById(R.id.appList);
		backBtn = (ImageButton) findViewById(R.id.ibtn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Log.d("ExchangeDemo",
				"--------------------------------------------------->");
		// The loading layout shows between onStart and onFinish. A failure only writes a log line,
		// so the list stays empty and polling never starts.
		new ExchangeManager().getAdlist(context, new AdListener() {
			@Override
			public void onStart() {
				Log.d("ExchangeDemo", "start");
				layoutLoad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				Log.d("ExchangeDemo", "finish");
				layoutLoad.setVisibility(View.GONE);
			}

			@Override
			public void onReceiveFail(int code, String description) {
				Log.d("ExchangeDemo", "onReceiveFail" + description + "---"
						+ code);
			}

			@Override
			public void onReceiveSuccess(AdList list) {
				int vcode;
				Log.d("ExchangeDemo", "onReceiveSuccess");
				Log.d("ExchangeDemo", "" + list.size());
				for (Ad ad : list) {
					// Reset for each ad, so a null or unparsable version code such as "12a"
					// becomes 0 instead of carrying over the previous ad's value.
					vcode = 0;
					try {
						vcode = Integer.parseInt(ad.getVcode());
					} catch (Exception e) {
					}
					Log.d("ExchangeDemo", ad.getIcon() + ad.getApp_name()
							+ ad.getDetail() + ad.getAd_id());
					appAdEnitities.add(new AppAdEnitity(ad.getIcon(), ad
							.getApp_name(), ad.getSimple_memo(), ad
							.getDown_url(), ad.getPname(), vcode, ad.getVname(),
							ad.getUserNum(), ad.getSize()));
				}
				// Statuses are filled in before the adapter exists, so the first draw already
				// shows each app's current state.
				for (int i = 0; i < appAdEnitities.size(); i++) {
					appAdEnitities
							.get(i)
							.setStatus(
									new ApkDownloadStatus(context
											, appAdEnitities.get(i)
													.getDownload_url()
											, appAdEnitities.get(i)
													.getPackageName()
											, appAdEnitities.get(i)
													.getVcode()
											, appAdEnitities.get(i)
													.getVname())
											.getStatus());
				}

				appListAdapter = new AppAdListAdapter(context, appAdEnitities,
						appListView, list);
				appListView.setAdapter(appListAdapter);
				appListAdapter.notifyDataSetChanged();
				// Zero delay starts the endless polling loop at once on the scheduler's one
				// thread.
				if (scheduler == null)
					scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.schedule(download, 0, TimeUnit.SECONDS);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Back from onStop with the list loaded: polling starts again.
		if (appListAdapter != null && scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.schedule(download, 0, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A list that arrives after onStop starts polling that no onStop ends.
		if (scheduler != null)
			scheduler.shutdownNow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Before any list has loaded the scheduler is null, and the resulting exception is
		// swallowed here.
		try {
			scheduler.shutdownNow();
			// Clearing the field is what tells onStart to build a new scheduler.
			scheduler = null;
		} catch (Exception e) {
		}
	}

	class DownloadThread extends Thread {
		@Override
		public void run() {

			// The loop ends only through an interrupt. An interrupt that arrives during the status
			// pass sets the flag, so the following sleep throws at once.
			while (true) {
				for (int i = 0; i < appAdEnitities.size(); i++) {
					appAdEnitities
							.get(i)
							.setStatus(
									new ApkDownloadStatus(context
											, appAdEnitities.get(i)
													.getDownload_url()
											, appAdEnitities.get(i)
													.getPackageName()
											, appAdEnitities.get(i)
													.getVcode()
											, appAdEnitities.get(i)
													.getVname())
											.getStatus());
				}
				// obtainMessage targets mHandler, so sendToTarget delivers UPDATE to the main
				// thread.
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE;
				msg.sendToTarget();
				try {
					// Roughly one refresh every 700 ms while polling runs.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted by shutdownNow() in onStop: stop polling
					return;
				}
			}
		}
	}
}
