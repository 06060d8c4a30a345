/*
 * Shows one message passed in the intent extra "msg_to" as a serialized MsgTO. Type 2 is shown as
 * received, with the sender label and receive icon; any other type is shown as sent. The index
 * button returns to the main screen and back closes this one.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.MsgTO;

public class MsgDetailActivity extends BaseActivity {

	private TextView usernameLabelTV;
	private TextView usernameTV;
	private TextView dateTV;
	private TextView contentTV;
	private Button indexBtn;
	private Button backBtn;
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.msg_detail);
		
		usernameLabelTV = (TextView)findViewById(R.id.tv_username_label);
		usernameTV = (TextView)findViewById(R.id.tv_username);
		dateTV = (TextView)findViewById(R.id.tv_date);
		contentTV = (TextView)findViewById(R.id.tv_msg_content);
		indexBtn = (Button)findViewById(R.id.btn_index);
		backBtn = (Button)findViewById(R.id.btn_back);
		
		// Filled by MsgHistoryActivity's item click, which puts the tapped row's record under this
		// key.
		MsgTO to = (MsgTO)getIntent().getSerializableExtra("msg_to");
		
		if(to.type == 2){
			usernameLabelTV.setText(R.string.sender_label);
		}else {
			usernameLabelTV.setText(R.string.receiver_label);
		}
		
		usernameTV.setText(to.username);
		if(to.type == 2){
			// The four ints are left, top, right and bottom drawable resource ids; 0 means none,
			// so the icon sits only to the right of the name.
			usernameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_receive, 0);
		}else{
			usernameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_send, 0);
		}
		dateTV.setText(to.date);	
		contentTV.setText(to.content);
	}

	@Override
	protected void initListener() {
		indexBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.MAIN");
				// With FLAG_ACTIVITY_CLEAR_TOP, if the main activity is already in the task, every
				// activity above it is finished, so the history and detail screens do not stay on
				// the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MsgDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void refreshData() {
						
	}

}
