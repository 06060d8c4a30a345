/*
 * Runs a keypad screen that checks, sets or changes a value stored under the preference key
 * app_secret_safe. initViewAndData loads the stored value and the is_setting extra, then picks the
 * title and the starting step. initListener wires the keys, which edit one shared Editable, and
 * the confirm button, which moves through steps 0 to 2 when setting. Without is_setting, a
 * matching entry clears the stored secrets and returns to the splash screen. The listeners use
 * fields assigned in initViewAndData, so it must run first.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;

public class PasswordSafeActivity extends BaseActivity{

	private TextView titleText;
	private EditText passwordSafeEdit;
    private Button num00Btn;
    private Button num01Btn;
    private Button num02Btn;
    private Button num03Btn;
    private Button num04Btn;
    private Button num05Btn;
    private Button num06Btn;
    private Button num07Btn;
    private Button num08Btn;
    private Button num09Btn;
    private Button numxBtn;
    private ImageButton prevBtn;
    private Button confirmBtn;
    /**
     * Backing text of passwordSafeEdit, shared by every key listener; appending or deleting here
     * updates the field at once.
     */
    private Editable editable;
    /** 密码 */
    private String oldPasswordSafe;
	/**
	 * Keeps the first entry of the new value from step 1 so step 2 can compare the repeat against
	 * it.
	 */
	private String tempPasswordSafe;
	private SharedPreferences prefer;
	/** 判断用户是否已设置安全密码 */
	private boolean hasPasswordSafe;
	/** 是否进入设定流程 */
	private boolean isSetting;
	/** 
	 * 判断用户当前所处的步骤<br/>
	 * 0:正在输入原有安全密码<br/>
	 * 1:正在输入新安全密码<br/>
	 * 2:再次确认新密码
	 */
	private int inputTimes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.password_safe);
		
		prefer = Global.getPrefer(ctx);
		titleText = (TextView) findViewById(R.id.text_title);
		passwordSafeEdit = (EditText) findViewById(R.id.edit_password_safe);
		editable = passwordSafeEdit.getEditableText();
		
		num00Btn = (Button)findViewById(R.id.btn_00);
		num01Btn = (Button)findViewById(R.id.btn_01);
		num02Btn = (Button)findViewById(R.id.btn_02);
		num03Btn = (Button)findViewById(R.id.btn_03);
		num04Btn = (Button)findViewById(R.id.btn_04);
		num05Btn = (Button)findViewById(R.id.btn_05);
		num06Btn = (Button)findViewById(R.id.btn_06);
		num07Btn = (Button)findViewById(R.id.btn_07);
		num08Btn = (Button)findViewById(R.id.btn_08);
		num09Btn = (Button)findViewById(R.id.btn_09);
		numxBtn = (Button)findViewById(R.id.btn_x);
		prevBtn = (ImageButton)findViewById(R.id.btn_prev);
		confirmBtn = (Button)findViewById(R.id.btn_confirm);
		
		oldPasswordSafe = prefer.getString("app_secret_safe", "");
		// An empty stored string means nothing has been set yet.
		if("".equals(oldPasswordSafe)){
			hasPasswordSafe = false;
		} else {
			hasPasswordSafe = true;
		}
		isSetting = this.getIntent().getBooleanExtra("is_setting", false);
		if(isSetting){
			// With nothing stored there is no old value to verify, so the flow starts directly at
			// step 1.
			if(!hasPasswordSafe){
				titleText.setText(R.string.message_set_password_safe);
				inputTimes = 1;
			} else {
				titleText.setText(R.string.message_update_password_safe);
				inputTimes = 0;
			}
		} else {
			// Unlock mode leaves inputTimes untouched because the confirm handler ignores it
			// outside setting.
			titleText.setText(R.string.message_input_password_safe);
		}
	}
	
	@Override
	protected void refreshData() {

	}

	@Override
	protected void initListener() {
		num00Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(0));
			}
		});
		
		num01Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(1));
			}
		});
		
		num02Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(2));
			}
		});
		
		num03Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(3));
			}
		});
		
		num04Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(4));
			}
		});
		
		num05Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(5));
			}
		});
		
		num06Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(6));
			}
		});
		
		num07Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(7));
			}
		});
		
		num08Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(8));
			}
		});
		
		num09Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append(String.valueOf(9));
			}
		});
		
		numxBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editable.append("x");
			}
		});
		
		prevBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int currentEditableLen = editable.length();
				// The length guard keeps the delete range valid; on an empty field backspace does
				// nothing.
				if(currentEditableLen > 0){
					editable.delete(currentEditableLen - 1, currentEditableLen);
				}
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isSetting){
					switch(inputTimes){
						case 0:
							// A mismatch keeps the step at 0 and only shows an error title.
							if(oldPasswordSafe.equals(passwordSafeEdit.getText().toString())){
								inputTimes++;
								titleText.setText(R.string.message_update_password_safe_set);
							} else {
								titleText.setText(getString(R.string.error_card_num_error));									
							}
							break;
						case 1:
							// Only lengths of exactly 15 or 18 characters pass, and the x key
							// counts toward them; for example 16 characters shows the length error
							// and stays at step 1.
							if(passwordSafeEdit.length() == 15 || passwordSafeEdit.length() == 18){
								tempPasswordSafe = passwordSafeEdit.getText().toString();
								inputTimes++;
								titleText.setText(R.string.message_update_password_safe_again);
							} else {
								titleText.setText(getString(R.string.error_card_num_length));
							}
							break;
						case 2:
							// On a mismatch the step stays at 2 with no new title;
							// tempPasswordSafe is kept and the field is cleared below.
							if(tempPasswordSafe.equals(passwordSafeEdit.getText().toString())){
								//保存新密码
								SharedPreferences.Editor editor = prefer.edit();
								editor.remove("app_secret_safe");
								editor.putString("app_secret_safe", tempPasswordSafe);
								// commit writes synchronously, so the new value is stored before
								// finish closes the screen.
								editor.commit();
								
								finish();
							}
							break;
					}
				} else {
					// A match here removes both app_secret and app_secret_safe before leaving.
					if(oldPasswordSafe.equals(passwordSafeEdit.getText().toString())){
						// 删除密码
						SharedPreferences.Editor editor = prefer.edit();
						editor.remove("app_secret");
						editor.remove("app_secret_safe");
						editor.commit();
						
						// 回到Splash页
						Intent intent = new Intent("com.nordenia.superseller.SPLASH");
						// CLEAR_TOP closes any activities above an existing splash instance in the
						// task, so this screen does not remain on the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						titleText.setText(getString(R.string.error_card_num_error));
					}
				}
				// Runs after every branch, so each confirm press starts the next entry from an
				// empty field.
				editable.clear();
			}
		});
	}
}
