/*
 * Screen where the user adds goals, works through goals in progress and reviews expired ones, all
 * stored through GoalBiz. On setup it sets a default expiry of one month after today's midnight.
 * It hands in-progress goals whose end time has passed to GoalBiz.expire, and if there were any it
 * opens a dialog where the user ticks the ones actually completed. Two expandable lists show
 * in-progress and expired goals. Each action that changes stored goals reloads the affected list
 * by querying again and attaching a new adapter, and the input flag tells the Back key whether the
 * entry form is open.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.ExpireDoingGoalAdapter;
import com.nordenia.superseller.adapter.GoalAdapter;
import com.nordenia.superseller.biz.GoalBiz;
import com.nordenia.superseller.to.ShareTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.view.calendar.CalendarDialog;
import com.nordenia.superseller.vo.GoalVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class GoalActivity extends BaseActivity {
	/** 修改过期目标  */
	private static final int DIALOG_EXPIRE_GOAL = 1;
	
	private ImageButton backIBtn;
	private ImageButton confirmIBtn;
	private EditText goalTitleEdit;
	private TextView expiryDateTV;
	private EditText goalContentEdit;
	private ExpandableListView doingGoalExList;
	private SlidingDrawer expiryGoalSliding;
	private LinearLayout goalLinear;
	private ExpandableListView expiryGoalExList;
	private GoalAdapter doingAdapter;
	private ExpireDoingGoalAdapter expireDoingAdapter;
	private GoalAdapter expireAdapter;
	/**
	 * True while the add-goal form is expanded; set by tapping the title field, cleared by a
	 * successful save or by Back.
	 */
	private boolean input;
	private GoalBiz goalBiz;
	/**
	 * The three lists start empty so the adapters still get a non-null list if the first query
	 * throws.
	 */
	private List<GoalVO> doingGoals = new ArrayList<GoalVO>();
	/**
	 * Goals found overdue during setup; they back the dialog built in onCreateDialog.
	 */
	private List<GoalVO> expireDoingGoals = new ArrayList<GoalVO>();
	private List<GoalVO> expireGoals = new ArrayList<GoalVO>();
	private SimpleDateFormat formater;
	/**
	 * Expiry date the user picked. It starts as a copy of the default, and the picker changes only
	 * year, month and day, so the time stays at midnight.
	 */
	private GregorianCalendar expiryCalendar;
	private GregorianCalendar defaultExpiryCalendar;
	/**
	 * Read once during setup and used as the begin time of every goal saved from this screen
	 * instance.
	 */
	private GregorianCalendar beginCalendar;
	/**
	 * Template whose "{0}" is replaced by the formatted expiry date before it is shown.
	 */
	private String expiryStr;
	private TextView shareTv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.goal);
		goalBiz = new GoalBiz(ctx);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		confirmIBtn = (ImageButton) findViewById(R.id.ibtn_goal_confirm);
		goalTitleEdit = (EditText) findViewById(R.id.edit_goal_title);
		expiryDateTV = (TextView) findViewById(R.id.tv_expiry_date);
		goalContentEdit = (EditText) findViewById(R.id.edit_goal_content);
		doingGoalExList = (ExpandableListView) findViewById(R.id.ex_list_goal_doing);
		expiryGoalSliding = (SlidingDrawer)findViewById(R.id.sliding_goal_expiry);
		goalLinear = (LinearLayout) findViewById(R.id.linear_goal);
		expiryGoalExList = (ExpandableListView) findViewById(R.id.ex_list_goal_expire);
		shareTv = (TextView)findViewById(R.id.action_share);
		
		// Time fields are zeroed so the default expiry is a midnight, which save() compares
		// against today.
		defaultExpiryCalendar = new GregorianCalendar();
		defaultExpiryCalendar.set(Calendar.HOUR_OF_DAY, 0);
		defaultExpiryCalendar.set(Calendar.MINUTE, 0);
		defaultExpiryCalendar.set(Calendar.SECOND, 0);
		defaultExpiryCalendar.set(Calendar.MILLISECOND, 0);
		
		beginCalendar = Global.getTodayCalendar();
		
		//默认过期日期为一个月后
		defaultExpiryCalendar.add(Calendar.MONTH, 1);
		
		// Cloned so later edits to the picked date leave the default calendar unchanged.
		expiryCalendar = (GregorianCalendar) defaultExpiryCalendar.clone();
		// Formats as the weekday abbreviation in the device locale, then year-month-day.
		formater = new SimpleDateFormat("EEE yyyy-MM-dd");
		String expiryDateStr = formater.format(defaultExpiryCalendar.getTime());
		expiryStr = getString(R.string.expiryStr);
		String tempExpiryStr = expiryStr.replace("{0}", expiryDateStr);
		expiryDateTV.setText(tempExpiryStr);
		
		goalShareTxtArray = getResources().getStringArray(R.array.goal_share);

		// Runs before the lists are loaded below, so those queries see the goals after
		// GoalBiz.expire has handled them.
		try {
			expireDoingGoals = goalBiz.getExpireDoingGoals(System.currentTimeMillis());
			if(expireDoingGoals.size() > 0) {
				goalBiz.expire(expireDoingGoals);
				// Leads to onCreateDialog with this id, which reads expireDoingGoals, so the list
				// must be filled first.
				showDialog(DIALOG_EXPIRE_GOAL);
			}
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		
		// If either query throws, the field keeps its previous list, which is still empty here.
		try {
			doingGoals = goalBiz.getDoingGoals();
			expireGoals = goalBiz.getExpireGoals(System.currentTimeMillis());
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		
		doingAdapter = new GoalAdapter(ctx, R.layout.goal_group, R.layout.goal_child, doingGoals);
		doingGoalExList.setAdapter(doingAdapter);
		
		expireAdapter = new GoalAdapter(ctx, R.layout.goal_expire_group, R.layout.goal_child, expireGoals);
		expiryGoalExList.setAdapter(expireAdapter);
		
		// Remembered so the picker reopens on the last chosen date; the month is zero-based as in
		// Calendar.
		defaultExpiryYear = defaultExpiryCalendar.get(Calendar.YEAR);
		defaultExpiryMonth = defaultExpiryCalendar.get(Calendar.MONTH);
		defaultExpiryDAy = defaultExpiryCalendar.get(Calendar.DAY_OF_MONTH);
		
	}

	@Override
	protected void initListener() {
		confirmIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lists are reloaded even when save() rejected the input.
				save();
				refreshData();
			}
		});
		backIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goalTitleEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap opens the form; while it is visible further taps do nothing.
				if(goalLinear.getVisibility() == View.GONE) {
					goalLinear.setVisibility(View.VISIBLE);
					confirmIBtn.setVisibility(View.VISIBLE);
					input = true;
				}
			}
		});
		
		expiryDateTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = java.util.Calendar.getInstance();
				int curYear = calendar.get(java.util.Calendar.YEAR);
				// The picker gets the current year and the current year plus four; for a current
				// year Y that is Y and Y+4.
				int treasureEndYear = curYear + 4;
				
				CalendarDialog dialog = new CalendarDialog();
				dialog.getCalendarDialog(
						GoalActivity.this, false, false, treasureEndYear, curYear, 
						defaultExpiryYear, defaultExpiryMonth, defaultExpiryDAy, 
						new CalendarDialog.OnSelectDateListener() {
							@Override
							public void onSelectDate(long time, int year, int month,
									int day, boolean isLunar) {
								// The time argument from the picker is not used; only the date
								// fields are copied, and the three fields below keep the choice
								// for the next opening.
								expiryCalendar.set(year, month, day);
								defaultExpiryYear = year;
								defaultExpiryMonth = month;
								defaultExpiryDAy = day;
								String expiryDateStr = formater.format(expiryCalendar.getTime());
								String tempExpiryStr = expiryStr.replace("{0}", expiryDateStr);
								expiryDateTV.setText(tempExpiryStr);
							}
						}).show();
			};
		});
		
		doingGoalExList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning true consumes the click, so in-progress goals cannot be opened for
				// editing here.
				toastMessage(R.string.message_not_change_goal);
				return true;
			}
		});
		
		doingGoalExList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press offers complete, delete and fail for one in-progress goal; each
				// reloads only the in-progress list.
				final GoalVO item = (GoalVO) parent.getItemAtPosition(position);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.manager_goal);
				
				//完成
				builder.setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							goalBiz.complete(item);
							refreshDoing();
						} catch (SQLException e) {
							NLog.e(e);
							reportException(e);
						}
					}
				});
				
				//删除
				builder.setNeutralButton(R.string.del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 此方法执行可能比较耗时 使用异步任务
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									goalBiz.del(item);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								refreshDoing();
							}
						}.execute();
						
					}
				});
				
				//失败
				builder.setNegativeButton(R.string.failure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							goalBiz.failure(item);
							refreshDoing();
						} catch (SQLException e) {
							NLog.e(e);
							reportException(e);
						}
					}
				});
				
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return true;
			}
		});
		
		expiryGoalExList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press on an expired goal asks for confirmation before deleting it and
				// reloading the expired list.
				final GoalVO item = (GoalVO) parent.getItemAtPosition(position);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.del_confirm);
				
				builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							goalBiz.del(item);
							refreshExpire();
						} catch (SQLException e) {
							NLog.e(e);
							reportException(e);
						}
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return true;
			}
		});

		// 已过期目标滑动
		expiryGoalSliding.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// The in-progress list is hidden while the expired-goals drawer is open and shown
				// again when it closes.
				doingGoalExList.setVisibility(View.INVISIBLE);
			}
		});
		
		expiryGoalSliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				doingGoalExList.setVisibility(View.VISIBLE);
			}
		});
		
		// 用于分享
		shareTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Counts goals with status 0, the status save() gives every new goal.
				int count = 0;
				for(GoalVO vo: doingGoals) {
					if(vo.status == 0) {
						count ++;
					}
				}
				
				String shareText = "";
				// With no such goals a random line from the goal_share array is used, which must
				// then be non-empty for nextInt; otherwise "{0}" in the count template becomes the
				// number, e.g. 3 gives "3".
				if(count == 0) {
					int index = new Random().nextInt(goalShareTxtArray.length);
					shareText = goalShareTxtArray[index];
				}
				else {
					shareText = getString(R.string.goal_share_count);
					shareText = shareText.replace("{0}", ""+count);
				}
				
				ShareTO to = new ShareTO();
				to.shareText = shareText;
				to.title = getString(R.string.app_name);
				to.type = getString(R.string.title_goal);
				to.imageName = "share_goal.png";
				
				ShareActivity.startShareActivity( GoalActivity.this, to);
			}
		});
		
	}

	@Override
	protected void refreshData() {
		refreshDoing();
		refreshExpire();
	}
	
	/**
	 * Queries again with the current time and swaps in a new adapter rather than updating the old
	 * one.
	 */
	private void refreshExpire() {
		try {
			expireGoals = goalBiz.getExpireGoals(System.currentTimeMillis());
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		expireAdapter = new GoalAdapter(ctx, R.layout.goal_expire_group, R.layout.goal_child, expireGoals);
		expiryGoalExList.setAdapter(expireAdapter);
	}

	private void refreshDoing() {
		try {
			doingGoals = goalBiz.getDoingGoals();
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		doingAdapter = new GoalAdapter(ctx, R.layout.goal_group, R.layout.goal_child, doingGoals);
		doingGoalExList.setAdapter(doingAdapter);
	}

	/**
	 * Builds a goal from the form. Its end must lie after today and its title or content must be
	 * non-empty; only a successful store resets and collapses the form.
	 */
	private void save() {
		GoalVO goal = new GoalVO();
		goal.beginTime = beginCalendar.getTimeInMillis();
		goal.content = goalContentEdit.getText().toString();
		goal.endTime = expiryCalendar.getTimeInMillis();

		// 结束时间要大于当前时间
		if (goal.endTime > Global.getTodayCalendar().getTimeInMillis()) {
			goal.status = 0;
			goal.title = goalTitleEdit.getText().toString();
			if(goal.content.length() == 0 && goal.title.length() == 0) {
				String message = getString(R.string.error_empty_title_content);
				// The error text is shown in white on the title field, and the form stays open.
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
				ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
				goalTitleEdit.setError(ssbuilder);
			} else {
				try {
					goalBiz.save(goal);
					confirmIBtn.setVisibility(View.GONE);
					goalTitleEdit.setText("");
					goalLinear.setVisibility(View.GONE);
					goalContentEdit.setText("");
					input = false;
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
					// On failure the form keeps its text so the user can try again.
					toastMessage(R.string.error_save_failure);
				}
			}
		} else {
			toastMessage(R.string.error_expire_date);
		}
	}
	
	/**
	 * Filled from the goal_share resource array in initViewAndData.
	 */
	private String[] goalShareTxtArray = null;
	int defaultExpiryYear = 0;
	int defaultExpiryMonth = 0;
	int defaultExpiryDAy = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		// This placeholder is replaced in both branches of the switch.
		Dialog dialog = new Dialog(ctx);
		switch (id) {
			case DIALOG_EXPIRE_GOAL:
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
				dialogBuilder.setTitle(R.string.manager_goal);
				dialogBuilder.setMessage(R.string.message_to_manage_expire_goal);
				ListView list = (ListView) inflater.inflate(R.layout.goal_expire_list, null);
				// Android creates a dialog once per id and reuses it for later showDialog calls.
				expireDoingAdapter = new ExpireDoingGoalAdapter(ctx, R.layout.goal_expire_item, expireDoingGoals);
				list.setAdapter(expireDoingAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Tapping a row toggles whether that goal is chosen in the adapter.
						expireDoingAdapter.changChoice(position);
					}
				});
				dialogBuilder.setView(list);
				
				dialogBuilder.setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the ticked goals are completed; the rest keep the state
						// GoalBiz.expire gave them during setup.
						ArrayList<GoalVO> choicedList = expireDoingAdapter.getChoicedGoals();
						try {
							goalBiz.complete(choicedList);
						} catch (SQLException e) {
							NLog.e(e);
							reportException(e);
						}
						// Both lists reload even if completing failed.
						refreshData();
					}
				});
				
				dialog = dialogBuilder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Back first clears and closes the entry form, then closes the drawer, and only then
		// leaves the screen.
		if(input) {
			confirmIBtn.setVisibility(View.GONE);
			goalTitleEdit.setText("");
			goalLinear.setVisibility(View.GONE);
			goalContentEdit.setText("");
			input = false;
		} else if(expiryGoalSliding.isOpened()) {	//若已过期目标打开则关闭
			expiryGoalSliding.close();
		} else {// 都没打开才执行返回动作
			super.onBackPressed();
		}
	}
}
