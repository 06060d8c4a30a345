/*
 * Registers a new account. The register button first checks for a network connection, then
 * validates the username and both password fields in turn. A valid form is sent off the UI thread
 * by RegisteTask. On success, the user id returned by the server, the username and a DES-encoded
 * password are written to shared preferences and set as the global user, and then the screen
 * closes. Failures are shown as toasts.
 */
package com.nordenia.superseller.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.BindBiz;
import com.nordenia.superseller.to.ResponseTO;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;

import org.w3c.dom.Node;

public class RegeditActivity extends BaseActivity {
	private ImageButton backIBtn;
	private ImageButton regeditIBtn;
	private EditText userEdit;
	private EditText passEdit;
	private EditText repassEdit;
	private BindBiz bindBiz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.regedit);
		
		bindBiz = new BindBiz(ctx);
		
		backIBtn = (ImageButton)findViewById(R.id.ibtn_back);
		regeditIBtn = (ImageButton)findViewById(R.id.ibtn_regedit);
		userEdit = (EditText)findViewById(R.id.edit_username);	
		passEdit = (EditText)findViewById(R.id.edit_password);
		repassEdit = (EditText)findViewById(R.id.edit_repassword);
	}

	@Override
	protected void initListener() {
		backIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				finish();
			}
		});
		
		regeditIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectivityManager connectManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null active network means there is no connection; in that case nothing is
				// validated or sent.
				NetworkInfo network = connectManager.getActiveNetworkInfo();
				if(network != null){
					String userName = RegeditActivity.this.userEdit.getText().toString().trim();
					String password = RegeditActivity.this.passEdit.getText().toString().trim();
					String rePassword = RegeditActivity.this.repassEdit.getText().toString().trim();
					String message = "";
					
					// The checks run in order and stop at the first failure, whose message is set
					// on the matching field as an error in white text.
					if(userName.equals("")){
						
						message = getString(R.string.error_empty_username);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						userEdit.setError(ssbuilder);
					}else if(password.equals("")){
						
						message = getString(R.string.error_empty_password);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						passEdit.setError(ssbuilder);					
					}else if(password.length()<6 || password.length()>18){
						
						message = getString(R.string.error_pswd_short);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						passEdit.setError(ssbuilder);
					}else if(!password.equals(rePassword)){
						
						message = getString(R.string.error_equal_pass);						
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						repassEdit.setError(ssbuilder);
					}else{
						RegisteTask task = new RegisteTask();
						UserTO user = new UserTO();
						user.username = userEdit.getText().toString().trim();
						user.password = passEdit.getText().toString().trim();
						
						task.execute(user);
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
	
	/**
	 * Runs the registration call in the background and applies the result on the UI thread; a
	 * progress dialog stays up for the whole request.
	 */
	class RegisteTask extends AsyncTask<UserTO, Void, ResponseTO>{
		private ProgressDialog dialog;
		private UserTO user;
		@Override
		protected ResponseTO doInBackground(UserTO... user) {
			// Kept on the task so onPostExecute can add the remote id and the encoded password to
			// the same object.
			this.user = user[0];
			ResponseTO response = null;
			try {
				response = bindBiz.registe(user[0]);
			} catch (Exception e) {
				// Any exception leaves response null, which onPostExecute reports as a
				// registration failure.
				reportException(e);
			}
			return response;
		}
		
		@Override
	    protected void onPreExecute() {
	        dialog = new ProgressDialog(ctx);
	        dialog.setIcon(android.R.drawable.ic_dialog_info);
	        dialog.setTitle(getString(R.string.alert));
	        dialog.setMessage(getString(R.string.message_regediting));
	        dialog.show();
	    }

		@Override
		protected void onPostExecute(ResponseTO response) {
			dialog.dismiss();
			if(response != null){
				// A response code of -1 means the server refused the request; its message is shown
				// as it is.
				if(response.responseCode != -1){
					try{
						int childLength = response.childrenNode.getLength();
						// Scans the returned child nodes for one named userid and parses its text
						// as the remote id; a non-numeric value throws and is handled by the catch
						// below.
						for(int i = 0;i < childLength;i++){
							Node node = response.childrenNode.item(i);
							if("userid".equals(node.getNodeName())){
								user.remoteId = Long.parseLong(node.getTextContent());
							}
						}
						
						// Only the DES-encoded form of the password is written to preferences.
						Des des = new Des();
						user.darkPassword = des.encode(user.password);
						
						SharedPreferences.Editor editor = Global.getPrefer(ctx).edit();
						editor.putString("bind_username", user.username);
						editor.putString("bind_dark_password", user.darkPassword);
						editor.putLong("bind_remote_id", user.remoteId);						
						editor.putBoolean("is_new_bind", true);
						editor.putString("push_alias", user.username);
						// commit() writes synchronously, so the preferences are stored before the
						// user is made global and the screen closes.
						editor.commit();
						Global.setUser(user);
						finish();
					}catch(Exception e){
						Toast.makeText(ctx, R.string.message_regedit_failure, Toast.LENGTH_LONG).show();
						reportException(e);
					}
				}else{
					Toast.makeText(ctx, response.responseMsg, Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(ctx, R.string.message_regedit_failure, Toast.LENGTH_LONG).show();
			}
			
		}
	
	}

}
