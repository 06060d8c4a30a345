/*
 * Shows an about screen. It builds a styled heading from the app name and the installed version,
 * shows the version again on its own, and opens the website and forum links in a browser. The
 * feedback button opens Umeng's feedback screen and the back button finishes the activity.
 * BaseActivity.onCreate drives the setup by calling initViewAndData and then initListener.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.umeng.fb.FeedbackAgent;

public class AboutActivity extends BaseActivity {

	private TextView infoTV;
	
	private TextView websiteTV;
	
	private TextView bbsTV;
	
	private TextView versionTV;

	private ImageButton backIBtn;
	
	private TextView feedbackIBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Views are looked up here because initListener runs right after this and attaches handlers to
	 * them.
	 */
	protected void initViewAndData() {
		setContentView(R.layout.about);

		infoTV = (TextView) findViewById(R.id.tv_info);
		websiteTV = (TextView) findViewById(R.id.tv_website_link);
		bbsTV = (TextView) findViewById(R.id.tv_bbs_link);
		versionTV = (TextView) findViewById(R.id.tv_version);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		feedbackIBtn = (TextView) findViewById(R.id.ibtn_feedback);
		
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.app_name));
		// If the package lookup fails, the exception goes to reportException and the heading holds
		// only the app name.
		try {
			builder.append(" ").append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			this.reportException(e);
		}
		String info = builder.toString();
		// first letter in red, version part at half size
		SpannableString span = new SpannableString(info);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#B40202")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Worked example: for the text "Abc 2.1", indexOf(" ") is 3, so the span covers indices 3
		// to 7 and the space plus the version shrink to half size.
		span.setSpan(new RelativeSizeSpan(0.5f), info.indexOf(" "), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoTV.setText(span);
	}

	protected void initListener() {
		
		websiteTV.setText(Html.fromHtml("www.sales-app.example"));
		websiteTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on the parsed URI lets the system choose which app opens the page.
				Uri uri = Uri.parse("http://www.sales-app.example");  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
			}
		});
		
		bbsTV.setText(Html.fromHtml("bbs.sales-app.example"));
		bbsTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label shows only the forum host, but a click opens a specific list page on
				// it.
				Uri uri = Uri.parse("http://bbs.sales-app.example/XSBB/list.aspx");  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
			}
		});
		
		backIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		feedbackIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ctx is this activity; BaseActivity.onCreate assigns it before any listener can
				// fire.
				FeedbackAgent agent = new FeedbackAgent(ctx);
				agent.startFeedbackActivity();
			}
		});
		
		try {
			// Unlike the heading, a lookup failure here only prints the stack trace and leaves the
			// version view as it was.
			versionTV.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty: RecoverTask calls this after a successful restore from the options menu, and
	 * this screen has no restored data to reload.
	 */
	protected void refreshData() {

	}

}
