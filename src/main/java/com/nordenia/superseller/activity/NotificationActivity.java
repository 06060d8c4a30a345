/*
 * Shows the timer tasks passed in the launching intent as a list, closes on the close button, and
 * opens a log list for the customer of a tapped task. initListener uses the button and list found
 * in initViewAndData, so it must run after it.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.NotificactionAdapter;
import com.nordenia.superseller.to.TimerTaskTO;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

	private ImageButton closeIBtn;

	private ListView list;

	private List<TimerTaskTO> tasks = new ArrayList<TimerTaskTO>();

	private NotificactionAdapter adapter;

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.notificaction_list);
		closeIBtn = (ImageButton) findViewById(R.id.ibtn_close);
		list = (ListView) findViewById(R.id.list_notificaction);
		// The extra is null when the intent lacks it; a value of another type fails this cast.
		tasks = (ArrayList<TimerTaskTO>) getIntent().getSerializableExtra(
				"timer_task_list");
		// Falling back to an empty list gives the adapter a non-null list and shows an empty
		// screen.
		if (tasks == null) {
			tasks = new ArrayList<TimerTaskTO>();
		}
		adapter = new NotificactionAdapter(ctx,
				R.layout.notificaction_list_item, tasks);
		list.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		closeIBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The log screen is reached by an action string, not a class, so whatever handles
				// that action is opened.
				Intent intent = new Intent("com.nordenia.superseller.LOG.LIST");
				intent.putExtra("customer_id", ((TimerTaskTO) parent
						.getItemAtPosition(position)).customerId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Nothing is reloaded here; the list keeps what the intent carried at launch.
	 */
	@Override
	protected void refreshData() {
		
	}
}
