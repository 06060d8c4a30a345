/*
 * Lets the user pick device contacts, call-log entries or SMS entries, filter them by search text,
 * select several, and import them as customers into a chosen team. Listeners change the shared
 * fields contactType, currentContactPage and containStr, then call refreshData. refreshData runs
 * RefreshDataTask, which loads teams, existing directories and the list for the current type off
 * the UI thread, then hands the `contacts` field to the adapter. Call and SMS lists load further
 * pages when scrolled to the bottom. Import runs SaveToCustomersTask, which saves the selection
 * into the picked team and finishes with RESULT_OK.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.MainContactAdapter;
import com.nordenia.superseller.biz.ContactsBiz;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.PreferencesUtil;
import com.nordenia.superseller.view.SideBar;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.TeamVO;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsActivity extends BaseActivity {
	/** 联系人类型 */
	public static final int CONTACT_TYPE_CONTACT = 1;
	/** 通话记录类型 */
	public static final int CONTACT_TYPE_CALL = 2;
	/** 短信类型 */
	public static final int CONTACT_TYPE_SMS = 3;
	// 是否多选
	private boolean contactMultiMode = true;
	/**
	 * Root of the type dropdown, inflated in initViewAndData. It holds the three type TextViews
	 * and is the content of contactTypePop.
	 */
	private LinearLayout contactTypeRoot;
	/** 当前联系人类型 */
	private int contactType;
	/** contactTypePop */
	private PopupWindow contactTypePop;
	/** callTypeTv */
	private TextView callTypeTv;
	/** smsTypeTv */
	private TextView smsTypeTv;
	/** contactTypeTv */
	private TextView contactTypeTv;
	/** searchContactClearBtn */
	private ImageButton searchContactClearBtn;
	/** searchAutoContactText */
	private EditText searchAutoContactText;
	/** backBtn */
	private ImageButton backBtn;
	/** contactsBiz */
	private ContactsBiz contactsBiz;
	/** contactAdapter */
	private MainContactAdapter contactAdapter;
	/** 联系人集合 */
	private List<ContactTO> contacts = new ArrayList<ContactTO>();
	/** 全部团队 */
	private List<TeamVO> allTeams;
	/** 已存在的目录 */
	private List<DirectoryVO> allExistDirectorys;
	/** 是否选中全部 */
	private boolean chooseAll;
	/**
	 * Page index passed to getCalls and getSms. It is reset to 0 on a type switch, a search change
	 * or a clear, and is incremented by the scroll listener before each next-page load.
	 */
	private int currentContactPage;
	// 联系人页面
	private TextView contactTitleTv;
	private LinearLayout bottomLinear;
	private Button statusBtn;
	private Button chooseAllBtn;
	private ListView listView;
	private SideBar sideBar;
	private TextView charDialog;
	/** 搜索筛选用的过滤 */
	private String containStr = "";
	/** teamMap */
	private Map<Long, TeamVO> teamMap;

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.activity_contacts);
		// Set before refreshData runs at the end of this method, so the first load always shows
		// device contacts.
		contactType = CONTACT_TYPE_CONTACT;
		contactsBiz = new ContactsBiz(this);
		backBtn = (ImageButton) findViewById(R.id.ibtn_back);
		contactTitleTv = (TextView) findViewById(R.id.ibtn_contact_title);
		// 联系人，通话记录，短信切换弹出框
		contactTypeRoot = (LinearLayout) inflater.inflate(
				R.layout.main_contact_type_dropdown, null);
		contactTypeTv = (TextView) contactTypeRoot
				.findViewById(R.id.tv_linkman);
		bottomLinear = (LinearLayout) findViewById(R.id.linear_bottom_bar);
		statusBtn = (Button) findViewById(R.id.btn_status);
		chooseAllBtn = (Button) findViewById(R.id.btn_all);
		callTypeTv = (TextView) contactTypeRoot.findViewById(R.id.tv_calllog);
		smsTypeTv = (TextView) contactTypeRoot.findViewById(R.id.tv_smslog);
		// The popup gets a transparent background drawable together with setOutsideTouchable, so a
		// touch outside the dropdown dismisses it.
		contactTypePop = new PopupWindow(contactTypeRoot,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contactTypePop.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		contactTypePop.setOutsideTouchable(true);
		contactTypePop.setFocusable(true);
		// 通讯录搜索
		searchAutoContactText = (EditText) findViewById(R.id.auto_text_contact_search);
		searchContactClearBtn = (ImageButton) findViewById(R.id.ibtn_clear_contact_search);
		listView = (ListView) findViewById(R.id.list_contacts);
		// The adapter starts with the initial empty list. Later loads replace the `contacts` field
		// and pass the new list through setData, because reassigning the field alone does not
		// reach the adapter.
		contactAdapter = new MainContactAdapter(this,
				R.layout.main_contact_item, contacts);
		listView.setAdapter(contactAdapter);
		sideBar = (SideBar) this.findViewById(R.id.contacts_side_bar);
		charDialog = (TextView) findViewById(R.id.text_dialog);
		sideBar.setTextView(charDialog);
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Jumps to the first row of the touched letter; a position of -1 means no
						// row for that letter, and the list stays where it is.
						int position = contactAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							listView.setSelection(position);
						}
					}
				});
		refreshData();
	}

	@Override
	protected void initListener() {
		// 选择"联系人"/"通话记录"/"短信"
		contactTitleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the dropdown. Before showing it, the option for the current type is
				// hidden so only the other two appear, and the letter side bar stays visible only
				// for contacts.
				if (contactTypePop.isShowing()) {
					contactTypePop.dismiss();
				} else {
					switch (contactType) {
					case CONTACT_TYPE_CONTACT:
						contactTypeTv.setVisibility(View.GONE);
						callTypeTv.setVisibility(View.VISIBLE);
						smsTypeTv.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						break;

					case CONTACT_TYPE_CALL:
						contactTypeTv.setVisibility(View.VISIBLE);
						callTypeTv.setVisibility(View.GONE);
						smsTypeTv.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.GONE);
						break;

					case CONTACT_TYPE_SMS:
						contactTypeTv.setVisibility(View.VISIBLE);
						callTypeTv.setVisibility(View.VISIBLE);
						smsTypeTv.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
						break;

					default:
						break;
					}
					contactTypePop.showAsDropDown(contactTitleTv);
				}
			}
		});
		View.OnClickListener onPopWindowClickListenr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactMultiMode) {
				}
				// The import label is reset to its plain text before the list of the new type is
				// loaded.
				statusBtn
						.setText(getResources().getString(R.string.import_add));
				switch (v.getId()) {
				case R.id.tv_linkman:
					contactType = CONTACT_TYPE_CONTACT;
					contactTitleTv.setText(getResources().getString(
							R.string.linkman));
					sideBar.setVisibility(View.VISIBLE);
					break;

				case R.id.tv_calllog:
					contactType = CONTACT_TYPE_CALL;
					contactTitleTv.setText(getResources().getString(
							R.string.calllog));
					sideBar.setVisibility(View.GONE);
					break;

				case R.id.tv_smslog:
					contactType = CONTACT_TYPE_SMS;
					contactTitleTv.setText(getResources().getString(
							R.string.smslog));
					sideBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Page 0 is requested for the newly chosen type; refreshData reads contactType and
				// currentContactPage when its task runs.
				currentContactPage = 0;
				contactMultiMode = true;
				contactTypePop.dismiss();
				refreshData();
			}
		};

		// 选择"联系人"/"通话记录"/"短信"
		contactTypeTv.setOnClickListener(onPopWindowClickListenr);
		// 选择"联系人"/"通话记录"/"短信"
		callTypeTv.setOnClickListener(onPopWindowClickListenr);
		// 选择"联系人"/"通话记录"/"短信"
		smsTypeTv.setOnClickListener(onPopWindowClickListenr);

		// 滚动到底部时加载下一页(通话记录/短信)
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when scrolling stops with the last row visible, and
				// only for call and SMS types, since device contacts load in full. Example: with
				// page 0 shown, reaching the end sets currentContactPage to 1 and appends page 1.
				if (view.getLastVisiblePosition() >= view.getCount() - 1) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (contactType != CONTACT_TYPE_CONTACT) {
							currentContactPage++;
							new AsyncTask<Void, Integer, List<ContactTO>>() {

								@Override
								protected List<ContactTO> doInBackground(
										Void... params) {

									// Builds a new list of the rows already shown plus the next
									// page, and stores it back into `contacts` so a later page
									// appends to the accumulated rows. The adapter gets it with
									// the false flag, unlike the full refresh, which passes true.
									List<ContactTO> currentPage = new ArrayList<ContactTO>();
									switch (contactType) {
									case CONTACT_TYPE_CALL:
										currentPage.addAll(contacts);
										currentPage
												.addAll(contactsBiz
														.getCalls(
																currentContactPage,
																allExistDirectorys,
																containStr));
										break;
									case CONTACT_TYPE_SMS:
										currentPage.addAll(contacts);
										currentPage
												.addAll(contactsBiz
														.getSms(
																currentContactPage,
																allExistDirectorys,
																containStr));
										break;

									default:
										break;
									}
									contacts = currentPage;
									return currentPage;
								}

								@Override
								protected void onPostExecute(
										List<ContactTO> result) {
									super.onPostExecute(result);
									contactAdapter.setData(result, false);
									contactAdapter.notifyDataSetChanged();
								}
							}.execute();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 联系人选择
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactTO contactTO = (ContactTO) parent
						.getItemAtPosition(position);
				// Toggles the tapped row's selection, then shows the count in the label. For
				// example, three selected rows give "导入(3)", and zero selected rows restore the
				// plain import text.
				contactAdapter.changChoice(position);
				int choiceSize = contactAdapter.getChoiceItemSize();
				if (choiceSize < 1) {
					statusBtn.setText(getResources().getString(
							R.string.import_add));
				} else {
					statusBtn.setText("导入(" + contactAdapter.getChoiceItemSize()
							+ ")");
				}

				// Enables and whitens the import button on the first selection, and disables and
				// greys it when the selection drops to zero. Other counts leave its state
				// unchanged.
				if (contactAdapter.getChoicedContacts().size() > 0
						&& !statusBtn.isEnabled()) {
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.btn_select_all, 0, 0);
					statusBtn.setTextColor(Color.parseColor("#ffffff"));
					statusBtn.setEnabled(true);
				} else if (contactAdapter.getChoicedContacts().size() == 0) {
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.action_select_all_pressed, 0, 0);
					statusBtn.setTextColor(Color.parseColor("#aaaaaa"));
					statusBtn.setEnabled(false);
				}
			}
		});

		// 联系人导入
		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<ContactTO> choicedContacts = contactAdapter
						.getChoicedContacts();
				if (choicedContacts.size() == 0) {
					toastMessage(R.string.message_not_choice_contact);
				} else {
					// Team names are listed in allTeams order, so the dialog index `which` maps
					// straight into allTeams in SaveToCustomersTask. This relies on a
					// RefreshDataTask having already loaded allTeams.
					String[] teamNames = new String[allTeams.size()];
					for (int i = 0; i < teamNames.length; i++) {
						teamNames[i] = allTeams.get(i).name;
					}
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							ctx);
					// {0} 替换成选择的人的数量
					String titleAddStatus = getString(R.string.title_add_status);
					// The placeholder is filled with the selection size; for example, 5 selected
					// contacts replace "{0}" with "5".
					dialogBuilder.setTitle(titleAddStatus.replace("{0}",
							String.valueOf(choicedContacts.size())));

					// -1 preselects no team. Tapping a team closes the dialog and starts the
					// import at once, with no separate confirm button.
					dialogBuilder.setSingleChoiceItems(teamNames, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									dialog.dismiss();
									SaveToCustomersTask saveTask = new SaveToCustomersTask(
											choicedContacts, which);
									saveTask.execute();
								}
							});

					dialogBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					dialogBuilder.create().show();
				}
			}
		});

		// 联系人全选
		chooseAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alternates between clearing the selection and selecting every row, flipping
				// chooseAll at the end. RefreshDataTask resets chooseAll to false after each load
				// so the button text matches.
				if (chooseAll) {
					contactAdapter.clearChoiced();
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.action_select_all_pressed, 0, 0);
					statusBtn.setEnabled(false);
					chooseAllBtn.setText(R.string.all_choose);
					statusBtn
							.setText(getResources().getString(R.string.import_add));
				} else {
					contactAdapter.choiceAll();
					statusBtn
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.btn_select_all, 0, 0);
					statusBtn.setEnabled(true);
					chooseAllBtn.setText(R.string.none_choose);
					statusBtn.setText("导入("
							+ contactAdapter.getChoiceItemSize() + ")");
				}
				chooseAll = !chooseAll;
			}
		});

		// 联系人搜索
		searchAutoContactText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change restarts from page 0 and reloads with the trimmed filter. The
				// side bar is hidden while the filter is non-empty.
				currentContactPage = 0;
				containStr = searchAutoContactText.getText().toString().trim();
				if (containStr.length() > 0) {
					searchContactClearBtn.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
				} else {
					searchContactClearBtn.setVisibility(View.GONE);
					sideBar.setVisibility(View.VISIBLE);
				}
				refreshData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 联系人搜索点击
		searchAutoContactText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the search field clears the filter and reloads from page 0.
				currentContactPage = 0;
				containStr = "";
				refreshData();
			}
		});

		// 清空联系人搜索内容
		searchContactClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentContactPage = 0;
				containStr = "";
				// Clearing the field also fires the TextWatcher, which sets the empty filter and
				// calls refreshData again.
				searchAutoContactText.setText("");
				refreshData();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新页面数据
	 */
	@Override
	protected void refreshData() {
		// Each call starts a new, independent RefreshDataTask.
		new RefreshDataTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	// 获取处理过程中进度条
	private ProgressDialog getProgressDialog() {
		// Not cancelable by back or outside touch, so it stays up until the task that showed it
		// dismisses it.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 刷新页面数据
	 * 
	 * @see RefreshDataTask
	 */
	class RefreshDataTask extends AsyncTask<Void, Integer, Void> {

		private List<TeamVO> teams;

		@Override
		protected Void doInBackground(Void... none) {

			// A leading "all" entry whose memberCount accumulates every team's count. For example,
			// teams with 3 and 4 members give the header 7.
			TeamVO teamHeader = new TeamVO();
			teamHeader.name = getString(R.string.all);
			teams.add(teamHeader);
			try {
				// 1.装配数据
				// 获取所有团队
				allTeams = contactsBiz.getAllTeam(true);
				// 获取指定团队的Map
				teamMap = new HashMap<Long, TeamVO>();
				for (TeamVO item : allTeams) {
					teamHeader.memberCount += item.memberCount;
					teamMap.put(item.teamId, item);
				}
				teams.addAll(allTeams);

				// The existing directories are passed to every contacts, calls and SMS query
				// below, and to later page loads.
				allExistDirectorys = contactsBiz.getAllDirectorys();

				switch (contactType) {
				case CONTACT_TYPE_CONTACT:
					try {
						List<ContactTO> containContactsTemp = new ArrayList<ContactTO>();
						List<ContactTO> allDevices = contactsBiz.getContacts2(
								allExistDirectorys, containStr);
						// LinkedHashSet drops duplicate contact ids and keeps them in first-seen
						// order, which fixes the order of the merged list.
						Set<Long> contactIds = new LinkedHashSet<Long>();
						for (ContactTO contact : allDevices) {
							contactIds.add(contact.id);
						}
						// 合并同一联系人的多个号码，以"%%"分隔
						for (long deviceContactId : contactIds) {
							// 创建新的TO
							ContactTO to = new ContactTO();
							to.num = "";
							for (ContactTO deviceContact : allDevices) {
								if (deviceContact.id == deviceContactId) {
									to.num += "%%" + deviceContact.num;
									to.firstText = deviceContact.firstText;
									to.name = deviceContact.name;
									to.id = deviceContact.id;
								}
							}
							to.num = to.num.substring(2);
							containContactsTemp.add(to);
						}
						contacts = containContactsTemp;
					} catch (Exception e) {
						contacts = new ArrayList<ContactTO>();
						MobclickAgent.reportError(ContactsActivity.this, e);
					}
					break;

				case CONTACT_TYPE_CALL:
					// An SQLException here, or in the team or directory loads above, jumps to the
					// outer catch, so `contacts` keeps the list it held before.
					contacts = contactsBiz.getCalls(currentContactPage,
							allExistDirectorys, containStr);
					break;

				case CONTACT_TYPE_SMS:
					try {
						contacts = contactsBiz.getSms(currentContactPage,
								allExistDirectorys, containStr);
					} catch (Exception e) {
						NLog.e(e);
					}

					break;
				default:
					break;
				}
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// `teams` is created here on the UI thread before doInBackground adds to it. The
			// adapter gets the current type before loading, and the switch passes only the three
			// known types.
			teams = new ArrayList<TeamVO>();
			switch (contactType) {
			case CONTACT_TYPE_CONTACT:
				contactAdapter.setType(contactType);
				break;

			case CONTACT_TYPE_CALL:
				contactAdapter.setType(contactType);
				break;

			case CONTACT_TYPE_SMS:
				contactAdapter.setType(contactType);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Void isSuccessful) {
			// After each load, select-all is reset, the adapter gets the fresh list with the true
			// flag, and the list scrolls to the top.
			chooseAll = false;
			chooseAllBtn.setText(R.string.all_choose);
			contactMultiMode = false;
			contactMultiMode = false;

			contactAdapter.setData(contacts, true);
			contactAdapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	/**
	 * 联系人导入
	 * <p/>
	 * {@link com.nordenia.superseller.biz.ContactsBiz}
	 */
	private class SaveToCustomersTask extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog progressDialog;
		private ArrayList<ContactTO> choicedContacts;
		private int which;
		/**
		 * Set on the background thread when saving throws, and read in onPostExecute to choose
		 * between showing an error and finishing.
		 */
		private boolean failed;

		public SaveToCustomersTask(ArrayList<ContactTO> choicedContacts,
				int which) {
			this.choicedContacts = choicedContacts;
			this.which = which;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = getProgressDialog();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... none) {
			try {
				// `which` is the index chosen in the team dialog, whose names were built in
				// allTeams order.
				TeamVO team = allTeams.get(which);

				contactsBiz.saveToCustomerFromContact(choicedContacts, team,
						new ContactsBiz.Callback() {
							@Override
							public void onProgressUpdate(int position, int count) {
								// Forwards (position, count) from the save loop to the UI thread.
								// For example, 3 of 10 shows the importing text followed by
								// "3/10".
								publishProgress(position, count);
							}
						});
			} catch (Exception e) {
				failed = true;
				NLog.e(e);
				reportException(e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null) {
				progressDialog.setMessage(getString(R.string.importing_customer)
						+ "  " + values[0] + "/" + values[1]);
			}
		}

		@Override
		protected void onPostExecute(Void isSuccessful) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On failure, the screen stays open with an error toast. On success, it stores
			// default_sort as 1, flags the home screen to refresh and change its sort, sets
			// RESULT_OK and finishes.
			if (failed) {
				toastMessage(R.string.error_save_failure);
				return;
			}

			PreferencesUtil.put(ContactsActivity.this, "default_sort", 1);

			bottomLinear.setVisibility(View.GONE);

			setResult(RESULT_OK);
			// 返回主页面时刷新主页面并改变排序方式
			Global.setIsRefreshHomeActivityAndChangeSort(true);

			finish();
		}
	}

	/**
	 * 未使用
	 */
	private class SaveCustomerTask extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog progressDialog;
		private ContactTO contact;
		private TeamVO team;
		private Double money;

		public SaveCustomerTask(ContactTO contact, TeamVO team, Double money) {
			this.contact = contact;
			this.team = team;
			this.money = money;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Saves one contact with the given money amount. `money` is unboxed, so it must
				// not be null.
				contactsBiz.saveToCustomerFromContact(contact, team, money.doubleValue());
			} catch (SQLException e) {
				// A failed save is only printed, and onPostExecute still flags the home refresh
				// and finishes.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Global.setRefreshHomeActivity(true);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here so onPostExecute can dismiss it once the save has run.
			progressDialog = getProgressDialog();
			progressDialog.show();
		}
	}
}
