/*
 * Shows a grid of four report tiles; tapping one starts the "com.nordenia.superseller.REPORT"
 * action with a report_type extra of 1 to 4, the chart type codes ReportActivity reads. A share
 * link picks a random line from the report_share string array and passes it to ShareActivity. The
 * listeners use the views and the array that initViewAndData loads into fields.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.ShareTO;

import java.util.Random;

/**
 * 统计
 */
public class ReportGridActivity extends BaseActivity {

	private FrameLayout dayImproveFrame;
	private FrameLayout weekImproveFrame;
	private FrameLayout weekBargainFrame;
	private FrameLayout customerScatterFrame;

	private ImageButton backIBtn;
	private TextView shareTv;
	/**
	 * Loaded once from resources in initViewAndData; the share handler picks one line from it per
	 * tap.
	 */
	private String[] reportShareTxtArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.report_grid);

		dayImproveFrame = (FrameLayout) findViewById(R.id.frame_day_improve);
		weekImproveFrame = (FrameLayout) findViewById(R.id.frame_month_improve);
		weekBargainFrame = (FrameLayout) findViewById(R.id.frame_month_bargain);
		customerScatterFrame = (FrameLayout) findViewById(R.id.frame_customer_scatter);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		shareTv = (TextView) findViewById(R.id.action_share);
		reportShareTxtArray = getResources().getStringArray(R.array.report_share);
	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Type 1 is CHART_7_DAY_IMPROVE in ReportActivity; 2, 3 and 4 below are its 28-day
		// improvement, 28-day bargain and customer scatter charts.
		dayImproveFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REPORT");
				intent.putExtra("report_type", 1);
				startActivity(intent);
			}
		});
		weekImproveFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REPORT");
				intent.putExtra("report_type", 2);
				startActivity(intent);
			}
		});
		weekBargainFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REPORT");
				intent.putExtra("report_type", 3);
				startActivity(intent);
			}
		});
		customerScatterFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REPORT");
				intent.putExtra("report_type", 4);
				startActivity(intent);
			}
		});

		shareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Random rand = new Random();
				// nextInt(length) gives 0 to length − 1 and throws if the array is empty, so
				// report_share needs at least one line. With 5 lines the index is one of 0 through
				// 4.
				int index = rand.nextInt(reportShareTxtArray.length);
				String shareTxt = reportShareTxtArray[index];
				// Title, type and image name are fixed; only the share text changes between taps.
				ShareTO shareTO = new ShareTO();
				shareTO.shareText = shareTxt;
				shareTO.title = getString(R.string.app_name);
				shareTO.type = getString(R.string.title_stats);
				shareTO.imageName = "share_stats.png";
				ShareActivity.startShareActivity(ReportGridActivity.this, shareTO);
			}
		});
	}

	@Override
	protected void refreshData() {
	}
}
