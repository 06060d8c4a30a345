/*
 * Lets the user write one text message and send it to a list of customers, passed in as the
 * "customer_list" extra or returned by the customer selection screen. filterNum turns each
 * customer into phone numbers through SmsEditBiz, and fills receiveNums (numbers to text),
 * lastReceivers (customers accepted) and the receiver label. Sending fills the placeholders {0},
 * {1} and {2} from the three flag fields, splits the text, stores and sends each part to each
 * number, and then saves one log per accepted customer. A picked template opens in a separate edit
 * layout that shows its placeholders as flag images; pressing OK copies the filled text back into
 * the main editor.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.SmsEditBiz;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SmsEditActivity extends BaseActivity{
	private static final int REQUEST_SMS_TEMPLATE = 1;
	/**
	 * Its result is not matched by any case in onActivityResult, so it goes to the default branch.
	 */
	private static final int REQUEST_CREATE_TEMPLATE = 2;
	private ImageButton backIBtn;
	private ImageButton sendIBtn;
	private TextView receiverTV;
	private EditText contentEdit;
	private TextView smsTemplateBtn;
	private TextView createTemplateBtn;
	/**
	 * Customers to resolve into numbers; filterNum loops over it, so it must be non-null whenever
	 * filterNum runs.
	 */
	private ArrayList<CustomerVO> receivers;
	/**
	 * Every number the send button texts, across all customers, in the order they were added.
	 */
	private ArrayList<String> receiveNums;
	private StringBuilder receiverBuilder;
	private LinearLayout flagOneLinear;
	private EditText flagOneEdit;
	private LinearLayout flagTwoLinear;
	private EditText flagTwoEdit;
	private LinearLayout flagThreeLinear;
	private EditText flagThreeEdit;
	/**
	 * Customers with at least one number chosen; sent back to the selection screen and used to
	 * write the send logs.
	 */
	private ArrayList<CustomerVO> lastReceivers;
	private SmsEditBiz smsEditBiz;
	private ImageButton clearEtOneBtn;
	private ImageButton clearEtTwoBtn;
	private ImageButton clearEtThreeBtn;
	private LinearLayout smsEditLayout;
	private LinearLayout smsTemplateEditLayout;
	private TextView templateEditTv;
	/**
	 * Raw text of the last template returned by the template list.
	 */
	private String content;
	private Button okTemplateBtn;

	/**
	 * Image shown in place of {0}, {1} and {2}, by index 0, 1 and 2.
	 */
	private int[] flagResId = {R.drawable.flag_one, R.drawable.flag_two, R.drawable.flag_three};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.sms_edit);
		smsEditBiz = new SmsEditBiz(ctx);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		sendIBtn = (ImageButton) findViewById(R.id.ibtn_send);
		receiverTV = (TextView) findViewById(R.id.tv_receiver);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		smsTemplateBtn = (TextView) findViewById(R.id.btn_sms_template);
		createTemplateBtn = (TextView) findViewById(R.id.btn_create_template);
		flagOneLinear = (LinearLayout) findViewById(R.id.linear_flag_one);
		flagOneEdit = (EditText) findViewById(R.id.edit_one_content);
		flagTwoLinear = (LinearLayout) findViewById(R.id.linear_flag_two);
		flagTwoEdit = (EditText) findViewById(R.id.edit_two_content);
		flagThreeLinear = (LinearLayout) findViewById(R.id.linear_flag_three);
		flagThreeEdit = (EditText) findViewById(R.id.edit_three_content);
		templateEditTv = (TextView) findViewById(R.id.template_edit_et);
		okTemplateBtn = (Button) findViewById(R.id.sms_template_ok_btn);
		clearEtOneBtn = (ImageButton) findViewById(R.id.ibtn_clear_one);
		clearEtTwoBtn = (ImageButton) findViewById(R.id.ibtn_clear_two);
		clearEtThreeBtn = (ImageButton) findViewById(R.id.ibtn_clear_three);
		smsEditLayout = (LinearLayout) findViewById(R.id.sms_edit_layout);
		smsTemplateEditLayout = (LinearLayout) findViewById(R.id.sms_template_edit_layout);
		contentEdit.requestFocus();

		// Read as a serializable extra here but as a parcelable list on the selection result; both
		// paths end in filterNum.
		receivers = (ArrayList<CustomerVO>) getIntent().getSerializableExtra("customer_list");
		filterNum();
	}

	/**
	 * Resets all three collections and the label before rebuilding them, so running it again after
	 * a new selection replaces earlier picks instead of adding to them.
	 */
	private void filterNum() {
		receiveNums = new ArrayList<String>();
		lastReceivers = new ArrayList<CustomerVO>();
		receiverBuilder = new StringBuilder();
		receiverTV.setText("");

		for (CustomerVO customer : receivers) {

			// One list per customer, final so the dialog listeners can still fill it after this
			// loop pass has ended.
			final ArrayList<String> tempChooseNums = new ArrayList<String>();

			try {
				List<DirectoryVO> contacts = smsEditBiz
						.findDirectorysByCustomer(customer);

				if (contacts != null) {
					// More than one number asks the user, exactly one is taken directly, and zero
					// or null skips the customer, so that customer never appears in the label or
					// the logs.
					if (contacts.size() > 1) {
						DirectoryVO[] directorys = contacts.toArray(new DirectoryVO[contacts.size()]);

						final String[] nums = new String[directorys.length];
						int i = 0;
						for (DirectoryVO directory : directorys) {
							nums[i++] = directory.num;
						}

						final CustomerVO customer1 = customer;

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
						String title = getString(R.string.choose_receive_num);
						// The {0} in the title string becomes the customer's name.
						dialogBuilder.setTitle(title.replace("{0}", customer1.name));
						dialogBuilder.setCancelable(true);
						dialogBuilder
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// Backing out of any one number dialog closes the whole
										// screen, not just that customer's choice.
										finish();
									}
								});

						// Passing null for the checked array starts every number unchecked; each
						// toggle adds or removes that number string in tempChooseNums.
						dialogBuilder.setMultiChoiceItems(nums, null,
								new DialogInterface.OnMultiChoiceClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										if (isChecked) {
											tempChooseNums.add(nums[which]);
										} else {
											tempChooseNums.remove(nums[which]);
										}
									}
								});
						dialogBuilder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A customer is named and kept only when something was
										// ticked; addAll with an empty list adds nothing.
										if (tempChooseNums.size() != 0) {
											receiverBuilder.append(
													customer1.name).append("; ");
											receiverTV.setText(receiverBuilder
													.toString());
											lastReceivers.add(customer1);
										}
										receiveNums.addAll(tempChooseNums);
									}
								});

						AlertDialog alert = dialogBuilder.create();
						// show() does not wait, so the loop goes on and a customer with several
						// numbers adds nothing until its dialog is confirmed; several dialogs can
						// be open at once.
						alert.show();

					} else if (contacts.size() == 1) {
						for (DirectoryVO contact : contacts) {
							receiveNums.add(contact.num);
						}
						receiverBuilder.append(customer.name).append("; ");
						receiverTV.setText(receiverBuilder.toString());
						lastReceivers.add(customer);
					}
				}

			} catch (SQLException e) {
				// A failed lookup is logged and reported for this customer only; the loop moves on
				// to the next one.
				NLog.e(e);
				reportException(e);
			}
		}
	}

	@Override
	protected void initListener() {
		receiverTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the currently accepted customers to the selection screen; its answer
				// arrives in onActivityResult and reruns filterNum.
				SelectCustomerActivity.startSelectCustomerActivity(SmsEditActivity.this, lastReceivers);
			}
		});

		backIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		flagOneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the field holds text.
				if (flagOneEdit.getText().toString().length() > 0) {
					clearEtOneBtn.setVisibility(View.VISIBLE);
				} else {
					clearEtOneBtn.setVisibility(View.INVISIBLE);
				}
			} 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		flagTwoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (flagTwoEdit.getText().toString().length() > 0) {
					clearEtTwoBtn.setVisibility(View.VISIBLE);
				} else {
					clearEtTwoBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		flagThreeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (flagThreeEdit.getText().toString().length() > 0) {
					clearEtThreeBtn.setVisibility(View.VISIBLE);
				} else {
					clearEtThreeBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		clearEtOneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides the clear button again.
				flagOneEdit.setText("");
			}
		});

		clearEtTwoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagTwoEdit.setText("");
			}
		});

		clearEtThreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagThreeEdit.setText("");
			}
		});

		sendIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The label stays empty until at least one customer has been accepted, so an empty
				// label means there is nobody to send to.
				if (receiverTV.length() == 0) {
					String message = getString(R.string.error_empty_receiver);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.BLACK);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							message);
					// The span covers the whole error message and draws its text black.
					ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
					receiverTV.setError(ssbuilder);
					receiverTV.requestFocus();
				} else {

					try {
						SmsManager smsManager = SmsManager.getDefault();
						String content = contentEdit.getText().toString();
						// replace swaps every occurrence, in the order {0}, {1}, {2}: with flag
						// one "Ann", "Hi {0}, {0}" becomes "Hi Ann, Ann", and an empty flag field
						// simply removes the placeholder.
						if (content.contains("{0}")) {
							content = content.replace("{0}", flagOneEdit
									.getText().toString());
						}
						if (content.contains("{1}")) {
							content = content.replace("{1}", flagTwoEdit
									.getText().toString());
						}
						if (content.contains("{2}")) {
							content = content.replace("{2}", flagThreeEdit
									.getText().toString());
						}
						// divideMessage splits a long text into parts that each fit one SMS, and
						// each part goes out as its own message.
						List<String> divideContents = smsManager
								.divideMessage(content);

						// Each number gets every part: two numbers and a three-part text give six
						// stored rows and six sends.
						for (String num : receiveNums) {
							for (String text : divideContents) {
								// The broadcast carries the same five fields as the stored row
								// below.
								Intent sentIntent = new Intent(
										"com.nordenia.superseller.BROADCAST.SMS.SENT");
								sentIntent.putExtra("date",
										System.currentTimeMillis());
								sentIntent.putExtra("read", 0);
								sentIntent.putExtra("type", 2);
								sentIntent.putExtra("address", num);
								sentIntent.putExtra("body", text);

								// keep a copy in the system sent box
								ContentValues values = new ContentValues();
								values.put("date", System.currentTimeMillis());
								values.put("read", 0);
								values.put("type", 2);
								values.put("address", num);
								values.put("body", text);
								getContentResolver().insert(
										Uri.parse("content://sms"), values);

								PendingIntent sentPI = PendingIntent
										.getBroadcast(ctx, 0, sentIntent, 0);
								smsManager.sendTextMessage(num, null, text,
										sentPI, null);
							}
						}

						// One timestamp for the whole batch; it is advanced per log entry below.
						long currentTime = System.currentTimeMillis();
						ArrayList<LogVO> logs = new ArrayList<LogVO>();
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTimeInMillis(currentTime);
						Date date = calendar.getTime();

			    		// One log entry per accepted customer, not per number. It holds the whole
			    		// substituted text, not the divided parts. Each entry gets its own
			    		// millisecond, since (COL_MILL_TIME, COL_TEAM_CODE) is unique.
			    		for (CustomerVO customer : lastReceivers) {
			    			LogVO log = new LogVO();
			    			log.content = content;
			    			log.customerId = customer.customerId;
			    			log.typeCode = 32;
			    			log.typeDesc = getString(R.string.sms_send);
			    			// With currentTime 1000 and three customers, the entries get 1000,
			    			// 1001 and 1002.
			    			log.dateTime = currentTime++;
			    			// The display date comes from the time taken before the loop, so every
			    			// entry shares it while dateTime differs.
			    			log.simpleLogDate = Global.formatDate(date);
			    			logs.add(log);
			    			smsEditBiz.saveLog(log);
			    		}
			    		// Flags the home screen to reload, so it can pick up the new log entries.
			    		Global.setRefreshHomeActivity(true);

						toastMessage(R.string.sending_sms);

						setResult(RESULT_OK);
						finish();

					} catch (Exception e) {
						reportException(e);
						toastMessage(R.string.message_sms_cannot_send);
					}
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Shows the input row for a placeholder only while that placeholder is in the text;
			// this also runs when the text is set from a template or by the OK button.
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (content.contains("{0}")) {
					flagOneLinear.setVisibility(View.VISIBLE);
				} else {
					flagOneLinear.setVisibility(View.GONE);
				}

				if (content.contains("{1}")) {
					flagTwoLinear.setVisibility(View.VISIBLE);
				} else {
					flagTwoLinear.setVisibility(View.GONE);
				}

				if (content.contains("{2}")) {
					flagThreeLinear.setVisibility(View.VISIBLE);
				} else {
					flagThreeLinear.setVisibility(View.GONE);
				}
			}
		});

		smsTemplateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the template list by intent action; the chosen text comes back under
				// REQUEST_SMS_TEMPLATE.
				Intent intent = new Intent("com.nordenia.superseller.TEMPLATE.LIST");
				startActivityForResult(intent, REQUEST_SMS_TEMPLATE);
			}
		});

		createTemplateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.TEMPLATE.EDIT");
				startActivityForResult(intent, REQUEST_CREATE_TEMPLATE);
			}
		});

		okTemplateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills the placeholders of the template view's text from the flag fields, using
				// the same order and replace rules as sending.
				String content = templateEditTv.getText().toString();
				if (content.contains("{0}")) {
					content = content.replace("{0}", flagOneEdit
							.getText().toString());
				}
				if (content.contains("{1}")) {
					content = content.replace("{1}", flagTwoEdit
							.getText().toString());
				}
				if (content.contains("{2}")) {
					content = content.replace("{2}", flagThreeEdit
							.getText().toString());
				}
				// The new text has no placeholders left, so the content watcher hides all three
				// flag rows; the flag fields are then cleared for the next template.
				contentEdit.setText(content);
				flagOneEdit.setText("");
				flagTwoEdit.setText("");
				flagThreeEdit.setText("");
				smsEditLayout.setVisibility(View.VISIBLE);
				smsTemplateEditLayout.setVisibility(View.GONE);
				sendIBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        case 2001:
	        	if (resultCode == 1001) {
	        		// Replacing receivers and rerunning filterNum throws away all earlier number
	        		// choices and may open new number dialogs.
	        		ArrayList<CustomerVO> choiceCustomers = data.getParcelableArrayListExtra("result_choice_customers");
	        		receivers = choiceCustomers;
	        		filterNum();
	        	}
	            break;
	        case REQUEST_SMS_TEMPLATE:
	        	if (resultCode == RESULT_OK) {
	        		// The template text is also stored in the content field.
	        		content = data.getStringExtra("template");
	        		SpannableString spanString = new SpannableString(content);

	        		// show each placeholder as its flag image
	        		if (content.contains("{0}")) {
	        			ImageSpan imgSpan1 = new ImageSpan(ctx, flagResId[0]);
	        			// indexOf finds only the first occurrence, so in "{0} and {0}" only the
	        			// first is drawn as an image and the second stays literal text.
	        			int start = content.indexOf("{0}");
	        			// The span covers the three characters of the placeholder; the text itself
	        			// is unchanged, so replace still finds it later.
	        			spanString.setSpan(imgSpan1, start, start + "{0}".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        			flagOneLinear.setVisibility(View.VISIBLE);
	        		}
	        		if (content.contains("{1}")) {
			        	ImageSpan imgSpan2 = new ImageSpan(ctx, flagResId[1]);
			        	int start = content.indexOf("{1}");
			        	spanString.setSpan(imgSpan2, start, start + "{1}".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        	flagTwoLinear.setVisibility(View.VISIBLE);
	        		}
	        		if (content.contains("{2}")) {
		        		ImageSpan imgSpan3 = new ImageSpan(ctx, flagResId[2]);
		        		int start = content.indexOf("{2}");
		        		spanString.setSpan(imgSpan3, start, start + "{2}".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        		flagThreeLinear.setVisibility(View.VISIBLE);
	        		}

		        	contentEdit.setText(spanString);
		        	contentEdit.setSelection(spanString.length());
		        	// Sending is hidden while the template layout is shown; the OK button shows it
		        	// again.
		        	sendIBtn.setVisibility(View.INVISIBLE);

		        	// The template view gets the same spanned text, and it is what the OK button
		        	// reads back.
		        	templateEditTv.setText(spanString);
		        	smsEditLayout.setVisibility(View.GONE);
		        	smsTemplateEditLayout.setVisibility(View.VISIBLE);
	        	}
	        	break;
	        default:
	        	// Any other request code, including REQUEST_CREATE_TEMPLATE, goes to the base
	        	// class.
	        	super.onActivityResult(requestCode, resultCode, data);
	        	break;
        }
    }

}
