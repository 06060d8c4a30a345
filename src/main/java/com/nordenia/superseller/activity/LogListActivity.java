/*
 * Shows one customer's log entries under a header card with the customer's name, team, numbers and
 * company, plus buttons to call, text, add a note, edit status, set a reminder or delete the
 * customer. initViewAndData reads the customer id, the customer list and the index from the
 * launching intent, binds the adapter and starts a load. RefreshDataTask queries LogListBiz off
 * the UI thread, replaces the logs field, then fills the header and the adapter in onPostExecute.
 * A horizontal fling steps index through customerList and reloads for that customer. A long press
 * toggles the adapter's delete mode, which swaps the action buttons for select-all and delete.
 * Results from launched screens trigger a reload and set Global's home-refresh flag.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.LogListAdapter;
import com.nordenia.superseller.biz.LogListBiz;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.LogTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.TeamVO;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表
 */
public class LogListActivity extends BaseListActivity {

	/**
	 * 业务逻辑
	 */
	private LogListBiz logListBiz;
	
	/**
	 * customerTeamText shows the team name; loadingTV is visible only while a RefreshDataTask
	 * runs, from onPreExecute to onPostExecute.
	 */
	private TextView 		customerTeamText,loadingTV;
	
	/**
	 * These views belong to the inflated list header, not to the activity layout.
	 */
	private TextView 		nameTV,numTV,companyTV;
	
	/**
	 * headerLayout and searchLayout swap places: the search button hides the header, and the
	 * clear-key button shows it again.
	 */
	private LinearLayout headerLayout,searchLayout;
	
	private FrameLayout cardLinear,frontFrame;

	private EditText keyEdit;
	
	/**
	 * topIBtn is shown and hidden by the scroll listener; dataIBtn and searchIBtn live in the
	 * header.
	 */
	private ImageButton clearKeyIBtn,searchIBtn,delIBtn,backIBtn,topIBtn,dataIBtn;
	
	private LinearLayout infoLinear;

	/**
	 * callBtn, smsBtn, noteBtn, statusBtn and careBtn are shown outside delete mode; allBtn and
	 * delBtn are shown only inside it.
	 */
	private Button callBtn,smsBtn,noteBtn,statusBtn,careBtn,allBtn,delBtn;

	/**
	 * Fling监听
	 */
	private GestureDetector detector;

	/**
	 * 日志列表
	 */
	private ArrayList<LogTO> logs = new ArrayList<LogTO>();
	
	/**
	 * 拨打电话
	 */
	private final int REQUEST_CALL 	 	= 1;
	
	/**
	 * 发送短信
	 */
	private final int REQUEST_SMS 	 	= 2;

	/**
	 * 修改
	 */
	private final int REQUEST_EDIT   	= 3;
	
	/**
	 * 编辑联系人
	 */
	private final int REQUEST_CUSTOMER = 5;

	/**
	 * Id of the customer being shown; fling handlers and refreshData use it to reload
	 * currentCustomer.
	 */
	private long currentCustomerId;
	
	private CustomerVO currentCustomer;
	
	/**
	 * 是否正在加载
	 */
	private boolean loading;
	
	/**
	 * 适配器
	 */
	private LogListAdapter adapter;
	
	/**
	 * 关键字
	 */
	private String key;
	
	/**
	 * 联系人
	 */
	private ArrayList<CustomerTO> customerList;
	
	/**
	 * Position of the current customer in customerList; a fling moves it and clamps it to the list
	 * bounds.
	 */
	private int index;
	
	private ListView logList;
	
	/**
	 * The window flags are added before super.onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags keep the screen on while this window is shown and dismiss the keyguard when it
		// is not secure; a secure keyguard must still be unlocked first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Finds the views, adds the header and footer to the list, reads the intent extras and starts
	 * the first load through refreshData.
	 */
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.log_list);
		logListBiz = new LogListBiz(ctx);

		customerTeamText = (TextView) findViewById(R.id.tv_customer_team);
		loadingTV		= (TextView) findViewById(R.id.tv_loading);
		callBtn     	= (Button)   findViewById(R.id.btn_call);
		smsBtn			= (Button)   findViewById(R.id.btn_sms);
		noteBtn			= (Button)   findViewById(R.id.btn_note);
		statusBtn		= (Button)   findViewById(R.id.btn_status);
		careBtn		= (Button)   findViewById(R.id.btn_care);
		allBtn		= (Button)   findViewById(R.id.btn_all);
		delBtn		= (Button)   findViewById(R.id.btn_del);
		delIBtn			= (ImageButton)   findViewById(R.id.ibtn_top_bar_del);
		backIBtn		= (ImageButton)   findViewById(R.id.ibtn_back);
		topIBtn			= (ImageButton)   findViewById(R.id.ibtn_to_top);
		frontFrame	= (FrameLayout)   findViewById(R.id.frame_front);
		searchLayout	= (LinearLayout)   findViewById(R.id.search_layout);
		keyEdit			= (EditText) findViewById(R.id.edit_key);
		clearKeyIBtn	= (ImageButton) findViewById(R.id.ibtn_clear_search);
	
		// The header card is inflated separately and added with addHeaderView, so it scrolls with
		// the logs and takes list position 0.
		cardLinear  = (FrameLayout)inflater.inflate(R.layout.log_list_header, null);
		headerLayout = (LinearLayout) cardLinear.findViewById(R.id.card_linearLayout);
		nameTV			= (TextView)  cardLinear.findViewById(R.id.tv_name);
		numTV			= (TextView)  cardLinear.findViewById(R.id.tv_num);
		companyTV 	= (TextView)  cardLinear.findViewById(R.id.tv_company);
		dataIBtn  	= (ImageButton) cardLinear.findViewById(R.id.ibtn_data);
		infoLinear	= (LinearLayout) cardLinear.findViewById(R.id.linear_info);
		searchIBtn 	= (ImageButton) cardLinear.findViewById(R.id.ibtn_search);
		
		logList = this.getListView();
		logList.addHeaderView(cardLinear);
		// 底部占位
		logList.addFooterView(inflater.inflate(R.layout.log_list_footer, null, false));

		// 当前的联系人
		Intent intent = getIntent();
		
		// Falls back to 0 when the launching intent has no customer_id extra.
		currentCustomerId = intent.getLongExtra("customer_id", 0);
		try {
			currentCustomer = logListBiz.findCustomerById(currentCustomerId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			currentCustomer = logListBiz.findCustomerById(currentCustomerId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		// 联系人列表
		customerList 		= (ArrayList<CustomerTO>) intent.getSerializableExtra("customer_list");
		
		// 当前联系人的位置
		index = intent.getIntExtra("index", 0);

		// ListView的适配器绑定
		adapter = new LogListAdapter(ctx, R.layout.log_list_item, logs);
		// adapter wraps the initial empty logs list; RefreshDataTask later hands it the list
		// loaded from the database through setData.
		setListAdapter(adapter);
		
		// 刷新数据
		refreshData();
		
		// Fling监听
		detector = new GestureDetector(ctx, new OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Claims the gesture only when it is more horizontal than vertical, for example
				// distanceX -30 and distanceY 5; the return value is not used, because onTouch
				// below ignores the detector's result.
				return Math.abs(distanceX) > Math.abs(distanceY);
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				
				boolean isConsume = false;
				
				// In delete mode, swipes never switch customers, so a selection cannot be carried
				// over to another customer's logs.
				if (adapter.isDelMode()) {
					return isConsume;
				}
				
				// 切换联系人
				if (customerList != null && Math.abs(velocityX) > Math.abs(velocityY)) {

					// Velocities are in pixels per second; a rightward fling above 20 goes to the
					// previous customer, a leftward one below -20 to the next.
					if (velocityX > 20) { // 向右
						
						--index;
						// Clamping at the ends means a right fling on index 0 reloads the same
						// customer; a left fling from index 2 in a three-item list reaches 3 and
						// is clamped back to 2.
						if (index < 0) {
							index = 0;
						}
					} else if (velocityX < -20) { // 向左
						++index;
						if (index > customerList.size() - 1) {
							index = customerList.size() - 1;
						}
					}
					
					// Flings between -20 and 20 leave index unchanged, but the customer is still
					// reloaded and the event is still consumed.
					CustomerVO cusctomerTO = customerList.get(index);
					currentCustomerId = cusctomerTO.customerId;
					try {
						currentCustomer = logListBiz.findCustomerById(currentCustomerId);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				
					refreshData();
					
					isConsume = true;
				}
				
				return isConsume;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		
		detector.setIsLongpressEnabled(true);
	}

	/**
	 * Registers every click, touch, scroll and text listener; the handlers share currentCustomer,
	 * currentCustomerId, key and the adapter's delete mode.
	 */
	@Override
	protected void initListener() {
		// ListView Item Fling监听
		logList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the ListView keep its own scrolling, clicks and long
				// presses; the detector only observes the events to catch flings.
				return false;
			}
		});
		
		// 打电话
		callBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The customer's numbers are loaded fresh on each press; a null or empty result
				// shows the no-contact toast.
				try {
					List<DirectoryVO> directorys;
					directorys = logListBiz.findDirectorysByCustomer(currentCustomerId);
					
					if (directorys == null) {
						toastMessage(R.string.message_no_contact);
						return;
					}
					
					if (directorys.size() > 1) { // 更多
						
						// With several numbers, a single-choice dialog lists them in query order,
						// titled with the customer's name put in place of {0}.
						final String[] directoryArr = new String[directorys.size()];
						int i = 0;
						for(DirectoryVO directory : directorys) {
							directoryArr[i] = directory.num;
							i++;
						}
							
						
						Builder dialogBuilder = new AlertDialog.Builder(ctx);
						String title = getString(R.string.choose_contact_num);
						title = title.replace("{0}", currentCustomer.name);
						dialogBuilder.setTitle(title);
						// checkedItem -1 means no entry is preselected; choosing an entry dials it
						// straight away.
						dialogBuilder.setSingleChoiceItems(directoryArr,
								-1,new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										try {
											Uri uri = Uri.parse("tel:"+ directoryArr[which]);
											Intent callIntent = new Intent(Intent.ACTION_CALL);
											callIntent.setData(uri);


											// ACTION_CALL places the call directly and needs the
											// CALL_PHONE permission; an exception here shows the
											// cannot-call toast, and the dialog is dismissed
											// either way.
											startActivityForResult(callIntent, REQUEST_CALL);
										} catch (Exception e) {
											reportException(e);
											toastMessage(R.string.message_cannot_call);
										}
										dialog.dismiss();
									}

								});
						// The empty listener still closes the dialog, since AlertDialog buttons
						// dismiss by default.
						dialogBuilder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						AlertDialog dialog = dialogBuilder.create();
						dialog.show();
					} else if (directorys.size() == 1) {
						// With exactly one number, it is dialled without asking.
						DirectoryVO directory = directorys.iterator().next();
						Uri uri = Uri.parse("tel:"+ directory.num);
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivityForResult(callIntent,REQUEST_CALL);
					} else {
						toastMessage(R.string.message_no_contact);
					}
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}
			}
		});
		
		// 发短信
		smsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
					List<DirectoryVO> directorys;
				
					directorys = logListBiz.findDirectorysByCustomer(currentCustomerId);
					// The numbers are used here only to check that at least one exists; the SMS
					// editor gets a one-element customer list under customer_list.
					if (directorys != null) {
						if (directorys.size() == 0) {
							toastMessage(R.string.message_no_contact);
						} else {
							Intent intent = new Intent("com.nordenia.superseller.SMS.EDIT");
							ArrayList<CustomerVO> customerList = new ArrayList<CustomerVO>();
							customerList.add(currentCustomer);
							intent.putExtra("customer_list", customerList);
							startActivityForResult(intent, REQUEST_SMS);
						}
					} else {
						toastMessage(R.string.message_no_contact);
					}
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}
			}
		});
		
		// 备注
		noteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The note, status and reminder buttons do nothing until currentCustomer has
				// loaded.
				if (currentCustomer != null) {
					Intent intent = new Intent("com.nordenia.superseller.LOG.EDIT");
					intent.putExtra("customer", (Serializable) currentCustomer);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		});
		
		// 状态
		statusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentCustomer != null) {
					Intent intent = new Intent("com.nordenia.superseller.STATUS.EDIT");
					intent.putExtra("customer", (Serializable) currentCustomer);
					// Shares REQUEST_EDIT with the note screen; onActivityResult reloads the same
					// way for both.
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		});
		
		// 提醒
		careBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentCustomer != null) {
					Intent intent = new Intent("com.nordenia.superseller.CARE");
					intent.putExtra("customer", (Serializable) currentCustomer);
					startActivityForResult(intent, REQUEST_CUSTOMER);
				}
			}
		});
		
		// 删除联系人
		delIBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(R.drawable.sms_customer);
				builder.setTitle(R.string.confirm_del_customer);
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The home-refresh flag is set before the delete, so it stays set
								// even when delCustomer throws, and the screen closes either way.
								Global.setRefreshHomeActivity(true);
								try {
									logListBiz.delCustomer(currentCustomer);
								} catch (SQLException e) {
									NLog.e(e);
									reportException(e);
								}
								finish();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
				
			}
		});
		
		// 返回
		backIBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		// 进入联系人编辑页面
		dataIBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.CUSTOMER.EDIT");
				// Passes only the id; the edit screen looks the customer up again.
				intent.putExtra("customer_id", currentCustomer.customerId);
				startActivityForResult(intent, REQUEST_CUSTOMER);
			}
		});
		
		logList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Entering delete mode also selects the pressed row; a second long press leaves
				// the mode and restores the normal buttons.
				if (!adapter.isDelMode()) {
					adapter.setDelMode(true);
					callBtn.setVisibility(View.GONE);
					smsBtn.setVisibility(View.GONE);
					noteBtn.setVisibility(View.GONE);
					statusBtn.setVisibility(View.GONE);
					careBtn.setVisibility(View.GONE);
					allBtn.setVisibility(View.VISIBLE);
					delBtn.setVisibility(View.VISIBLE);
					adapter.addOrRemoveChoiceLog((LogTO) parent.getItemAtPosition(position));
				} else {
					adapter.setDelMode(false);
					callBtn.setVisibility(View.VISIBLE);
					smsBtn.setVisibility(View.VISIBLE);
					noteBtn.setVisibility(View.VISIBLE);
					statusBtn.setVisibility(View.VISIBLE);
					careBtn.setVisibility(View.VISIBLE);
					allBtn.setVisibility(View.GONE);
					delBtn.setVisibility(View.GONE);
				}
				
				// Returning true consumes the long press, so onListItemClick does not also fire
				// for the same touch.
				return true;
			}});
		
		// 滚动到顶部!!!
		logList.setOnScrollListener(new OnScrollListener() {
			
			//滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Together with onScroll this gives hysteresis: the button appears after the first
				// visible position passes 20, and is hidden only when scrolling stops above
				// position 10; between 10 and 20 it keeps its state.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getFirstVisiblePosition() < 10) {
						topIBtn.setVisibility(View.GONE);
						
					}
				}
			}
			
			//滚动时调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (topIBtn.getVisibility() == View.GONE && firstVisibleItem> 20) {
					topIBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// ToTop
		topIBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is hidden at once, because the smooth scroll ends with the first
				// visible position at 0.
				topIBtn.setVisibility(View.GONE);
				logList.smoothScrollToPosition(0);
			}
		});
		
		// 关键字搜索
		keyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the programmatic setText in refreshData, reloads with the
				// new key and does not check the loading flag.
				key = keyEdit.getText().toString();
				RefreshDataTask refreshTask = new RefreshDataTask();
				refreshTask.execute();				
			}
		});
		
		// 清除关键字
		clearKeyIBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reloads only when a filter was set; key may still be null if no refresh has run
				// yet, and that also triggers a reload.
				if (!"".equals(key)) {
					RefreshDataTask refreshTask = new RefreshDataTask();
					refreshTask.execute();
				}

				key = "";
				keyEdit.setText("");
				headerLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		});
		
		// 查找
		searchIBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Slides the header up by its own height over 300 ms; the header and search layout
				// are swapped only when the animation ends.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -headerLayout.getHeight());
				animation.setDuration(300);
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						headerLayout.setVisibility(View.GONE);
						searchLayout.setVisibility(View.VISIBLE);
					}
				});
				headerLayout.setAnimation(animation);
				headerLayout.startAnimation(animation);
			}
		});
		
		// 全选
		allBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When every row is already chosen, the press clears the selection; otherwise it
				// selects every row. For example, with 5 logs and 5 chosen, it clears all and
				// disables delete.
				if (adapter.getChoiceLogs().size() == adapter.getCount()) {
					adapter.clearChoiceLogs();
					delBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.action_delete_log_pressed, 0, 0);
					delBtn.setEnabled(false);
					delBtn.setText(R.string.del);
					allBtn.setText(R.string.all_choose);
				} else {
					adapter.choiceAllLogs();
					delBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.btn_delete_white, 0, 0);
					delBtn.setEnabled(true);
					allBtn.setText(R.string.none_choose);
					// The label shows the chosen count, for example 删除(5).
					delBtn.setText("删除("+ adapter.getChoiceLogs().size() +")");
				}
			}
		});
		
		// 删除
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The choices are copied because onPreExecute clears the adapter's selection
				// before doInBackground walks this list.
				final List<LogTO> choiceLogs = new ArrayList<LogTO>();
				choiceLogs.addAll(adapter.getChoiceLogs());
				if (choiceLogs == null || choiceLogs.size() <= 0) {
					toastMessage(R.string.message_not_choice_log);
					return;
				}
				
				Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.del_confirm);
				builder.setPositiveButton(R.string.del,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								new AsyncTask<Void, Void, Void>() {

									@Override
									protected void onPreExecute() {
										// The rows leave the screen and delete mode ends before
										// any database delete runs.
										adapter.removeChoiceLogs(choiceLogs);
										adapter.setDelMode(false);
										adapter.clearChoiceLogs();
										delBtn.setText(R.string.del);
										allBtn.setText(R.string.all_choose);
										
										callBtn.setVisibility(View.VISIBLE);
										smsBtn.setVisibility(View.VISIBLE);
										noteBtn.setVisibility(View.VISIBLE);
										statusBtn.setVisibility(View.VISIBLE);
										careBtn.setVisibility(View.VISIBLE);
										allBtn.setVisibility(View.GONE);
										delBtn.setVisibility(View.GONE);
										
									}
									
									@Override
									protected Void doInBackground(
											Void... params) {
										
										// Each log is deleted on its own; a failing delete is only
										// printed and the loop continues with the rest.
										for(LogTO log : choiceLogs) {
											try {
												logListBiz.delLog(log);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
										return null;
									}
									
									@Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										// Runs after the background deletes finish, so the home
										// screen is flagged only once they are done.
										Global.setRefreshHomeActivity(true);
									}
								}.execute();
							}
						});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Clears the search key, reloads the customer on the calling thread, and starts a load unless
	 * one is already running.
	 */
	@Override
	protected void refreshData() {
		key = "";
		// Once initListener has registered the TextWatcher, this setText also runs
		// afterTextChanged, which starts a load of its own.
		keyEdit.setText("");
		try {
			currentCustomer = logListBiz.findCustomerById(currentCustomerId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (!loading) {
			RefreshDataTask refreshTask = new RefreshDataTask();
			refreshTask.execute();
		}
	}
	
	/**
	 * 结束当前Activity 如果存在多选模式则关闭
	 */
	private void finishActivity() {
		// Back and the back button leave delete mode first; only a press outside delete mode
		// closes the screen.
		if (adapter.isDelMode()) {
			adapter.setDelMode(false);
			adapter.clearChoiceLogs();
			delBtn.setText(R.string.del);
			
			callBtn.setVisibility(View.VISIBLE);
			smsBtn.setVisibility(View.VISIBLE);
			noteBtn.setVisibility(View.VISIBLE);
			statusBtn.setVisibility(View.VISIBLE);
			careBtn.setVisibility(View.VISIBLE);
			allBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.GONE);
		} else {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The header and footer were added without data objects, so tapping them gives a null
		// item, and the null checks below ignore those taps.
		LogTO log = (LogTO)l.getItemAtPosition(position);
		
		// 编辑
		if (!adapter.isDelMode()) {
			if (log != null) {
				Intent intent = new Intent("com.nordenia.superseller.LOG.EDIT");
				intent.putExtra("log", log);
				intent.putExtra("customer", (Serializable) currentCustomer);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		}// 选择
		else {
			if (log != null) {
				adapter.addOrRemoveChoiceLog(log);
				// The delete button is disabled with the pressed drawable when nothing is chosen,
				// and is enabled with a count label otherwise.
				if (adapter.getChoiceLogs().size() == 0) {
					delBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.action_delete_log_pressed, 0, 0);
					delBtn.setEnabled(false);
					delBtn.setText(R.string.del);
				} else {
					delBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.btn_delete_white, 0, 0);
					delBtn.setEnabled(true);
					if (adapter.getChoiceLogs().size() > 0) {
						delBtn.setText("删除(" + adapter.getChoiceLogs().size() + ")");
					} else {
						delBtn.setText(R.string.del);
					}
					
					// allBtn offers select-none only while every row is chosen, matching the test
					// in its own click handler.
					if (adapter.getChoiceLogs().size() == adapter.getCount()) {
						allBtn.setText(R.string.none_choose);
					} else {
						allBtn.setText(R.string.all_choose);
					}
				}
			}
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so even a cancelled call, SMS or edit reloads the data.
		switch (requestCode) {
		case REQUEST_CALL:

			refreshData();
			break;

		case REQUEST_SMS:

			refreshData();
			break;

		case REQUEST_EDIT:

			refreshData();
			break;

		case REQUEST_CUSTOMER:

			refreshData();
			break;

		default:
			break;
		}
		// Runs for every request code, including unknown ones.
		Global.setRefreshHomeActivity(true);
	}
	
	/**
	 * 刷新数据
	 */
	class RefreshDataTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * 是否有提醒
		 */
		boolean hasCare = false;
		
		/**
		 * Runs off the UI thread and writes logs and hasCare, which onPostExecute then reads on
		 * the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... none) {
			try {
				boolean checkSmsResult = logListBiz.checkSms(currentCustomerId);
				
				// 检查短信状态改变
				if (checkSmsResult == true) {
					// A true result from checkSms sets the home-refresh flag.
					Global.setRefreshHomeActivity(true);
				}

			
				// Replaces the field with a new list filtered by key; onPostExecute gives it to
				// the adapter.
				logs = logListBiz.getLogs(currentCustomer,key);
				
				hasCare = logListBiz.hasTimerTask(currentCustomer);
				
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
				// Posts the toast to the UI thread through onProgressUpdate; after a failure logs
				// keeps the list from the previous load, and hasCare stays false.
				publishProgress(R.string.message_no_sms_log);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... msgIds) {
			toastMessage(msgIds[0]);
		}

		@Override
		protected void onPreExecute() {
			loadingTV.setVisibility(View.VISIBLE);
			// The flag is set on the UI thread before the background work starts, so a refreshData
			// call made during the load skips starting a second task.
			loading = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the flag first lets the next refreshData start a new load.
			loading = false;

			// 刷新头部信息
			nameTV.setText(currentCustomer.name);
			try {
				TeamVO customerTeam = logListBiz.findTeamById(currentCustomer.teamId);
				if (customerTeam != null && customerTeamText != null) {
					customerTeamText.setText(customerTeam.name);
				}
				
				// 是否有提醒
				if (hasCare == true) {
					// The reminder icon is drawn to the right of the name.
					nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.care_flag, 0);
					
				} else {
					nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				
				String num = "";

				List<DirectoryVO> directorys = logListBiz.findDirectorysByCustomer(currentCustomerId);
				
				// 当联系人有联系方式时
				if (directorys != null && directorys.size() != 0) {

					// The numbers are joined with commas: a and b first build ",a,b", and the
					// leading comma is then cut to give "a,b".
					for (DirectoryVO directory : directorys) {
						num += ("," + directory.num);
					}

					if (num.length() > 0) {
						num = num.substring(1);
					}
					numTV.setText(num);

					// 设置可见
					numTV.setVisibility(View.VISIBLE);
				} else {
					// 设置隐藏
					numTV.setVisibility(View.GONE);
				}

			} catch (SQLException e) {
				// A failure in the team or number lookup skips the rest of this block, so numTV
				// keeps its previous text and visibility.
				NLog.e(e);
				reportException(e);
			}

			// 如果单位信息为空则隐藏
			if (StringUtils.isEmpty(currentCustomer.company)) {
				companyTV.setVisibility(View.GONE);
			} else {
				companyTV.setText(currentCustomer.company);
				companyTV.setVisibility(View.VISIBLE);
			}

			// The info row is hidden only when both the company and the numbers are hidden.
			if (companyTV.getVisibility() == View.GONE && numTV.getVisibility() == View.GONE) {
				infoLinear.setVisibility(View.GONE);
			} else {
				infoLinear.setVisibility(View.VISIBLE);
			}
			
			// The adapter gets this load's list, and the loading text is hidden only after the
			// list has been updated.
			adapter.setData(logs);
			adapter.notifyDataSetChanged();
			loadingTV.setVisibility(View.GONE);
		}

	}
}
