/*
 * Shows the account screen, lets a bound user back up local sales data to cloud storage, and links
 * to the register, bind, recovery and change-password flows. On each resume, showBindedUser reads
 * the bound username and encrypted password from shared preferences and caches them in fields. It
 * uses them to switch between the logged-out and logged-in layouts, and the backup and recovery
 * dialogs later check the same fields. The backup path runs confirm dialog, binding check, network
 * check, then BackupTask. BackupTask turns every database table into one JSON object, writes it to
 * a timestamped file under external storage, and uploads that file under the account's remote id.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.BaseBiz;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.NetUtils;
import com.nordenia.superseller.utils.UIUtil;
import com.nordenia.superseller.utils.UpYunUtils;
import com.nordenia.superseller.utils.Uploader;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.GoalVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity{
	private ImageButton backBtn;
	private LinearLayout noUserLayout;
	private LinearLayout hasUserLayout;
	private Button registerBtn;
	private Button loginBtn;
	/**
	 * Filled by showBindedUser on every resume and read by the backup and recovery dialogs; empty
	 * strings mean no account is bound.
	 */
	private String username;
	private String darkPassword;
	private Button backupBtn;
	private Button recoveryBtn;
	private Button changePswdBtn;
	private TextView usernameTv;
	private TextView logoutTv;
	
	/**
	 * Convenience launcher; it starts the activity with a plain explicit intent and passes no
	 * extras.
	 */
	public static void startMyCenterActivity(Context context){
		Intent intent = new Intent(context,MyCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initViewAndData() {
		// Only finds and stores views here; listeners are attached in initListener and bound-user
		// state is filled in on resume.
		setContentView(R.layout.activity_my_center);
		backBtn = (ImageButton)findViewById(R.id.action_back);
		noUserLayout=(LinearLayout)findViewById(R.id.no_user_layout);
		hasUserLayout=(LinearLayout)findViewById(R.id.has_user_layout);
		registerBtn = (Button)findViewById(R.id.register_btn);
		loginBtn=(Button)findViewById(R.id.login_btn);
		backupBtn=(Button)findViewById(R.id.backup_btn);
		recoveryBtn=(Button)findViewById(R.id.recovery_btn);
		changePswdBtn=(Button)findViewById(R.id.change_pswd_btn);
		usernameTv = (TextView)findViewById(R.id.username_tv);
		logoutTv=(TextView)findViewById(R.id.action_logout);
		
	}

	@Override
	protected void refreshData() {
	}
	
	/**
	 * Reads the binding from the same preference file BackupTask uses and switches layouts; an
	 * account counts as bound only when both the name and the encrypted password are non-empty.
	 */
	private void showBindedUser() {
		SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer",Context.MODE_PRIVATE);
		// Hands the preferences to Global so other code reading Global sees the same preference
		// file.
		Global.setPrefer(prefer);
		username = prefer.getString("bind_username", "");
		darkPassword = prefer.getString("bind_dark_password", "");
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(darkPassword)) {
			logoutTv.setVisibility(View.VISIBLE);
			noUserLayout.setVisibility(View.GONE);
			hasUserLayout.setVisibility(View.VISIBLE);
			// The label shows the stored username after a fixed prefix, with no further
			// formatting.
			usernameTv.setText("帐号: "+username);
		} else {
			noUserLayout.setVisibility(View.VISIBLE);
			hasUserLayout.setVisibility(View.GONE);
			logoutTv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so returning from the bind, register or change-password
		// screens refreshes the layout and the cached credentials.
		showBindedUser();
	}

	@Override
	protected void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// View keeps only the last click listener, so the empty handlers here are replaced by the
		// ones registered further down for the same buttons.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		backupBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(MyCenterActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.alert))
					.setMessage(R.string.is_backup)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the values cached at the last resume; if either is empty, the
							// user is sent to the bind screen instead of backing up.
							if (TextUtils.isEmpty(username)||TextUtils.isEmpty(darkPassword)) {
								UIUtil.toast(MyCenterActivity.this, R.string.message_bind_first);
								// Opened through an implicit action string, so the target must
								// declare this action in its intent filter.
								Intent intent = new Intent("com.nordenia.superseller.BIND");
								startActivity(intent);
							} else {
								// A state of -1 from NetUtils is treated as offline, and the
								// backup is then not started.
								if(NetUtils.getNetState(MyCenterActivity.this)!=-1){
									BackupTask backTask = new BackupTask();
									backTask.execute();
								} else {
									Toast.makeText(MyCenterActivity.this, R.string.message_not_find_network,Toast.LENGTH_SHORT).show();
								}
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.create();
				dialog.show();
			}
		});
		recoveryBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(MyCenterActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.alert))
					.setMessage(R.string.is_recovery)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TextUtils.isEmpty(username)||TextUtils.isEmpty(darkPassword)) {
								UIUtil.toast(MyCenterActivity.this,R.string.message_bind_first);
								Intent intent = new Intent("com.nordenia.superseller.BIND");
								startActivity(intent);
							} else {
								// Unlike backup, recovery starts its task without checking the
								// network state first.
								new RecoverTask().execute();
							}
						}
						
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.create();
				dialog.show();
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.REGEDIT");
				startActivity(intent);
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.BIND");
				startActivity(intent);
			}
		});
		
		logoutTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.BIND");
				startActivity(intent);
			}
		});
		
		changePswdBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,ChangePswdActivity.class);
				startActivity(intent);
			}
		});
		
	}


	/**
	 * Runs a backup in three steps: onPreExecute shows a blocking progress dialog and resolves the
	 * bound user, doInBackground serializes and uploads, and onPostExecute reports the result and
	 * clears the tasking flag.
	 */
	public class BackupTask extends AsyncTask<Void, String, Boolean> {
		private ProgressDialog dialog;
		private UserTO user;
		/**
		 * Number of exported customers, set in the background and read in onPostExecute for the
		 * success message.
		 */
		private int customerCount=0;

		@Override
		protected void onPreExecute() {
			// Raised before any work starts and lowered only at the end of onPostExecute.
			tasking = true;
			dialog = new ProgressDialog(MyCenterActivity.this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.alert));
			dialog.setMessage(getString(R.string.message_backuping));
			// Not cancelable, so the user cannot leave the dialog while the backup runs.
			dialog.setCancelable(false);
			dialog.show();

			UserTO bindedUser = Global.getBindedUser();
			// Falls back to rebuilding the user from preferences when Global holds none, and
			// stores that user in Global for later calls.
			if(bindedUser==null){
				SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer",Context.MODE_PRIVATE);
				Global.setPrefer(prefer);
				
				String username = prefer.getString("bind_username","");
				String darkPassword = prefer.getString("bind_dark_password","");
				// A missing remote id reads as 0, which then becomes the uploaded file name.
				long remoteId = prefer.getLong("bind_remote_id", 0);
				
				if(!username.equals("")&&!darkPassword.equals("")){
					UserTO user = new UserTO();
					user.username=username;
					user.darkPassword=darkPassword;
					user.remoteId=remoteId;
					
					Global.setUser(user);
					bindedUser=user;
				}
			}
			// Decrypts the stored password before the background work starts. If this throws, user
			// stays null, doInBackground skips all work and the result is failure.
			try {
				Des des = new Des();
				bindedUser.password=des.decode(bindedUser.darkPassword);
				this.user=bindedUser;
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionUtils.reportError(MyCenterActivity.this,e);
			}// 解密密码
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			// Stays false unless the upload call returns a non-null result, so any exception along
			// the way reports failure.
			boolean isSuccessful = false;
			if(user!=null){
				try{
					BaseBiz biz = new BaseBiz(MyCenterActivity.this);
					List<CustomerVO> allCustomers = biz.getAllCustomer();
					JSONObject backupJson = new JSONObject();
					JSONArray allCustomersArr = new JSONArray();
					for (CustomerVO vo : allCustomers) {
						// Customers with teamId 0 are left out, and customerCount counts only the
						// ones exported.
						if (vo.teamId != 0)
							allCustomersArr.put((vo.toJson()));
					}
					customerCount = allCustomersArr.length();
					backupJson.put("Customers", allCustomersArr); // 客户

					List<DirectoryVO> allDirectorys = biz.getAllDirectorys();
					JSONArray allDirectorysArr = new JSONArray();
					for (DirectoryVO vo : allDirectorys) {
						// Directory entries and logs with customerId 0 are left out, just like
						// customers without a team.
						if (vo.customerId != 0)
							allDirectorysArr.put(vo.toJson());
					}
					backupJson.put("Directorys", allDirectorysArr); // 联系人

					List<LogVO> allLogs = biz.getAllLogs();
					JSONArray allLogsArr = new JSONArray();
					for (LogVO vo : allLogs) {
						if (vo.customerId != 0)
							allLogsArr.put(vo.toJson());
					}
					backupJson.put("Logs", allLogsArr); // 日志

					List<TeamVO> allTeams = biz.getAllTeam();
					JSONArray allTeamsArr = new JSONArray();
					// Teams, timer tasks, goals, performances, tags and email types are exported
					// in full, with no filtering.
					for (TeamVO vo : allTeams)
						allTeamsArr.put(vo.toJson());
					backupJson.put("Teams", allTeamsArr); // 团队

					List<TimerTaskVO> allTimerTask = biz.getAllTimerTask();
					JSONArray allTimerTasksArr = new JSONArray();
					for (TimerTaskVO vo : allTimerTask)
						allTimerTasksArr.put(vo.toJson());
					backupJson.put("TimerTasks", allTimerTasksArr); // 定时任务

					List<GoalVO> allGoal = biz.getAllGoal();
					JSONArray allGoalArr = new JSONArray();
					for (GoalVO vo : allGoal)
						allGoalArr.put(vo.toJson());
					backupJson.put("Goals", allGoalArr); // 团队目标

					List<PerformanceVO> allPerformance = biz.getAllPerformance();
					JSONArray allPerformanceArr = new JSONArray();
					for (PerformanceVO vo : allPerformance)
						allPerformanceArr.put(vo.toJson());
					backupJson.put("Performances", allPerformanceArr); // 业绩

					List<TagVO> allTag = biz.getAllTag();
					JSONArray allTagArr = new JSONArray();
					for (TagVO vo : allTag)
						allTagArr.put(vo.toJson());
					backupJson.put("Tags", allTagArr); // tag
					
					List<EmailTypeVO> allEmailType = biz.getAllEmailType();
					JSONArray allEmailTypeArr = new JSONArray();
					for (EmailTypeVO vo : allEmailType)
						allEmailTypeArr.put(vo.toJson());
					backupJson.put("EmailTypes", allEmailTypeArr); // EmailType
					
					// Current time in whole seconds, used as the local file name so each backup
					// gets its own file.
					long time = System.currentTimeMillis() / 1000;
					// All local backups go into a superseller folder at the root of external
					// storage, which is created on first use.
					String folder = (Environment.getExternalStorageDirectory()) .getAbsoluteFile() + File.separator + "superseller";
					File folderFile = new File(folder);
					if (!folderFile.exists()) {
						folderFile.mkdirs();
					} else {
						File[] files = folderFile.listFiles();
						// keep at most 50 local backups: drop the oldest one
						if(files.length>=50) {
							int index = 0;
							long minTime = System.currentTimeMillis();
							for(int i=0;i<files.length;i++){
								long lastTime = files[i].lastModified();
								if(lastTime<minTime){
									minTime=lastTime;
									index=i;
								}
							}
							NLog.i(minTime);
							files[index].delete();
						}
					}
					String filePath = folder + File.separator + time + ".txt";
					File file = new File(filePath);
					FileOutputStream fos = new FileOutputStream(file);
					// The JSON text is encoded with the platform default charset and copied to the
					// file in 512-byte chunks.
					ByteArrayInputStream byteIn = new ByteArrayInputStream(backupJson.toString().getBytes());
					BufferedInputStream bufferIn = new BufferedInputStream(byteIn);
					try {
						byte[] buffer = new byte[512];
						int len;
						while ((len = bufferIn.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
					} finally {
						fos.close();
					}
					bufferIn.close();
					byteIn.close();
					// The remote path depends only on the account's remote id, not on the local
					// timestamp, so every backup for an account uses the same remote name.
					String backFilePath = File.separator + user.remoteId+".txt";
					// The upload policy expires 50000 seconds after the current time in seconds.
					String policy = UpYunUtils.makePolicy(backFilePath,(System.currentTimeMillis()/1000)+50000, Constants.UPYUN_BUCKET_NAME);
					String signature = UpYunUtils.signature(policy+ "&"+ "UPYUN_FORM_API_KEY");
					// Success is decided only by Uploader returning a non-null value.
					if (Uploader.upload(policy, signature, Constants.UPYUN_BUCKET_NAME, file) != null)
						isSuccessful = true;
				} catch(Exception e){
					NLog.e(e);
					ExceptionUtils.reportError(MyCenterActivity.this,e);
				}
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			// Dismissal errors are swallowed and the field is cleared in finally, so the result is
			// still shown and the tasking flag still reset.
			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			} catch (IllegalArgumentException e) {

			} catch (Exception e) {

			} finally {
				dialog = null;
			}

			if (isSuccessful) {
				
				// Refreshes the uploader's cache before the success message is shown.
				Uploader.refreshCache(MyCenterActivity.this);
	
				AlertDialog alert = new AlertDialog.Builder(MyCenterActivity.this)
					.setTitle(R.string.message_backup_successful)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(getString(R.string.message_backup_customer).replace("{0}", ""+customerCount))
					.setPositiveButton(R.string.confirm, null)
					.create();
				alert.show();
			} else {
				Toast.makeText(MyCenterActivity.this, R.string.message_backup_failure, Toast.LENGTH_SHORT).show();
			}
			
			// Cleared on both success and failure, after the user has been told the result.
			tasking = false;
		}
	}
}
