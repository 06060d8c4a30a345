/*
 * Settings screen that reads its stored switches from shared preferences and writes each change
 * back at once with commit. initViewAndData finds the views, restores a bound account from
 * preferences if Global has none, and snapshots the saved password, sort order and three switches.
 * initListener attaches every listener first and only then pushes the snapshot into the widgets.
 * Setting the app password and binding an account happen in other screens opened for a result.
 * onActivityResult re-reads preferences to decide what those screens did.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.PreferencesUtil;
import com.nordenia.superseller.utils.StringUtils;

public class SettingActivity extends BaseActivity {
    /**
     * Both codes are matched in onActivityResult; other codes fall through to the superclass.
     */
    private static final int REQUEST_PASSWORD = 100;
    private static final int REQUEST_ACCOUNT = 101; 
    private ImageButton backIBtn;
    private ToggleButton passwordToggle;
    private ToggleButton autoCallListenerToggle;
    private TextView updatePasswordTV;
    private TextView safePasswordTV;
    private ToggleButton syncAddToggle;
    private ToggleButton callCustomerInfoToggle;
    private TextView tagManagerTv;
    private TextView teamManagerTv; 
    private RadioGroup defaultSortRadioGroup; 
    /**
     * This field is used by all the listeners. The account blocks declare a local prefer that
     * shadows it and read the "super_seller_shared_prefer" file directly.
     */
    private SharedPreferences prefer;
    private TextView accountTV;
    private String oldPassword;
    private int oldDefaultSort;
    private boolean syncAdd;
    private boolean autoCallListener;
    private boolean callCustomerInfoListener;
    
    private TextView aboutTv;
    private TextView sysMsgTv;
    private FrameLayout sysMsgLayout;
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.setting);
		
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		passwordToggle = (ToggleButton) findViewById(R.id.toggle_password);
		autoCallListenerToggle = (ToggleButton) findViewById(R.id.toggle_auto_call_listener);
		callCustomerInfoToggle = (ToggleButton) findViewById(R.id.toggle_call_customer_info);
		updatePasswordTV = (TextView) findViewById(R.id.tv_set_password);
		safePasswordTV = (TextView) findViewById(R.id.tv_password_safe);
		syncAddToggle = (ToggleButton) findViewById(R.id.toggle_sync_add);
		tagManagerTv = (TextView) findViewById(R.id.tag_manager_tv);
		teamManagerTv = (TextView) findViewById(R.id.team_manager_tv);
		defaultSortRadioGroup = (RadioGroup) findViewById(R.id.radio_group_default_sort);
		accountTV = (TextView) findViewById(R.id.tv_account);
		aboutTv = (TextView) findViewById(R.id.about_btn);
		sysMsgTv = (TextView)findViewById(R.id.sys_msg_btn);
		sysMsgLayout = (FrameLayout)findViewById(R.id.sys_msg_layout);
		
		// A user is rebuilt only when both bind_username and bind_dark_password are non-empty;
		// bind_remote_id falls back to 0. The label then offers unbinding if a user exists and
		// binding if not.
		UserTO bindedUser = Global.getBindedUser();
		if(bindedUser == null){
			SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
			Global.setPrefer(prefer);
			String username = prefer.getString("bind_username", "");
			String darkPassword = prefer.getString("bind_dark_password", "");
			long remoteId = prefer.getLong("bind_remote_id", 0);
			if(!username.equals("") && !darkPassword.equals("")){
				UserTO user = new UserTO();
				user.username = username;
				user.darkPassword = darkPassword;
				user.remoteId = remoteId;
				Global.setUser(user);
				bindedUser = user;
			}
		}
		if(bindedUser == null){
			accountTV.setText(R.string.account_bind);
		}else{
			accountTV.setText(R.string.account_unbind);
		}
		
		// These values are applied to the widgets at the end of initListener, after the listeners
		// are attached.
		prefer = Global.getPrefer(ctx);
		oldPassword = prefer.getString("app_secret", "");
		// A missing default_sort counts as 1, sort by name, as on the home screen. The three
		// switches below default to on.
		oldDefaultSort = prefer.getInt("default_sort", 1);
		syncAdd = prefer.getBoolean("sync_add", true);
		autoCallListener = prefer.getBoolean("auto_call_listener", true);
		callCustomerInfoListener = prefer.getBoolean("call_customer_info_listener", true);
	}

	@Override
	protected void initListener() {
		backIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		accountTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.BIND");
				startActivityForResult(intent,REQUEST_ACCOUNT);
			}
		});
		
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on with no stored secret opens the password screen for a
				// result. If a secret already exists, it only reveals the change-password and
				// safe-password rows.
				if(isChecked){
					if(StringUtils.isEmpty(oldPassword)){
						Intent intent = new Intent("com.nordenia.superseller.PASSWORD");
						intent.putExtra("is_setting", true);
						startActivityForResult(intent, REQUEST_PASSWORD);
					}else{
						updatePasswordTV.setVisibility(View.VISIBLE);
						safePasswordTV.setVisibility(View.VISIBLE);
					}
				}else{
					// Turning it off deletes both secret keys and empties oldPassword. The next
					// switch-on then opens the password screen again instead of just showing the
					// rows.
					SharedPreferences.Editor editor = prefer.edit();
					editor.remove("app_secret");
					editor.remove("app_secret_safe");
					editor.commit();
					oldPassword = "";
					updatePasswordTV.setVisibility(View.GONE);
					safePasswordTV.setVisibility(View.GONE);
				}
			}
		});
		
		updatePasswordTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.PASSWORD");
				intent.putExtra("is_setting", true);
				startActivityForResult(intent, REQUEST_PASSWORD);
			}
		});
		
		safePasswordTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.PASSWORD.SAFE");
				intent.putExtra("is_setting", true);
				startActivity(intent);
			}
		});
		
		syncAddToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = prefer.edit();
					editor.putBoolean("sync_add",isChecked);
					editor.commit();
			}
		});
		
		autoCallListenerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = prefer.edit();
					editor.putBoolean("auto_call_listener",isChecked);
					editor.commit();
			}
		});
		
		callCustomerInfoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = prefer.edit();
					editor.putBoolean("call_customer_info_listener",isChecked);
					editor.commit();
			}
		});
		
		defaultSortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 1 = sort by name, 2 = sort by last contact time
				int orderType = 1;
				// Any checked id other than radio_contact_time stores 1. Every change also sets
				// the Global refresh-and-change-sort flag.
				if(checkedId == R.id.radio_contact_time){
					orderType = 2;
				}
				SharedPreferences.Editor editor = prefer.edit();
				editor.putInt("default_sort", orderType);
				editor.commit();
				Global.setIsRefreshHomeActivityAndChangeSort(true);
			}
		});
		
		// Because listeners are attached by now, each setChecked or check that changes state fires
		// its listener. With a stored password, the switch-on branch shows the two password rows.
		// A toggle switched on writes its true value back to preferences, and the radio check
		// stores the sort value again and raises the Global flag.
		if(!StringUtils.isEmpty(oldPassword)){
			passwordToggle.setChecked(true);
		}
		
		if(oldDefaultSort==1){
			defaultSortRadioGroup.check(R.id.radio_name);
		}else{
			defaultSortRadioGroup.check(R.id.radio_contact_time);
		}
		
		if(syncAdd){
			syncAddToggle.setChecked(true);
		}else{
			syncAddToggle.setChecked(false);
		}
		
		if(autoCallListener){
			autoCallListenerToggle.setChecked(true);
		}else{
			autoCallListenerToggle.setChecked(false);
		}
		
		if(callCustomerInfoListener){
			callCustomerInfoToggle.setChecked(true);
		}else{
			callCustomerInfoToggle.setChecked(false);
		}
		
		tagManagerTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.nordenia.superseller.TAG_EDIT");
				startActivity(intent);
			}
		});
		
		teamManagerTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.nordenia.superseller.TEAM.LIST");
				startActivity(intent);
			}
		});
		
		aboutTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent("com.nordenia.superseller.ABOUT");
				startActivity(aboutIntent);
			}
		});
		
		// The red dot is driven by a flag kept through PreferencesUtil and is drawn at the right
		// of the system-message label.
		boolean isShowRedPoint = (Boolean)PreferencesUtil.get(this, "is_show_sys_msg_red_point", false);
		if(isShowRedPoint){
			Drawable drawable = getResources().getDrawable(R.drawable.red_point);
			sysMsgTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
		
		sysMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before the system-message screen opens, so the dot is gone
				// when the user comes back.
				dissmissMsgRedPoint();
				Intent sysMsgIntent = new Intent("com.nordenia.superseller.SYS_MSG");
				startActivity(sysMsgIntent);
			}
		});
	}

	@Override
	protected void refreshData() {
	}
	
	   public void dissmissMsgRedPoint(){
			PreferencesUtil.put(this, "is_show_sys_msg_red_point", false);
			sysMsgTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	    }
	    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_PASSWORD:
			// resultCode is ignored; the stored app_secret decides. If none was saved, unchecking
			// the switch fires its off branch, which removes the keys and hides the rows.
			String secret = prefer.getString("app_secret", "");
			if(StringUtils.isEmpty(secret)){
				passwordToggle.setChecked(false);
			}else{
				updatePasswordTV.setVisibility(View.VISIBLE);
				safePasswordTV.setVisibility(View.VISIBLE);
			}
			break;
		case REQUEST_ACCOUNT:
			// Same restore as in initViewAndData, so the label reflects whatever the bind screen
			// stored.
			UserTO bindedUser = Global.getBindedUser();
			if(bindedUser == null){
				SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
				Global.setPrefer(prefer);
				String username = prefer.getString("bind_username", "");
				String darkPassword = prefer.getString("bind_dark_password", "");
				long remoteId = prefer.getLong("bind_remote_id", 0);
				if(!username.equals("") && !darkPassword.equals("")){
					UserTO user = new UserTO();
					user.username = username;
					user.darkPassword = darkPassword;
					user.remoteId = remoteId;
					Global.setUser(user);
					bindedUser = user;
				}
			}
			if(bindedUser == null){
				accountTV.setText(R.string.account_bind);
			}else{
				accountTV.setText(R.string.account_unbind);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
