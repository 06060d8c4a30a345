/*
 * Abstract base class for the app's activities. onCreate sets ctx, res and inflater, then calls
 * init, which runs the subclass's initViewAndData and then its initListener. The class also
 * supplies a shared options menu with feedback, about, an SMS recommendation, an exit broadcast
 * that finishes every resumed-and-not-destroyed activity, and backup and restore of the local
 * tables. Backup writes all tables as one JSON file to external storage and uploads it under the
 * user's remote id. Restore shows a countdown confirmation, then downloads that JSON and reloads
 * the tables in one transaction. The tasking flag blocks the back key while either task runs, and
 * Umeng analytics is notified on each resume and pause.
 */
package com.nordenia.superseller.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

public abstract class BaseActivity extends Activity {

	/**
	 * Item ids passed to Menu.add and matched in onOptionsItemSelected; the only requirement is
	 * that they are distinct.
	 */
	private final static int OPTION_MENU_FEEDBACK = 0x00000064;

	private final static int OPTION_MENU_EXIT = 0x00000066;

	private final static int OPTION_MENU_ABOUT = 0x00000067;

	private final static int OPTION_MENU_BACKUP = 0x00000068;

	private final static int OPTION_MENU_RECOVER = 0x00000069;

	private final static int OPTION_MENU_RECOMMEND = 0x0000006A;

	/**
	 * The same object as this, kept as a field so that inner tasks and listeners can use it.
	 */
	protected Context ctx;

	protected Resources res;

	protected LayoutInflater inflater;
	
	/**
	 * BackupTask and RecoverTask set this to true in onPreExecute and back to false in
	 * onPostExecute. While it is true, onBackPressed ignores the back key.
	 */
	protected boolean tasking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		res = getResources();
		inflater = LayoutInflater.from(ctx);

		// init runs only after ctx, res and inflater are assigned, so subclasses can use those
		// fields inside initViewAndData.
		init();
	}

	protected void init() {
		initViewAndData();
		initListener();
	}

	/**
	 * Finishes this activity on any intent it receives, without looking at the intent's contents.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.filter.EXIT_ACTION");
		// The receiver is registered on every resume but removed only in onDestroy, so activities
		// paused beneath the top one also finish on the exit broadcast. Any exception from
		// registering is swallowed.
		try {
			registerReceiver(broadcastReceiver, filter);
		} catch (Exception e) {
		}
		// 友盟
		MobclickAgent.onResume(ctx);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(ctx);
		super.onPause();
	}

	protected abstract void initViewAndData();

	protected abstract void initListener();

	protected abstract void refreshData();
	
	@Override
	public void onBackPressed() {
		if (!tasking) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that was
		// never registered, which happens if the activity is destroyed without having resumed. The
		// try block swallows that so super.onDestroy still runs.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every item uses order 0, so the menu shows them in the order they are added.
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
		// The network state is read once, before the switch. A value of -1 is treated as no
		// network: backup and restore then only show a toast.
		int netType = NetUtils.getNetState(ctx);
		// Handle item selection
		switch (item.getItemId()) {
		case OPTION_MENU_FEEDBACK:
			FeedbackAgent agent = new FeedbackAgent(ctx);
			agent.startFeedbackActivity();
			break;
		case OPTION_MENU_EXIT:
			// Every BaseActivity that registered in onResume receives this broadcast and finishes,
			// including this one.
			intent.setAction("broadcast.filter.EXIT_ACTION");
			sendBroadcast(intent);
			break;
		case OPTION_MENU_ABOUT:
			intent.setAction("com.nordenia.superseller.ABOUT");
			startActivity(intent);
			break;
		case OPTION_MENU_BACKUP:
			if (netType != -1) {
				BackupTask backTask = new BackupTask();
				backTask.execute();
			} else {
				this.toastMessage(R.string.message_not_find_network);
			}
			break;
		case OPTION_MENU_RECOVER:
			if (netType != -1) {
				// Restore always starts with the countdown dialog, and RecoverTask runs only when
				// its confirm button is pressed.
				PreRecoverTask preRecoverTask = new PreRecoverTask();
				preRecoverTask.execute();
			} else {
				this.toastMessage(R.string.message_not_find_network);
			}
			break;
		case OPTION_MENU_RECOMMEND:
			// An "smsto:" URI with no number opens an SMS composer with the recommendation text as
			// its body and leaves the recipient for the user to fill in.
			Uri smsToUri = Uri.parse("smsto:");
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(smsToUri);
			intent.putExtra("sms_body", getString(R.string.message_recommend));
			startActivity(intent);
			break;
		default:
			return true;
		}
		return true;
	}

	/**
	 * Shows a confirmation dialog whose cancel button displays a countdown, with the confirm
	 * button hidden until the count reaches zero. After that, confirm dismisses the dialog and
	 * starts RecoverTask, and cancel only dismisses it.
	 */
	class PreRecoverTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Seconds left in the countdown; the background loop publishes it and then decrements it.
		 */
		private int time = 3;

		private String readFirst;

		private AlertDialog dialog;
		
		private Button confirmBtn;
		
		private Button cancelBtn;
		
		/**
		 * Set when the count reaches 0; the confirm click does nothing until then.
		 */
		private boolean ended;

		@Override
		protected void onPreExecute() {
			ended = false;
			readFirst = getString(R.string.read_msg);
			// The "{0}" token is filled with 3, and the replaceAll below then rewrites every digit
			// in the text with the same value.
			readFirst = readFirst.replace("{0}", String.valueOf(time));
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			LinearLayout layout = (LinearLayout) inflater.inflate(	R.layout.recover_dialog, null);
			confirmBtn = (Button) layout.findViewById(R.id.btn_confirm);
			cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
			confirmBtn.setVisibility(View.GONE);
			readFirst = readFirst.replaceAll("\\d", String.valueOf(time));
			cancelBtn.setText(readFirst);
			builder.setView(layout);
			dialog = builder.create();
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ended) {
						dialog.dismiss();
						new RecoverTask().execute();
					}
				}
			});
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// run() is called directly, so the loop runs on the AsyncTask's own worker thread and
			// doInBackground returns only when the loop ends. Trace: the loop sleeps one second,
			// publishes 3 and decrements, then does the same for 2, 1 and 0. It stops once time is
			// -1, about four seconds after it starts.
			new Thread() {
				public void run() {
					while (time >= 0) {
						try {
							sleep(1000);
							publishProgress(time);
							time--;
						} catch (InterruptedException e) {
							dialog.dismiss();
						}
					}
				};
			}.run();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// A non-zero value rewrites each digit in the label, so a label holding 3 becomes the
			// same label holding 2. A value of zero reveals confirm, resets the cancel text and
			// sets ended.
			if (values[0] != 0) {
				readFirst = readFirst.replaceAll("\\d", String.valueOf(values[0]));
				cancelBtn.setText(readFirst);
			} else {
				confirmBtn.setVisibility(View.VISIBLE);
				cancelBtn.setText(R.string.cancel);
				ended = true;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Downloads the user's backup JSON to a temporary file while a horizontal progress dialog
	 * shows the percentage. It rejects the file if its size differs from the response length,
	 * otherwise it wipes and reloads each table. On failure it shows a toast; on success it shows
	 * a dialog with the restored customer count.
	 */
	class RecoverTask extends AsyncTask<Void, Long, Boolean> {
		private ProgressDialog dialog;
		private UserTO user;
		private int customerCount = 0;
		/**
		 * The response's Content-Length. onProgressUpdate reads it on the UI thread to compute the
		 * percentage, and it stays 0 until the response arrives.
		 */
		long contentLength = 0;
		
		@Override
		protected void onPreExecute() {
			tasking = true;
			dialog = new ProgressDialog(BaseActivity.this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(getString(R.string.alert));
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(getString(R.string.message_recovering));
			dialog.setCancelable(false);
			dialog.show();
			
			// The bound user is taken from Global. If none is set, it is rebuilt from preferences
			// when both the username and the encrypted password are non-empty, with the remote id
			// defaulting to 0. A rebuilt user is stored back into Global.
			UserTO bindedUser = Global.getBindedUser();
			if(bindedUser==null){
				SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer",Context.MODE_PRIVATE);
				Global.setPrefer(prefer);
				
				String username = prefer.getString("bind_username", "");
				String darkPassword = prefer.getString("bind_dark_password", "");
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
			// If no user was found, bindedUser is null and reading darkPassword throws. The catch
			// then leaves user null, so doInBackground returns false and the failure toast
			// appears; a decoding error ends the same way.
			try {
				Des des = new Des();
				bindedUser.password=des.decode(bindedUser.darkPassword);
				user = bindedUser;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... none) {
			boolean isSuccessful = user != null;
			if (user != null) {
				try {
					BaseBiz biz = new BaseBiz(BaseActivity.this);
					
					File file = new File(getFilesDir() + "/recover_temp.txt");
					URL url = new URL("http://backup-files.example/" + user.remoteId + ".txt");

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					// Asks for the identity encoding so that the bytes written to the file can be
					// compared with Content-Length after the download.
					conn.setRequestProperty("Accept-Encoding", "identity");
					InputStream in = null;
					FileOutputStream os = null;
					try {
						in = conn.getInputStream();
						contentLength = conn.getContentLength();
						os = new FileOutputStream(file);
						byte[] data = new byte[4096];
						int temp = 0;
						long result = 0;
						while ((temp = in.read(data)) != -1) {
							os.write(data, 0, temp);
							result += temp;
							// Each chunk of up to 4096 bytes publishes the running total of bytes
							// written.
							publishProgress(result);
						}
						os.flush();
					} finally {
						// The nested finally blocks close the output, then the input, then
						// disconnect. Each step runs even if the one before it throws.
						try {
							if (os != null) {
								os.close();
							}
						} finally {
							try {
								if (in != null) {
									in.close();
								}
							} finally {
								conn.disconnect();
							}
						}
					}
					long fileLength = file.length();
					// A size mismatch means the file is not the full response. The method returns
					// false before any table is touched.
					if (fileLength != contentLength) {
						isSuccessful = false;
						return false;
					}
					FileReader fileReader = new FileReader(file);
					BufferedReader bufferReader = new BufferedReader(fileReader);
					StringBuffer strBuffer = new StringBuffer();
					String tempString = null;
					try {
						// readLine drops line breaks, so the lines are joined directly; JSON
						// allows raw newlines only between tokens, so the parse is unaffected.
						while ((tempString = bufferReader.readLine()) != null)
							strBuffer.append(tempString);
					} finally {
						bufferReader.close();
					}
					JSONObject dataJson = new JSONObject(strBuffer.toString());
					
					// Wiping and reloading run in one transaction: a section that fails to parse or
					// save rolls the whole restore back and leaves the old data.
					ContentProviderClient client = getContentResolver().acquireContentProviderClient(Constants.Provider.URI_TAG);
					// The provider's SQLiteDatabase is reached to open the transaction, and the
					// client is released in the finally block together with ending that
					// transaction.
					SQLiteDatabase db = ((SellerContentProvider) client.getLocalContentProvider()).getWritableDatabase();
					db.beginTransaction();
					try {
						// Each table is wiped even when its key is absent from the JSON, so a
						// missing section leaves that table empty after commit.
						biz.delAllTag();
						JSONArray allTagArr = dataJson.optJSONArray("Tags");
						if (allTagArr != null) {
							List<TagVO> tags = biz.parseTagJsonArr(allTagArr);
							biz.saveTags(tags);
						}

						biz.delAllTeam();
						JSONArray allTeamsArr = dataJson.optJSONArray("Teams");
						if (allTeamsArr != null) {
							List<TeamVO> teams = biz.parseTeamJsonArr(allTeamsArr);
							biz.saveTeams(teams);
						}

						biz.delAllEmailType();
						JSONArray allEmailTypesArr = dataJson.optJSONArray("EmailTypes");
						if (allEmailTypesArr != null) {
							List<EmailTypeVO> emailTypes = biz.parseEmailTypeJsonArr(allEmailTypesArr);
							biz.saveEmailTypes(emailTypes);
						}
					
						biz.delAllLog();
						JSONArray allLogsArr = dataJson.optJSONArray("Logs");
						if (allLogsArr != null) {
							List<LogVO> logs = biz.parseLogJsonArr(allLogsArr);
							biz.saveLogs(logs);
						}

						biz.delAllCustomer();
						JSONArray allCustomersArr = dataJson.optJSONArray("Customers");
						if (allCustomersArr != null) {
							// Counts the raw JSON entries before parsing; the success dialog
							// reports this number.
							customerCount = allCustomersArr.length();
							List<CustomerVO> customers = biz.parseCustomerJsonArr(allCustomersArr);
							biz.saveCustomers(customers);
						}

						biz.dellAllDirectory();
						JSONArray allDirectorysArr = dataJson.optJSONArray("Directorys");
						if (allDirectorysArr != null) {
							List<DirectoryVO> directorys = biz.parseDirectoryJsonArr(allDirectorysArr);
							biz.saveDirectorys(directorys);
						}

						biz.delAllTimerTask();
						JSONArray allTiemerTasksArr = dataJson.optJSONArray("TimerTasks");
						if (allTiemerTasksArr != null) {
							List<TimerTaskVO> tasks = biz.parseTimerTaskJsonArr(allTiemerTasksArr);
							biz.saveTimerTasks(tasks);
						}

						biz.delAllGoal();
						JSONArray allGoalArr = dataJson.optJSONArray("Goals");
						if (allGoalArr != null) {
							List<GoalVO> goals = biz.parseGoalJsonArr(allGoalArr);
							biz.saveGoals(goals);
						}

						biz.delAllPerformance();
						JSONArray allPerformanceArr = dataJson.optJSONArray("Performances");
						if (allPerformanceArr != null) {
							List<PerformanceVO> performances = biz.parsePerformanceJsonArr(allPerformanceArr);
							biz.savePerformances(performances);
						}

						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						client.release();
					}
					// Reached only when the transaction ends without an exception.
					file.delete();
				} catch (Exception e) {
					// Any network, file, JSON or database exception ends up here and makes the
					// task return false.
					e.printStackTrace();
					isSuccessful = false;
					return false;
				}
			}
			return isSuccessful;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			long currentSize = values[0];
			if (contentLength != 0 && dialog != null && dialog.isShowing()) {
				// Worked example: 2048 bytes of 8192 gives 0.25, times 100, so the bar shows 25.
				// The contentLength check avoids dividing by zero, and the dialog check skips
				// updates once the dialog is gone.
				int currentProgress = (int) (((float) currentSize / contentLength) * 100);
				dialog.setProgress(currentProgress);
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			// Any exception from dismissing is swallowed, and the dialog field is cleared in every
			// case.
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {

			} catch (Exception e) {

			} finally {
				dialog = null;
			}

			if (!isSuccessful) {
				Toast.makeText(BaseActivity.this,R.string.message_recover_failure, Toast.LENGTH_SHORT).show();
			} else {
				// The "{0}" token in the message is replaced with customerCount.
				AlertDialog alert = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(R.string.message_recover_success)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(getString(R.string.message_recover_customer).replace("{0}", ""+customerCount))
					.setPositiveButton(R.string.confirm, null)
					.create();
				alert.show();
				// Lets the subclass reload its views from the restored tables.
				refreshData();
			}
			// Both outcomes clear tasking and set Global's refresh-home flag, so the flag is set
			// even after a failed restore.
			tasking = false;
			Global.setRefreshHomeActivity(true);
		}
	}

	/**
	 * Serializes nine tables into one JSON object, using the same keys RecoverTask reads. It
	 * writes the object to a file named by a timestamp in a superseller folder on external
	 * storage, then uploads that file under the user's remote id. A spinner dialog covers the work
	 * and a toast reports the result.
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
			// Looks up the user the same way RecoverTask does. If that fails here, the exception
			// also goes through reportException, and a null user makes doInBackground return
			// false.
			UserTO user = Global.getBindedUser();
			if (user == null) {
				SharedPreferences prfer = getSharedPreferences("super_seller_shared_prefer", Context.MODE_PRIVATE);
				Global.setPrefer(prfer);
				String bindUsername = prfer.getString("bind_username", "");
				String bindDarkPwd = prfer.getString("bind_dark_password", "");
				long bindUserId = prfer.getLong("bind_remote_id", 0);
				if (!bindUsername.equals("") && !bindDarkPwd.equals("")) {
					UserTO userFromPrefer = new UserTO();
					userFromPrefer.username = bindUsername;
					userFromPrefer.darkPassword = bindDarkPwd;
					userFromPrefer.remoteId = bindUserId;
					Global.setUser(userFromPrefer);
					user = userFromPrefer;
				}
			}
			try {
				Des des = new Des();
				user.password = des.decode(user.darkPassword);
				this.user = user;
			} catch (Exception e) {
				e.printStackTrace();
				BaseActivity.this.reportException(e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccessful = false;
			if (user != null) {
				try {
					BaseBiz biz = new BaseBiz(ctx);
					List<CustomerVO> allCustomers = biz.getAllCustomer();
					JSONObject json = new JSONObject();
					JSONArray jsonCustomersArr = new JSONArray();
					for (CustomerVO customer : allCustomers) {
						// Customers with teamId 0 and directories and logs with customerId 0 are
						// left out; every other table is exported whole.
						if (customer.teamId != 0) {
							jsonCustomersArr.put(customer.toJson());
						}
					}
					json.put("Customers", jsonCustomersArr);
					List<DirectoryVO> allDirectorys = biz.getAllDirectorys();
					JSONArray jsonDirectorysArr = new JSONArray();
					for (DirectoryVO directory : allDirectorys) {
						if (directory.customerId != 0) {
							jsonDirectorysArr.put(directory.toJson());
						}
					}
					json.put("Directorys", jsonDirectorysArr);
					List<LogVO> allLogs = biz.getAllLogs();
					JSONArray jsonLogsArr = new JSONArray();
					for (LogVO log : allLogs) {
						if (log.customerId != 0) {
							jsonLogsArr.put(log.toJson());
						}
					}
					json.put("Logs", jsonLogsArr);
					List<TeamVO> allTeams = biz.getAllTeam();
					JSONArray jsonTeamsArr  = new JSONArray();
					for (TeamVO team : allTeams)  {
						jsonTeamsArr.put(team.toJson());
					}
					json.put("Teams", jsonTeamsArr);
					List<TimerTaskVO> allTimerTask  = biz.getAllTimerTask();
					JSONArray jsonTimerTasksArr  = new JSONArray();
					for (TimerTaskVO timerTask : allTimerTask)  {
						jsonTimerTasksArr.put(timerTask.toJson());
					}
					json.put("TimerTasks", jsonTimerTasksArr);
					List<GoalVO> allGoal  = biz.getAllGoal();
					JSONArray jsonGoalsArr  = new JSONArray();
					for (GoalVO goal : allGoal)  {
						jsonGoalsArr.put(goal.toJson());
					}
					json.put("Goals", jsonGoalsArr);
					List<PerformanceVO> allPerformance  = biz.getAllPerformance();
					JSONArray jsonPerformancesArr  = new JSONArray();
					for (PerformanceVO performance : allPerformance)  {
						jsonPerformancesArr.put(performance.toJson());
					}
					json.put("Performances", jsonPerformancesArr);
					List<TagVO> allTag  = biz.getAllTag();
					JSONArray jsonTagsArr  = new JSONArray();
					for (TagVO tag : allTag)  {
						jsonTagsArr.put(tag.toJson());
					}
					json.put("Tags", jsonTagsArr);
					List<EmailTypeVO> allEmailType  = biz.getAllEmailType();
					JSONArray jsonEmailTypesArr  = new JSONArray();
					for (EmailTypeVO emailType : allEmailType)  {
						jsonEmailTypesArr.put(emailType.toJson());
					}
					json.put("EmailTypes", jsonEmailTypesArr);
					// Seconds since the epoch, used as the local file name.
					long utc = System.currentTimeMillis() / 1000;
					String superSellerPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/superseller";
					File superSellerFile = new File(superSellerPath);
					if (!superSellerFile.exists()) {
						superSellerFile.mkdirs();
					} else {
						// keep at most 50 local backups: drop the oldest one
						File[] files = superSellerFile.listFiles();
						// Only one file is removed per backup: the one with the smallest
						// lastModified. minTime starts at the current time so that any older file
						// replaces it. With 50 files present, the oldest goes and the new file
						// brings the count back to 50.
						if (files.length >= 50) {
							int minIndex = 0;
							long minTime = System.currentTimeMillis();
							for (int i=0; i<files.length; i++) {
								long lastModified = files[i].lastModified();
								if (lastModified < minTime) {
									minTime = lastModified;
									minIndex = i;
								}
							}
							NLog.i(minTime);
							files[minIndex].delete();
						}
					}
					String filePath = superSellerPath + "/" + utc + ".txt";
					File file = new File(filePath);
					FileOutputStream fos = new FileOutputStream(file);
					// getBytes uses the platform's default charset.
					ByteArrayInputStream bis = new ByteArrayInputStream(json.toString().getBytes());
					BufferedInputStream bufferIS = new BufferedInputStream(bis);
					try {
						byte[] buf = new byte[512];
						int len = -1;
						while ((len = bufferIS.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
					} finally {
						fos.close();
					}
					bufferIS.close();
					bis.close();
					
					// The remote path is built from the user's remoteId, the same name RecoverTask
					// downloads.
					String path = "/" + user.remoteId + ".txt";
					// The policy expires 50000 seconds from now, about 13.9 hours.
					long expiration = System.currentTimeMillis() / 1000 + 50000L;
					String bucketName = Constants.UPYUN_BUCKET_NAME;
					String p = UpYunUtils.makePolicy(path, expiration, bucketName);
					// The signature is computed over the policy joined to a key with "&". A
					// non-null response from Uploader counts as success.
					String policy = UpYunUtils.signature(p + "&" + "YOUR_UPYUN_FORM_API_SECRET");
					String rs = Uploader.upload(p, policy, bucketName, file);
					if (rs != null) {
						isSuccessful = true;
					}
				} catch (Exception e) {
					// The failure is logged and reported, and isSuccessful stays false.
					NLog.e(e);
					BaseActivity.this.reportException(e);
				}
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			// The dialog is dismissed and tasking is cleared whatever the outcome.
			dialog.dismiss();
			if (isSuccessful) {
				BaseActivity.this.toastMessage(R.string.message_backup_successful);
			} else {
				BaseActivity.this.toastMessage(R.string.message_backup_failure);
			}
			tasking = false;
		}
	}

	/**
	 * Logs the exception through NLog and sends it to ExceptionUtils.reportError with this
	 * activity's context.
	 */
	protected void reportException(Exception e) {
		NLog.e(e);
		ExceptionUtils.reportError(ctx, e);
	}

	protected void toastMessage(int res) {
		Toast.makeText(ctx, res, Toast.LENGTH_SHORT).show();
	}

	protected void toastMessage(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * When params is null, the event is sent with only its flag.
	 */
	protected void onEvent(String flag, HashMap<String, String> params) {
		if (params != null) {
			MobclickAgent.onEvent(ctx, flag, params);
		} else {
			MobclickAgent.onEvent(ctx, flag);
		}
	}

	/**
	 * wifiOnly limits the check to Wi-Fi; setUpdateAutoPopup(true) lets the agent show its own
	 * prompt, and update(this) starts the check.
	 */
	protected void autoCheckUpdate(boolean wifiOnly) {
		UmengUpdateAgent.setUpdateOnlyWifi(wifiOnly);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
	}
}
