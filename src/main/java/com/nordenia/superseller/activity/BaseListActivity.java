/*
 * Provides a base list screen that sets up shared context, resources and an inflater, then hands
 * view and listener setup to subclasses through init. It also supplies a common options menu for
 * backup, restore, recommending by SMS, feedback, about and exit, plus toast, error-report and
 * analytics helpers. Backup gathers every table through BaseBiz into one JSON object, writes it to
 * external storage and uploads it; restore shows a countdown dialog, then downloads the user's
 * file and reloads every table in one database transaction. The tasking flag is raised by both
 * long tasks and blocks the back key until their onPostExecute runs. Exit works by broadcast: each
 * resumed screen of this type registers a receiver that finishes it.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.BaseBiz;
import com.nordenia.superseller.dao.SellerContentProvider;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.NetUtils;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ListActivity基类
 *
 */
public abstract class BaseListActivity extends ListActivity {

	/**
	 * Set in onCreate before init runs, so subclasses can rely on these three in initViewAndData
	 * and initListener.
	 */
	protected Context ctx;
	protected Resources res;
	protected LayoutInflater inflater;

	private final static int OPTION_MENU_FEEDBACK = 100;
	private final static int OPTION_MENU_EXIT = 102;
	private final static int OPTION_MENU_ABOUT = 103;
	private final static int OPTION_MENU_BACKUP = 104;
	private final static int OPTION_MENU_RECOVER = 105;
	private final static int OPTION_MENU_RECOMMEND = 106;
	/**
	 * True from a backup's or restore's onPreExecute until its onPostExecute; while true the back
	 * key is ignored.
	 */
	protected boolean tasking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		res = getResources();
		inflater = LayoutInflater.from(ctx);
		// Runs last so that ctx, res and inflater are already set when the subclass hooks run.
		init();
	}

	/**
	 * Views and data are built before listeners are attached, so listeners can refer to views that
	 * already exist.
	 */
	protected void init() {
		initViewAndData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action matches the one sent by the exit menu item, so choosing exit on any screen
		// finishes every screen that has registered this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.filter.EXIT_ACTION");
		registerReceiver(broadcastReceiver, filter);
		MobclickAgent.onResume(ctx);
	}

	@Override
	protected void onPause() {
		// The analytics pause call pairs with the onResume call so that session time is counted
		// per visible screen.
		MobclickAgent.onPause(ctx);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters in onDestroy rather than onPause, so a paused screen in the back stack still
		// receives the exit broadcast and finishes.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Ignores the intent's contents; receiving the exit action is enough to close the activity.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Keeps the user on the screen while a backup or restore is running, so the task's dialog
		// and callbacks still have a live activity.
		if (!tasking) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share group 0 and order 0, so they appear in the order they are added here.
		menu.add(0, OPTION_MENU_BACKUP, 0, R.string.backup).setIcon(R.drawable.menu_backup);
		menu.add(0, OPTION_MENU_RECOVER, 0, R.string.recover).setIcon(R.drawable.menu_recover);
		menu.add(0, OPTION_MENU_RECOMMEND, 0, R.string.recommend).setIcon(R.drawable.menu_star);
		menu.add(0, OPTION_MENU_FEEDBACK, 0, R.string.feedback).setIcon(R.drawable.menu_feedback);
		menu.add(0, OPTION_MENU_ABOUT, 0, R.string.about).setIcon(R.drawable.menu_about);
		menu.add(0, OPTION_MENU_EXIT, 0, R.string.exit).setIcon(R.drawable.menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Read once per selection; only backup and restore use it, and -1 is treated as having no
		// network.
		int netType = NetUtils.getNetState(ctx);
		switch (item.getItemId()) {
		case OPTION_MENU_EXIT:
			// Sent as a broadcast so every screen listening for it finishes, not only this one.
			intent.setAction("broadcast.filter.EXIT_ACTION");
			sendBroadcast(intent);
			break;
		case OPTION_MENU_ABOUT:
			intent.setAction("com.nordenia.superseller.ABOUT");
			startActivity(intent);
			break;
		case OPTION_MENU_FEEDBACK:
			FeedbackAgent agent = new FeedbackAgent(ctx);
			agent.startFeedbackActivity();
			break;
		case OPTION_MENU_BACKUP:
			// With no network, a toast is shown instead and no task starts.
			if(netType!=-1){
			   new BackupTask().execute();
			}else{
			   this.toastMessage(R.string.message_not_find_network);
			}
			break;
		case OPTION_MENU_RECOVER:
			if(netType!=-1){
			   new PreRecoverTask().execute();
			}else{
			   this.toastMessage(R.string.message_not_find_network);
			}
			break;
		case OPTION_MENU_RECOMMEND:
			// An empty smsto: address opens the SMS app with only the body filled in, leaving the
			// recipient to the user.
			Uri smsToUri = Uri.parse("smsto:");  
			intent.setAction(android.content.Intent.ACTION_SENDTO);  
			intent.setData(smsToUri);  
			intent.putExtra("sms_body", this.getString(R.string.message_recommend));  
			startActivity(intent);  
		}

		return true;
	}

	/**
	 * Passes the exception to ExceptionUtils with this screen's context.
	 */
	protected void reportException(Exception e) {
		ExceptionUtils.reportError(ctx, e);
	}

	protected void toastMessage(int msgId) {
		Toast.makeText(ctx, msgId, Toast.LENGTH_SHORT).show();
	}

	protected void toastMessage(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called from init after initViewAndData, so views created there are available when listeners
	 * are attached.
	 */
	protected abstract void initListener();

	protected abstract void initViewAndData();

	/**
	 * Called after a successful restore so the subclass can reload its list from the restored
	 * tables.
	 */
	protected abstract void refreshData();

	/**
	 * Builds the JSON backup and uploads it, with a non-cancelable progress dialog shown until
	 * onPostExecute.
	 */
	class BackupTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private UserTO user;

		@Override
		protected void onPreExecute() {
			tasking = true;
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.alert));
			dialog.setMessage(getString(R.string.message_backuping));
			dialog.setCancelable(false);
			dialog.show();

			// When no bound user is cached in Global, it is rebuilt from shared preferences, but
			// only if both the stored username and the encoded password are non-empty.
			UserTO bindedUser = Global.getBindedUser();
			if (bindedUser == null) {
				SharedPreferences prefer = getSharedPreferences(
						"super_seller_shared_prefer", Context.MODE_PRIVATE);
				Global.setPrefer(prefer);
				String username = prefer
						.getString("bind_username", "");
				String darkPassword = prefer.getString("bind_dark_password",
						"");
				long remoteId = prefer.getLong("bind_remote_id", 0L);
				if (!username.equals("") && !darkPassword.equals("")) {
					UserTO user = new UserTO();
					user.username = username;
					user.darkPassword = darkPassword;
					user.remoteId = remoteId;
					Global.setUser(user);
					bindedUser = user;
				}
			}

			try {
				Des des = new Des();
				// If there is still no bound user, or decoding throws, the exception is reported
				// and this.user stays null, so doInBackground returns false.
				bindedUser.password = des.decode(bindedUser.darkPassword);
				this.user = bindedUser;
			} catch (Exception e) {
				e.printStackTrace();
				reportException(e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... none) {
			boolean isSuccessful = false;
			// A null user means no bound account could be loaded, so the task reports failure
			// without touching the database or the network.
			if (user == null)
				return false;

			try {
				BaseBiz baseBiz = new BaseBiz(ctx);
				// -------------Customer---------------------
				List<CustomerVO> allCustomers = baseBiz.getAllCustomer();
				JSONObject backupJson = new JSONObject();
				JSONArray allCustomersArr = new JSONArray();

				// Customers with teamId 0 are left out of the backup; directories and logs below
				// are likewise skipped when their customerId is 0.
				for (CustomerVO vo : allCustomers) {
					if (vo.teamId != 0)
						allCustomersArr.put(vo.toJson());
				}
				backupJson.put("Customers", allCustomersArr);
				// -----------Directory--------------------
				List<DirectoryVO> allDirectorys = baseBiz.getAllDirectorys();
				JSONArray allDirectorysArr = new JSONArray();
				for (DirectoryVO vo : allDirectorys) {
					if (vo.customerId != 0)
						allDirectorysArr.put(vo.toJson());
				}
				backupJson.put("Directorys", allDirectorysArr);
				List<LogVO> allLogs = baseBiz.getAllLogs();
				JSONArray allLogsArr = new JSONArray();
				for (LogVO vo : allLogs) {
					if (vo.customerId != 0)
						allLogsArr.put(vo.toJson());
				}
				backupJson.put("Logs", allLogsArr);
				List<TeamVO> allTeams = baseBiz.getAllTeam();
				JSONArray allTeamsArr = new JSONArray();
				// Teams, timer tasks, goals, performances, tags and email types are all written
				// with no filter.
				for (TeamVO vo : allTeams) {
					allTeamsArr.put(vo.toJson());
				}
				backupJson.put("Teams", allTeamsArr);
				List<TimerTaskVO> allTimerTask = baseBiz.getAllTimerTask();
				JSONArray allTimerTasksArr = new JSONArray();
				for (TimerTaskVO vo : allTimerTask) {
					allTimerTasksArr.put(vo.toJson());
				}
				backupJson.put("TimerTasks", allTimerTasksArr);
				List<GoalVO> allGoal = baseBiz.getAllGoal();
				JSONArray allGoalArr = new JSONArray();
				for (GoalVO vo : allGoal) {
					allGoalArr.put(vo.toJson());
				}
				backupJson.put("Goals", allGoalArr);
				List<PerformanceVO> allPerformance = baseBiz.getAllPerformance();
				JSONArray allPerformanceArr = new JSONArray();
				for (PerformanceVO vo : allPerformance) {
					allPerformanceArr.put(vo.toJson());
				}
				backupJson.put("Performances", allPerformanceArr);
				List<TagVO> allTag = baseBiz.getAllTag();
				JSONArray allTagArr = new JSONArray();
				for(TagVO vo:allTag) {
					allTagArr.put(vo.toJson());
				}
				backupJson.put("Tags", allTagArr);
				List<EmailTypeVO> allEmailType = baseBiz.getAllEmailType();
				JSONArray allEmailTypeArr = new JSONArray();
				for(EmailTypeVO vo:allEmailType) {
					allEmailTypeArr.put(vo.toJson());
				}
				backupJson.put("EmailTypes", allEmailTypeArr);
		
				// Seconds since the epoch name the local file; for example a value of 1234567890
				// gives 1234567890.txt in the superseller folder.
				long time = System.currentTimeMillis() / 1000;
				String folder = Environment.getExternalStorageDirectory()
						.getAbsoluteFile() + "/superseller";
				File folderFile = new File(folder);
				// A new folder is created if missing; otherwise, before writing, the folder is
				// pruned when it already holds 50 or more files.
				if( !folderFile.exists() ){
				   folderFile.mkdirs();
				}else{
					//删除旧的文件
					File[] files = folderFile.listFiles();
					// Finds the file with the smallest lastModified time and deletes only that
					// one; for example with 50 files whose oldest was modified first, that file is
					// removed and the new backup makes 50 again.
					if( files.length >= 50 ){
						int index = 0;
						long minTime = System.currentTimeMillis();
						for( int i=0;i<files.length;i++ ){
						    long lastTime = files[i].lastModified();
						    if( lastTime < minTime ){
						    	minTime = lastTime;
						    	index = i;
						    }
						}
						NLog.i(minTime);
						files[index].delete();
					}
				}
				// The local copy is written in full and closed before upload, since the uploader
				// reads this same file.
				String filePath = folder + "/" + time + ".txt";
				File file = new File(filePath);
				FileOutputStream fos = new FileOutputStream(file);
				// getBytes uses the platform default charset, which matches FileReader's default
				// in RecoverTask when the file is read back.
				ByteArrayInputStream byteIn = new ByteArrayInputStream(
						backupJson.toString().getBytes());
				BufferedInputStream bufferIn = new BufferedInputStream(byteIn);
				byte[] buffer = new byte[512];
				int len = 0;
				try {
					while ((len = bufferIn.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}

					fos.flush();
				} finally {
					fos.close();
				}

				bufferIn.close();
				byteIn.close();

				// The remote name depends only on remoteId, e.g. 42 gives /42.txt, the same name
				// RecoverTask downloads from.
				String backFilePath = "/" + this.user.remoteId + ".txt";
				// The policy's expiry is the current time in seconds plus 50000.
				String policy = UpYunUtils.makePolicy(backFilePath, System.currentTimeMillis() / 1000 + 50000, Constants.UPYUN_BUCKET_NAME);
				String signature = UpYunUtils.signature( policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");

				// Success is judged only by Uploader returning a non-null result; any exception
				// leaves isSuccessful false.
				String result = Uploader.upload(policy, signature, Constants.UPYUN_BUCKET_NAME, file);
				if (result != null) {
					isSuccessful = true;
				}
			} catch (Exception e) {
				NLog.e(e);
				reportException(e);
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			// Dismissing and clearing tasking here also covers the failure path, since
			// doInBackground catches every exception and still returns.
			dialog.dismiss();
			if (isSuccessful)
				toastMessage(R.string.message_backup_successful);
			else
				toastMessage(R.string.message_backup_failure);
			tasking = false;
		}
	}
	
	// Shows a countdown before the confirm button of the recover dialog appears
	class PreRecoverTask extends AsyncTask<Void,Integer,Void> {
		/**
		 * Becomes true only when the count reaches 0, and the confirm button does nothing until
		 * then.
		 */
		private boolean ended;
		/**
		 * Starting count in seconds; the background loop publishes 3, 2, 1 and 0 in turn.
		 */
		private int time = 3;
		private AlertDialog dialog;
		private Button confirmBtn,cancelBtn;
		private String readFirst;
		
		@Override
		protected void onPreExecute() {
			ended = false;
		    this.readFirst = getString(R.string.read_msg);
		    // The {0} placeholder in the resource text is filled with the starting count.
		    this.readFirst = readFirst.replace("{0}", String.valueOf(time));
		    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		    LinearLayout recoverDialog = (LinearLayout)inflater.inflate( R.layout.recover_dialog, null );
		    confirmBtn = (Button)recoverDialog.findViewById(R.id.btn_confirm);
		    cancelBtn = (Button)recoverDialog.findViewById(R.id.btn_cancel);
		    confirmBtn.setVisibility( View.GONE );
		    // replaceAll with \d swaps every digit in the text for the count, not only the
		    // placeholder's.
		    readFirst = readFirst.replaceAll("\\d", String.valueOf(time) );
		    cancelBtn.setText( readFirst );
		    builder.setView( recoverDialog );
		    dialog = builder.create(); 
		    // Confirm closes this dialog and starts the real restore in a new RecoverTask.
		    confirmBtn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if( ended ){
					   dialog.dismiss();
					   RecoverTask recoverTask = new RecoverTask();
					   recoverTask.execute();
					}
				}
		    });
		    cancelBtn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		    });
		    dialog.show();
		}

		@Override
		protected Void doInBackground(Void... none) {
			// The thread's run is invoked directly, so the one-second sleeps happen on the
			// AsyncTask's own worker thread.
			Thread subThread = new Thread(){
				@Override
				public void run() {
					// Publishes before decrementing, so the values reach onProgressUpdate as 3, 2,
					// 1, 0 and the loop stops when time becomes -1.
					while( time>=0 ){
						try {
							this.sleep( 1000 );
							publishProgress(time);
							time--;
						} catch (InterruptedException e) {
							dialog.dismiss();
						}
					}
				}
			};
			subThread.run();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Nonzero values rewrite every digit in the cancel button's text with the new count;
			// zero instead reveals confirm, restores the plain cancel label and sets ended.
			if( values[0] != 0 ){
			   readFirst = readFirst.replaceAll("\\d", String.valueOf(values[0]) );
			   cancelBtn.setText( readFirst );
			}else{
			   confirmBtn.setVisibility( View.VISIBLE );
			   cancelBtn.setText( R.string.cancel );
			   ended = true;
			}
		}
		@Override
		protected void onPostExecute(Void result) {

		}	
	}

	/**
	 * Downloads the user's backup by remoteId, replaces all local tables with its contents and
	 * asks the subclass to refresh.
	 */
	class RecoverTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private UserTO user;

		@Override
		protected void onPreExecute() {
			tasking = true;
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.alert));
			dialog.setMessage(getString(R.string.message_recovering));
			dialog.setCancelable(false);
			dialog.show();

			UserTO bindedUser = Global.getBindedUser();
			if (bindedUser == null) {
				SharedPreferences prefer = getSharedPreferences(
						"super_seller_shared_prefer", Context.MODE_PRIVATE);
				Global.setPrefer(prefer);
				String username = prefer
						.getString("bind_username", "");
				String darkPassword = prefer.getString("bind_dark_password",
						"");
				long remoteId = prefer.getLong("bind_remote_id", 0L);
				if (!username.equals("") && !darkPassword.equals("")) {
					UserTO user = new UserTO();
					user.username = username;
					user.darkPassword = darkPassword;
					user.remoteId = remoteId;
					Global.setUser(user);
					bindedUser = user;
				}
			}

			try {
				Des des = new Des();
				bindedUser.password = des.decode(bindedUser.darkPassword);
				this.user = bindedUser;
			} catch (Exception e) {
				e.printStackTrace();
				reportException(e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... none) {
			// Starts true and is cleared only in the catch, so any exception from download,
			// parsing or saving reports failure.
			boolean isSuccessful = true;
			if (user == null)
				return false;

			try {
				BaseBiz baseBiz = new BaseBiz(ctx);
				// Temporary copy in the app's private files directory; it is deleted only after
				// the restore completes without an exception.
				File file = new File(getFilesDir() + "/recover_temp.txt");
				String strUrl = "https://backup-bucket.example/" + user.remoteId + ".txt";
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				try {
					// Caches are turned off so the latest upload is fetched, not a cached earlier
					// copy.
					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					InputStream in = conn.getInputStream();
					try {
						FileOutputStream os = new FileOutputStream(file);
						try {
							byte[] data = new byte[4096];
							int temp = 0;
							while ((temp = in.read(data)) != -1) {
								os.write(data, 0, temp);
							}
							os.flush();
						} finally {
							os.close();
						}
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}

				FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader);
				StringBuffer strBuffer = new StringBuffer();
				String tempString = "";

				try {
					// readLine drops line breaks, which is harmless here because the backup is
					// written with JSONObject.toString, which puts no raw line breaks in its
					// output.
					while ((tempString = bufferReader.readLine()) != null) {
						strBuffer.append(tempString);
					}
				} finally {
					bufferReader.close();
				}

				// A file that is not valid JSON throws here, before the transaction starts, so no
				// table is touched.
				JSONObject dataJson = new JSONObject(strBuffer.toString());
				// Wiping and reloading run in one transaction: a section that fails to parse or
				// save rolls the whole restore back and leaves the old data.
				ContentProviderClient client = getContentResolver().acquireContentProviderClient(Constants.Provider.URI_TAG);
				// Opens the provider's database directly so the BaseBiz deletes and saves below
				// run inside the transaction started on it.
				SQLiteDatabase db = ((SellerContentProvider) client.getLocalContentProvider()).getWritableDatabase();
				db.beginTransaction();
				try {
					// Each table is emptied before its section is read; a missing section leaves
					// that table empty rather than keeping old rows.
					baseBiz.delAllTag();
					JSONArray allTagArr = dataJson.optJSONArray("Tags");
					if (allTagArr != null) {
						List<TagVO> tags = baseBiz.parseTagJsonArr(allTagArr);
						baseBiz.saveTags(tags);
					}
					baseBiz.delAllTeam();
					JSONArray allTeamsArr = dataJson.optJSONArray("Teams");
					if (allTeamsArr != null) {
						List<TeamVO> teams = baseBiz.parseTeamJsonArr(allTeamsArr);
						baseBiz.saveTeams(teams);
					}
					baseBiz.delAllEmailType();
					JSONArray allEmailTypesArr = dataJson.optJSONArray("EmailTypes");
					if (allEmailTypesArr != null) {
						List<EmailTypeVO> emailTypes = baseBiz.parseEmailTypeJsonArr(allEmailTypesArr);
						baseBiz.saveEmailTypes(emailTypes);
					}
					baseBiz.delAllLog();
					JSONArray allLogsArr = dataJson.optJSONArray("Logs");
					if (allLogsArr != null) {
						List<LogVO> logs = baseBiz.parseLogJsonArr(allLogsArr);
						baseBiz.saveLogs(logs);
					}

					baseBiz.delAllCustomer();
					JSONArray allCustomersArr = dataJson.optJSONArray("Customers");
					if (allCustomersArr != null) {
						List<CustomerVO> customers = baseBiz
								.parseCustomerJsonArr(allCustomersArr);
						baseBiz.saveCustomers(customers);
					}

					baseBiz.dellAllDirectory();
					JSONArray allDirectorysArr = dataJson
							.optJSONArray("Directorys");
					if (allDirectorysArr != null) {
						List<DirectoryVO> directorys = baseBiz
								.parseDirectoryJsonArr(allDirectorysArr);
						baseBiz.saveDirectorys(directorys);
					}

					baseBiz.delAllTimerTask();
					JSONArray allTiemerTasksArr = dataJson
							.optJSONArray("TimerTasks");
					if (allTiemerTasksArr != null) {
						List<TimerTaskVO> tasks = baseBiz
								.parseTimerTaskJsonArr(allTiemerTasksArr);
						baseBiz.saveTimerTasks(tasks);
					}
					baseBiz.delAllGoal();
					JSONArray allGoalArr = dataJson.optJSONArray("Goals");
					if (allGoalArr != null) {
						List<GoalVO> goals = baseBiz.parseGoalJsonArr(allGoalArr);
						baseBiz.saveGoals(goals);
					}
					baseBiz.delAllPerformance();
					JSONArray allPerformanceArr = dataJson.optJSONArray("Performances");
					if (allPerformanceArr != null) {
						List<PerformanceVO> performances = baseBiz.parsePerformanceJsonArr(allPerformanceArr);
						baseBiz.savePerformances(performances);
					}
					// Only when every section has been saved is the transaction marked successful;
					// endTransaction in finally then commits it, or rolls it back on any
					// exception.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					// The provider client is released in the same finally, so it is returned
					// whether the restore commits or not.
					client.release();
				}
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
				reportException(e);
				isSuccessful = false;
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			dialog.dismiss();
			// On failure only a toast is shown; on success no toast appears and refreshData
			// reloads the subclass's list instead.
			if (isSuccessful == false) {
				toastMessage(R.string.message_recover_failure);
			} else {
				refreshData();
			}
			tasking = false;
		}
	}
	
	/**
	 * A null map logs the event without attributes; otherwise the map is sent as the event's
	 * attributes.
	 */
	protected void onEvent(String eventFlag, HashMap<String,String> map){
		if( map != null )
			MobclickAgent.onEvent(ctx, eventFlag, map);
		else
			MobclickAgent.onEvent(ctx, eventFlag);
	}
	
	/**
	 * Auto-popup is turned on, so when an update is found the update library shows its own prompt;
	 * isWifiOnly limits checks to Wi-Fi.
	 */
	protected void autoCheckUpdate(boolean isWifiOnly){
		  UmengUpdateAgent.setUpdateOnlyWifi( isWifiOnly );
		  UmengUpdateAgent.setUpdateAutoPopup(true);
		  UmengUpdateAgent.update(this);
	}
	
}
