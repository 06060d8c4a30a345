/*
 * Composes and sends a message: the user types or picks a recipient name, chooses a customer from
 * a spinner, and writes the content. On OK, the bound account is taken from Global or rebuilt from
 * shared preferences, and without one the send is refused with a toast. SendTask runs msgBiz.send
 * off the UI thread and, on a success reply, reloads the name suggestions so the new recipient is
 * offered next time. The other buttons close the screen, pick a stored name from a dialog, or open
 * the message history.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.SpinnerValuePairAdapter;
import com.nordenia.superseller.biz.MsgBiz;
import com.nordenia.superseller.to.SpinnerValuePairTO;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.NLog;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MsgActivity extends BaseActivity {
	private ImageButton backIBtn;
	private ImageButton okIBtn;
	private Button historyBtn;
	private AutoCompleteTextView nameAuto;
	private Button userBtn;
	private Spinner chooseCustomerSpinner;
	private EditText contentEdit;
	private MsgBiz msgBiz;
	private ArrayAdapter<String> autoAdapter;

	/**
	 * Both lists start empty, so if a lookup throws, the adapters are still built on empty lists
	 * and the screen still opens.
	 */
	protected void initViewAndData() {
		setContentView(R.layout.msg);

		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		okIBtn = (ImageButton) findViewById(R.id.ibtn_ok);
		historyBtn = (Button) findViewById(R.id.btn_history);
		nameAuto = (AutoCompleteTextView) findViewById(R.id.auto_name);
		userBtn = (Button) findViewById(R.id.btn_user);
		chooseCustomerSpinner = (Spinner) findViewById(R.id.spinner_choose_customer);
		contentEdit = (EditText) findViewById(R.id.edit_content);

		msgBiz = new MsgBiz(ctx);

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<SpinnerValuePairTO> spinnerPairs = new ArrayList<SpinnerValuePairTO>();
		try {
			if (msgBiz != null) {
				names = msgBiz.getAllNames();
				spinnerPairs = msgBiz.getAllCustomerPairs();
				// A placeholder with id 0 and an empty label is put at position 0, so the spinner
				// starts on no customer and that choice sends customerId 0.
				SpinnerValuePairTO nullTO = new SpinnerValuePairTO(0, "");
				spinnerPairs.add(0, nullTO);
			}
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}

		// Kept in a field so SendTask can refill the suggestions after a send.
		autoAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_dropdown_item_1line, names);

		nameAuto.setAdapter(autoAdapter);

		SpinnerValuePairAdapter<SpinnerValuePairTO> spinnerAdapter = new SpinnerValuePairAdapter<SpinnerValuePairTO>(
				ctx, android.R.layout.simple_spinner_item, spinnerPairs);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chooseCustomerSpinner.setAdapter(spinnerAdapter);
	}

	protected void initListener() {
		backIBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MsgActivity.this.finish();
			}
		});

		okIBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String username = nameAuto.getText().toString();
				String content = contentEdit.getText().toString();
				long customerId = ((SpinnerValuePairTO) chooseCustomerSpinner.getSelectedItem()).id;

				UserTO bindedUser = Global.getBindedUser();
				// When Global holds no user, the bound account is restored from preferences; both
				// username and dark password must be non-empty, otherwise bindedUser stays null
				// and the send is refused below. A missing remote id reads as 0.
				if(bindedUser == null){
					SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
					Global.setPrefer(prefer);
					String bindedUsername =  prefer.getString("bind_username", "");
					String darkPassword =  prefer.getString("bind_dark_password", "");
					long remoteId =  prefer.getLong("bind_remote_id", 0);
					if(!bindedUsername.equals("") && !darkPassword.equals("")){
						bindedUser = new UserTO();
						bindedUser.username = bindedUsername;
						bindedUser.darkPassword = darkPassword;
						bindedUser.remoteId = remoteId;
						Global.setUser(bindedUser);
					}
				}

				if (bindedUser == null) {
					Toast.makeText(ctx, R.string.message_send_failure, Toast.LENGTH_LONG).show();
					return;
				}

				// Argument order is recipient name, content, customer id, sender username;
				// doInBackground reads them by index and parses arg[2] back to a long, e.g.
				// customer 42 travels as "42".
				SendTask task = new SendTask();
				task.execute(username, content, String.valueOf(customerId), bindedUser.username);
			}
		});

		userBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Names are queried again on each click rather than read from autoAdapter, so the
				// dialog reflects the stored names at that moment.
				ArrayList<String> names = new ArrayList<String>();
				try {
					names = msgBiz.getAllNames();
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}

				if (names.size() > 0) {
					final String[] nameArr = names.toArray(new String[names.size()]);								
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
					// Checked item -1 preselects nothing; which indexes nameArr, and a choice
					// fills the name field and closes the dialog.
					builder.setSingleChoiceItems(nameArr, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nameAuto.setText(nameArr[which]);
							dialog.dismiss();
						}
					});	
					builder.create().show(); 
				} else {
					Toast.makeText(ctx, R.string.message_no_send_record, Toast.LENGTH_LONG).show();
				}
			}
		});

		historyBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Implicit intent: the action string must match a declared intent filter, or
				// startActivity throws ActivityNotFoundException.
				Intent intent = new Intent("com.nordenia.superseller.MSG.HISTORY");
				startActivity(intent);
			}
		});
	}

	protected void refreshData() {
	}

	/**
	 * Shows a progress dialog on the UI thread, sends in the background, then dismisses the dialog
	 * and interprets the reply.
	 */
	class SendTask extends AsyncTask<String, Void, JSONObject> {
		private ProgressDialog dialog;

		@Override
		protected JSONObject doInBackground(String... arg) {
			// Any exception leaves response null, which onPostExecute reports as a send failure.
			JSONObject response = null;
			try {
				response = msgBiz.send(arg[0], arg[1], Long.parseLong(arg[2]), arg[3]);
			} catch (Exception e) {
				NLog.e(e);					
				reportException(e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info); 
			dialog.setTitle(getString(R.string.alert));
			dialog.setMessage(getString(R.string.sending));
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dialog.dismiss();

			if(response != null){
				// optInt returns 0 when the key is absent, so a reply without "code" is handled as
				// code 0. Code 0 with msg 0 refreshes the suggestions; msg 1003 or 1011 shows the
				// no-target toast; any non-zero code shows the failure toast.
				int code = response.optInt("code");
				switch(code){
				case 0:
					int msgCode = response.optInt("msg");
					switch(msgCode){
					case 0:
						try {
							if (msgBiz != null) {
								ArrayList<String> names = msgBiz.getAllNames();
								// The adapter is emptied and refilled in place, then notified so
								// the dropdown shows the new list.
								autoAdapter.clear();
								for (String name : names) {
									autoAdapter.add(name);
								}
								autoAdapter.notifyDataSetChanged();
							}
						} catch (SQLException e) {
							NLog.e(e);
							reportException(e);
						}
						break;
					case 1003:
					case 1011:
						Toast.makeText(ctx, R.string.message_no_target_username, Toast.LENGTH_LONG).show();
						break;
					}
					break;
				default:
					Toast.makeText(ctx, R.string.message_send_failure, Toast.LENGTH_LONG).show();
					break;
				}
			}else {
				Toast.makeText(ctx, R.string.message_send_failure, Toast.LENGTH_LONG).show();
			}
		}
	}
}
