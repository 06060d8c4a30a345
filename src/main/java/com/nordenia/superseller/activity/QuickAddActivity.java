/*
 * Shows a prompt offering to add a new customer for a number received in the "number" extra. The
 * number is placed into the layout's message text and highlighted. Add opens the customer edit
 * screen with the same number, and cancel simply closes. A new intent to a running instance
 * refreshes the prompt through the same path.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordenia.superseller.R;

public class QuickAddActivity extends BaseActivity {

	 private TextView msgTV;
	 private Button addNewBtn;
	 private Button cancalBtn;
	 
	 /**
	  * Kept so the add handler can pass the number from the latest intent on to the edit screen.
	  */
	 private String number;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 // Keeps the screen on while this prompt is showing.
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 	 super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 protected void initViewAndData() {
		setContentView(R.layout.quick_add);
		msgTV = (TextView) findViewById(R.id.tv_msg) ;
		addNewBtn = (Button) findViewById(R.id.btn_add_new);
		cancalBtn = (Button) findViewById(R.id.btn_cancel);
		
		 
		Intent intent = this.getIntent();

		doIntent(intent);
		
		 this.setTitleColor(Color.BLACK);
		 this.setTitle(R.string.title_quick_update); 
	 }
	
	 private void doIntent(Intent intent){
		number = intent.getStringExtra("number");
		 
		// The layout text serves as a template whose {0} placeholder is replaced by the number.
		String msg = msgTV.getText().toString();
		msg = msg.replace("{0}", number);
		SpannableString numberSP = new SpannableString(msg);
		// The red span runs from the first space to the last space, so the template needs at least
		// one space; for example "Add 123 now" gives indexOf 3 and lastIndexOf 7, colouring "
		// 123".
		numberSP.setSpan(new ForegroundColorSpan(Color.parseColor("#B40202")), msg.indexOf(" "), msg.lastIndexOf(" "),
			Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		msgTV.setText(numberSP);
	 }

	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 
		 // Replacing the stored intent makes later getIntent calls return this newer intent.
		 this.setIntent(intent);
		 
		 doIntent(intent);
	 }
	 
	 @Override
	 protected void refreshData() {
	 }
	 
	 @Override
	 protected void initListener() {
		 addNewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.CUSTOMER.EDIT");
				intent.putExtra("number", number);

				startActivity(intent);
				// Closing here keeps the prompt from staying behind the edit screen.
				QuickAddActivity.this.finish();
			}
		});
		 
		cancalBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAddActivity.this.finish();
			}
		});
	 }
	 
}
