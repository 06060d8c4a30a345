/*
 * Shows a screen that either binds an account to the app or unbinds the one already bound. The
 * mode comes from the bound user found in Global or, failing that, in the private
 * SharedPreferences store. Both modes run the same LoginTask, which shows a progress dialog, calls
 * BindBiz.login off the main thread, and passes the ResponseTO and the submitted UserTO to a
 * per-click Callback. Binding saves the username, Des-encoded password and remote id to
 * SharedPreferences and Global; unbinding logs in with the decoded stored password and, on
 * success, removes the stored name and password. bindedUser is the shared state that picks the
 * mode, the labels and the dialog text.
 */
package com.nordenia.superseller.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.BindBiz;
import com.nordenia.superseller.to.ResponseTO;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.NetUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BindActivity extends BaseActivity {
	
	private TextView titleTV; // 顶部标题
	private ImageButton backIbtn; // 返回按钮
	private Button submitbtn; // 提交按钮
	private EditText usernameEdit; // 登录名输入框
	private EditText passwordEdit; // 密码输入框
	private Button regeditBtn; //注册按钮
	
	private Global global;
	private BindBiz bindBiz;
	/**
	 * Non-null means unbind mode; it is set in initViewAndData and read by the submit handler and
	 * by LoginTask.onPreExecute.
	 */
	private UserTO bindedUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Must run before initListener, whose listeners dereference the view fields assigned here.
	 */
	protected void initViewAndData() {
		setContentView(R.layout.bind); // 初始化布局
		try{
			// If construction throws, bindBiz stays null; LoginTask.doInBackground then fails
			// inside its try, reports the error and returns null, so the callback shows the
			// failure toast.
			bindBiz = new BindBiz(ctx);
		}catch(Exception ex){
			NLog.e(ex);
			this.reportException(ex);
		}
		titleTV = (TextView)findViewById(R.id.tv_title);
		backIbtn = (ImageButton)findViewById(R.id.ibtn_back);
		submitbtn = (Button) findViewById(R.id.btn_ok);
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		regeditBtn = (Button) findViewById(R.id.btn_regedit);
		global = (Global) getApplication();
		bindedUser = Global.getBindedUser();
		if(bindedUser == null){ // 如果未发现已绑定用户，则从SharedPreferences中取得绑定用户信息
			// The store is also handed to Global, so later code reaches the same file through
			// Global.getPrefer.
			SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
			Global.setPrefer(prefer);
			// 尝试读取SharedPreferences中的绑定用户信息
			String username = prefer.getString("bind_username", "").trim().replace("\\s*", "");
			String dark_password = prefer.getString("bind_dark_password", "").trim().replace("\\s*", "");
			// A missing id reads as 0.
			long remote_id = prefer.getLong("bind_remote_id", 0);
			// Both the name and the encoded password must be non-empty to restore a user; a stored
			// id alone is not enough.
			if((!username.equals("")) && (!dark_password.equals(""))){ // 有绑定用户
				UserTO tmpUser = new UserTO();
				tmpUser.username = username;
				tmpUser.darkPassword = dark_password;
				tmpUser.remoteId = remote_id;
				// Global's user is restored too, so other screens see the same bound account.
				Global.setUser(tmpUser);
				bindedUser = tmpUser;
			}
		}
		if(bindedUser != null){
			submitbtn.setText(R.string.account_unbind);
			titleTV.setText(R.string.account_unbind);
			usernameEdit.setText(bindedUser.username);
			// These three setters together stop the username field from taking focus by touch or
			// keyboard, so it is read-only in unbind mode.
			usernameEdit.setFocusable(false);
			usernameEdit.setClickable(false);
			usernameEdit.setFocusableInTouchMode(false);
			// No password is asked for when unbinding; the stored encoded one is used instead.
			passwordEdit.setVisibility(View.GONE);
			regeditBtn.setVisibility(View.INVISIBLE);
		}else{
			submitbtn.setText(R.string.account_bind);
			titleTV.setText(R.string.account_bind);
			regeditBtn.setVisibility(View.VISIBLE);
		}
	}
	
	protected void initListener() {
		backIbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 直接关闭页面
				finish(); 
			}
		});
		
		regeditBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REGEDIT");
				// This screen is closed after launching registration, so leaving registration does
				// not return here.
				startActivity(intent);
				finish();
			}
		});
		
		submitbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 判断网络是否可用
				ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				// A null active network means no connection; the bind branch also checks
				// NetUtils.getNetState after field validation.
				if(networkInfo != null){
					// 判断执行绑定还是解绑操作
					if(bindedUser != null){ // 解绑操作
						try{
							Des des = new Des();
							// 解密出真实密码来
							String true_password = bindedUser.darkPassword.trim().replace("\\s*", "");
							true_password = des.decode(true_password).trim()
									.replace("\\s*", "");
							bindedUser.password = true_password;
							LoginTask loginTask = new LoginTask(new Callback() {

								@Override
								public void onLoginFinish(ResponseTO responseTO,
										UserTO user) {
									if(responseTO != null){
										// Any responseCode other than -1 counts as success.
										if(responseTO.responseCode != -1){ // 解绑操作成功
											try{
												global.setUser(null);
												SharedPreferences.Editor editor = global.getPrefer(ctx).edit();
												// These are exactly the two keys initViewAndData
												// tests to decide whether a user is bound, so
												// removing them makes the next visit open in bind
												// mode.
												editor.remove("bind_username");
												editor.remove("bind_dark_password");
												editor.commit();
												finish(); // 关闭页面
											}catch(Exception ex){
												Toast.makeText(ctx, R.string.message_logout_failure, Toast.LENGTH_LONG).show();
												BindActivity.this.reportException(ex);
											}
										}else{
											Toast.makeText(ctx, R.string.message_logout_failure, Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(ctx, R.string.message_logout_failure, Toast.LENGTH_LONG).show();
									}
								}
								
							});
							// The surrounding catch covers Des creation, decoding and task start;
							// it reports the exception but shows no toast.
							loginTask.execute(bindedUser);
						}catch(Exception ex){
							BindActivity.this.reportException(ex);
						}
					}else{ // 执行绑定
						// 校验用户输入的内容
						if(usernameEdit.length() == 0){ // 用户名输入为空
							String msg = getString(R.string.error_empty_username);
							// The message gets a white ForegroundColorSpan over its whole length,
							// 0 to msg.length(), before being shown as the field's error.
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
							ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
							usernameEdit.setError(ssbuilder);
						}else if(passwordEdit.length() == 0){ // 密码输入为空
							String msg = getString(R.string.error_empty_password);
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
							ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
							passwordEdit.setError(ssbuilder);
						}else if(NetUtils.getNetState(ctx) == -1){ // 网络不可用
							toastMessage(R.string.message_not_find_network);
						} 
						else{ // 可以执行绑定
							// 调用登录接口进行绑定
							LoginTask loginTask = new LoginTask(new Callback() {
								
								@Override
								public void onLoginFinish(ResponseTO responseTO, UserTO bindUser) {
									if(responseTO != null){
										if(responseTO.responseCode != -1){
											try{
												// 提取绑定用户ID
												NodeList nodes = responseTO.childrenNode;
												int length = nodes.getLength();
												for (int i = 0; i < length; i++){
													Node node = nodes.item(i);
													if("userid".equals(node.getNodeName())){
														bindUser.remoteId = Long.parseLong(node.getTextContent());
													}
												}
												// 加密绑定用户的密码
												Des des = new Des();
												String darkPassword = des.encode(bindUser.password);
												bindUser.darkPassword = darkPassword;
												// 将绑定用户信息保存至SharedPreferences中，并写入Global类中
												SharedPreferences.Editor editor = global.getPrefer(ctx).edit();
												editor.putString("bind_username", bindUser.username);
												editor.putString("bind_dark_password", bindUser.darkPassword);
												editor.putLong("bind_remote_id", bindUser.remoteId);
												// is_new_bind and push_alias are written here but
												// read only outside this screen.
												editor.putBoolean("is_new_bind", true);
												editor.putString("push_alias", bindUser.username);
												editor.commit();
												Global.setUser(bindUser);
												// 绑定操作完成，关闭页面
												setResult(RESULT_OK);
												finish();
											}catch(Exception ex){
												Toast.makeText(ctx, R.string.message_bind_failure, Toast.LENGTH_LONG).show();
												BindActivity.this.reportException(ex);
											}
										}else{ // 后台服务器返回错误
											// For -1 the server's own responseMsg is shown instead
											// of a fixed string.
											Toast.makeText(ctx, responseTO.responseMsg, Toast.LENGTH_LONG).show();
										}
									}else{ // 错误
										Toast.makeText(ctx, R.string.message_bind_failure, Toast.LENGTH_LONG).show();
									}
								}
							});
							UserTO userInput = new UserTO();
							// This UserTO carries the plain username and password; LoginTask hands
							// this same object to the callback, which fills in remoteId and
							// darkPassword on it.
							userInput.username = usernameEdit.getText().toString().trim().replace("\\s*", "");
							userInput.password = passwordEdit.getText().toString().trim().replace("\\s*", "");
							loginTask.execute(userInput);
						}
					}
				}else{
					toastMessage(R.string.error_no_net);
				}
			}
		});
	}
	
	@Override
	protected void refreshData() {
		
	}
	
	// 登录操作的异步任务
	class LoginTask extends AsyncTask<UserTO, Void, ResponseTO>{
		
		private ProgressDialog dialog;
		/**
		 * Set in doInBackground from the first execute argument and passed back to the callback in
		 * onPostExecute, so the callback edits the very object that was submitted.
		 */
		private UserTO user;
		private Callback callback;
		
		public LoginTask(Callback callback){
			this.callback = callback;
		}

		@Override
		protected ResponseTO doInBackground(UserTO... params) {
			// Only the first argument is used; each execute call here passes one UserTO.
			user = params[0];
			ResponseTO responseTO = null;
			try{
				responseTO = bindBiz.login(user);
			}catch(Exception ex){
				reportException(ex);
			}
			// null means the call threw; both callbacks treat that as failure.
			return responseTO;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground; the dialog text follows the current
			// mode.
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.alert));
			if(bindedUser == null){
				dialog.setMessage(getString(R.string.message_binding));
			}else{
				dialog.setMessage(getString(R.string.message_logouting));
			}
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(ResponseTO result) {
			// The dialog is dismissed before the callback, which may finish the activity.
			dialog.dismiss();
			if(callback != null){
				callback.onLoginFinish(result, user);
			}
		}
		
	}
	
	/**
	 * Lets each click supply its own handling of the login result while one AsyncTask class does
	 * the work.
	 */
	private interface Callback{
		public void onLoginFinish(ResponseTO responseTO, UserTO user);
	}
}
