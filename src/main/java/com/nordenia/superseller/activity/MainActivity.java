/*
 * Runs the home screen of the app, with two panes: a customer list grouped by team or tag, and a
 * contact pane for the phone book, call log or SMS log. The customer pane slides over the contact
 * pane, and showContact records which one is in front. Every reload goes through refreshData,
 * which runs RefreshDataTask to read teams, customers and, when the contact pane is open, contacts
 * off the UI thread before rebinding the adapters. Long-press drags move a customer or contact
 * onto a team row, a pull-down gesture switches the sort order, and call and SMS logs load further
 * pages as the contact list is scrolled. A refresh counter lets the UI discard a page load that
 * finished after a newer refresh started.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.FilterListAdapter;
import com.nordenia.superseller.adapter.MainContactAdapter;
import com.nordenia.superseller.adapter.MainCustomerAdapter;
import com.nordenia.superseller.adapter.MainTeamAdapter;
import com.nordenia.superseller.adapter.SearchDropDownContactAdapter;
import com.nordenia.superseller.adapter.SearchDropDownCustomerAdapter;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.PushUtils;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.view.AutoTextView;
import com.nordenia.superseller.view.AutoTextView.OnChangedListener;
import com.nordenia.superseller.view.LetterListView;
import com.nordenia.superseller.view.LetterListView.OnTouchingLetterChangedListener;
import com.nordenia.superseller.vo.ChoiceTagVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;
import com.umeng.update.UmengUpdateAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends BaseActivity {
	
	/**
	 * Message codes for dynamicLoadingHandler. START shows the loading tips while a call or SMS
	 * page is fetched, and END delivers the merged list.
	 */
	private static final int CODE_LOAD_START = 1;
	private static final int CODE_LOAD_END = 2;
	/**
	 * Dialog id passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_NOT_SUPPORT_OLD_BACKUP = 101;
	
	/**
	 * Length in milliseconds of each pane slide animation.
	 */
	private static final int ANIMATION_DURATION_TIME = 500;
	/**
	 * Milliseconds a finger must stay down, without moving, before a row is picked up for
	 * dragging.
	 */
	private static final int LONG_CLICK_THRESHOLD = 800;
	
	/**
	 * Values of contactType, which picks the source of the contact pane. They are also passed to
	 * contactAdapter.setType so the rows render as contacts, calls or messages.
	 */
	public static final int CONTACT_TYPE_CONTACT = 1;
	public static final int CONTACT_TYPE_CALL = 2;
	public static final int CONTACT_TYPE_SMS = 3;
	/** 标签模式：TagEditActivity 选中标签后置为 true，首页按 Global.getChoiceTagVO() 的标签列出顾客 */
	public static boolean isShowingTag = false;
	
	/**
	 * Set by the first back press that has nothing left to close. The next such press exits, and
	 * any back press that closes something clears it again.
	 */
	private boolean exitConfirm;
	/**
	 * Tracks the select-all button: when true, the next press clears every choice instead of
	 * choosing all. Each refresh resets it.
	 */
	private boolean chooseAll;
	/**
	 * True from onPreExecute to onPostExecute of RefreshDataTask. While it is set, taps on the
	 * team lists are ignored, and a pull gesture does not switch the sort.
	 */
	private boolean refreshing;
	/**
	 * True while the contact list shows search results rather than the full list. Back and the
	 * clear button use it to restore the list.
	 */
	private boolean contactSearchResult;
	private boolean customerSearchResult;
	/**
	 * Guards the call and SMS paging, so only one page load runs at a time. The handler clears it
	 * when the page arrives.
	 */
	private boolean dynamicLoading;
	
	/**
	 * True while the contact pane is in front. RefreshDataTask reads it to decide whether contacts
	 * must be loaded.
	 */
	private boolean showContact;
	private boolean contactMultiMode;
	private boolean customerMultiMode;
	
	// 0 全部, 2 三天, 3 一周, 4 一月, 5 生日
	private int customerFilterType;
	/**
	 * Page index for the call and SMS logs. It is reset to 0 whenever the source changes and
	 * bumped by one for each page loaded at the bottom of the list.
	 */
	private int currentContactPage;
	/**
	 * Generation counter, raised by every refreshData call. A page load stamps its message with
	 * the value it started under, and the handler keeps the result only if no refresh has happened
	 * since.
	 */
	private int contactRefreshCount;
	/**
	 * Current top padding of the pull header while it is dragged, capped at 100.
	 */
	private int paddingTop;
	/**
	 * Arrow rotation of the pull header, either 0 or 180. On release, a value above 135 switches
	 * the sort order.
	 */
	private int degree;
	
	// 1 按名称排序, 2 按时间排序
	private int orderType;
	/**
	 * Kept equal to orderType, 1 or 2, and passed with it to the customer query.
	 */
	private int order;
	/**
	 * Team whose customers are listed. Null, or a team with teamId 0 such as the "all" header row,
	 * means every team.
	 */
	private TeamVO currentChoosedTeam;
	
	/**
	 * Team lookup by teamId for the customer adapter. It is rebuilt on every refresh from the
	 * freshly read teams.
	 */
	Map<Long, TeamVO> teamMap = new HashMap<Long, TeamVO>();
	
	// 联系人类型
	private int contactType;
	
	private ProgressBar customerProgress;
	private ProgressBar contactProgress;
	
	/**
	 * Down-arrow bitmap of the pull header. Each move rotates it through matrix into resizedBitmap
	 * and statusDrawable.
	 */
	private Bitmap bitmap;
	private Bitmap resizedBitmap;
	private Matrix matrix;
	private BitmapDrawable statusDrawable;
	
	private LinearLayout bottomLinear;
	private LinearLayout addCustomerLinear;
	private LinearLayout customerTipsLinear;
	private LinearLayout contactTipsLinear;
	private PopupWindow morePop;
	private LinearLayout header;
	private LinearLayout moreRoot;
	private FrameLayout frontFrame;
	
	private Button statBtn;
	private Button goalBtn;
	private Button msgBtn;
	private Button settingBtn;
	private Button helpBtn;
	private Button chooseAllBtn;
	private Button smsBtn;
	private Button statusBtn;
	private Button removeRepeatBtn;
	private Button scanBtn;
	
	private ListView customersList;
	private RelativeLayout root;
	private RelativeLayout customerRelativeLayout;
	private RelativeLayout contactRelativeLayout;
	private TextView customerMessageTV;
	private TextView contactMessageTV;
	/**
	 * Floating label with a customer or contact name, laid out under the finger during a drag. It
	 * lives in frontFrame so it can move over both lists.
	 */
	private TextView dragTV;
	
	private LinearLayout contactTypeRoot;
	private PopupWindow contactTypePop;
	
	private ListView teamList;
	private ImageButton teamEditIBtn;
	private ImageButton moreIBtn;
	private ImageButton customerModeIBtn;
	private ImageButton contactModeIBtn;
	private ImageButton searchCustomerClearBtn;
	private ImageButton searchContactClearBtn;
	
	private LinearLayout copyTeamLinear;
	private ListView copyTeamList;
	private ImageButton copyTeamEditIBtn;
	private ImageButton copyTagIBtn;
	
	private Button shamContactSliderBtn;
	private Button contactSliderBtn;
	private TextView contactTitleTV;
	private TextView callTypeTV;
	private TextView smsTypeTV;
	private TextView contactTypeTV;
	private ImageButton filterIBtn;
	private ImageButton tagIBtn;
	
	private ImageButton topIBtn;
	
	private MainCustomerAdapter customerAdapter;
	private MainContactAdapter contactAdapter;
	private SearchDropDownCustomerAdapter<CustomerTO> searchCustomerAdapter;
	private SearchDropDownContactAdapter<ContactTO> searchContactAdapter;
	private MainTeamAdapter teamAdapter;
	private Animation fadeOutAnim;
	private MainBiz mainBiz;
	
	private ListView contactList;
	
	/**
	 * Full customer list of the last refresh. Search results are shown from copies of it, so
	 * clearing a search can restore it.
	 */
	private List<CustomerTO> customers = new ArrayList<CustomerTO>();
	private List<ContactTO> contacts = new ArrayList<ContactTO>();
	/**
	 * Teams in the order the team pickers list them. The `which` index of those dialogs is looked
	 * up here, so both must come from the same list.
	 */
	private List<TeamVO> allTeams = new ArrayList<TeamVO>();
	/**
	 * Directories read on the last contact refresh and passed to the contact, call and SMS
	 * queries.
	 */
	private List<DirectoryVO> allExistDirectorys = new ArrayList<DirectoryVO>();
	private AutoTextView searchAutoCustomerText;
	private AutoTextView searchAutoContactText;
	
	private LetterListView customerLetterListView;
	private TextView customerOverlay;
	private LetterListView contactLetterListView;
	private TextView contactOverlay;
	private TextView customerTipsTV;
	private TextView contactTipsTV;
	
	private TextView refreshText;
	
	/**
	 * Tag names, read for the tag pickers and, in tag mode, for the side list.
	 */
	private ArrayList<String> allTagNames;

	/**
	 * Inflates the layout, finds the views, builds the popups and adapters, and restores the bound
	 * user. It loads no customers, because the lists start empty and are filled by refreshData.
	 */
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.main);
		// 设置在任何网络环境下都进行更新自动提醒
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		// 获取默认排序
		orderType = Global.getPrefer(ctx).getInt("default_sort", 1);
		order = 1;
		
		contactType = MainActivity.CONTACT_TYPE_CONTACT;
		customerFilterType = 0;
		
		fadeOutAnim = AnimationUtils.loadAnimation(ctx,  android.R.anim.fade_out);
		
		mainBiz = new MainBiz(ctx);
		
		root = (RelativeLayout) findViewById(R.id.root);
		addCustomerLinear = (LinearLayout) findViewById(R.id.linear_add_customer);
		frontFrame = (FrameLayout) findViewById(R.id.frame_front);
		
		contactRelativeLayout = (RelativeLayout) findViewById(R.id.relative_contact);
		customerRelativeLayout = (RelativeLayout) findViewById(R.id.relative_customer);
		moreIBtn = (ImageButton) findViewById(R.id.ibtn_more);
		customerModeIBtn = (ImageButton) findViewById(R.id.ibtn_customer_mode);
		contactModeIBtn = (ImageButton) findViewById(R.id.ibtn_contact_mode);
		searchAutoCustomerText = (AutoTextView) findViewById(R.id.auto_text_customer_search);
		searchAutoContactText = (AutoTextView) findViewById(R.id.auto_text_contact_search);
		searchCustomerClearBtn = (ImageButton) findViewById(R.id.ibtn_clear_search);
		searchContactClearBtn = (ImageButton) findViewById(R.id.ibtn_clear_contact_search);
		
		bottomLinear = (LinearLayout) findViewById(R.id.linear_bottom_bar);
		contactSliderBtn = (Button) findViewById(R.id.btn_slider_contact);
		
		copyTeamLinear = (LinearLayout) findViewById(R.id.linear_copy_team_list);
		copyTeamList = (ListView) findViewById(R.id.list_copy_team);
		copyTeamEditIBtn = (ImageButton) findViewById(R.id.ibtn_copy_team_edit);
		copyTagIBtn = (ImageButton) findViewById(R.id.ibtn_copy_tag);
		
		shamContactSliderBtn = (Button) findViewById(R.id.btn_sham_slider_contact);
		contactTitleTV = (TextView) findViewById(R.id.ibtn_contact_title);
		contactTitleTV.setText(R.string.linkman);
		tagIBtn = (ImageButton) findViewById(R.id.ibtn_tag);
		
		smsBtn = (Button) findViewById(R.id.btn_sms);
		statusBtn = (Button) findViewById(R.id.btn_status);
		chooseAllBtn = (Button) findViewById(R.id.btn_all);
		filterIBtn = (ImageButton) findViewById(R.id.ibtn_filter);
		
		customerMessageTV = (TextView) findViewById(R.id.tv_customer_message);
		contactMessageTV = (TextView) findViewById(R.id.tv_contact_message);
		
		customerLetterListView = (LetterListView) findViewById(R.id.view_customer_letter_list);
		contactLetterListView = (LetterListView) findViewById(R.id.view_contact_letter_list);
		
		customerOverlay = (TextView) findViewById(R.id.tv_overlay);
		contactOverlay = (TextView) findViewById(R.id.tv_contact_overlay);
		
		topIBtn = (ImageButton) findViewById(R.id.ibtn_to_top);
		
		customerTipsLinear = (LinearLayout) findViewById(R.id.linear_customer_tips);
		// Starts the tip bars on a fade-out, so they do not flash in before the first load shows
		// them.
		customerTipsLinear.startAnimation(fadeOutAnim);
		customerProgress = (ProgressBar) findViewById(R.id.progress_customer_tips);
		customerTipsTV = (TextView) findViewById(R.id.tv_customer_tips);
		
		contactTipsLinear = (LinearLayout) findViewById(R.id.linear_contact_tips);
		contactTipsLinear.startAnimation(fadeOutAnim);
		contactProgress = (ProgressBar) findViewById(R.id.progress_contact_tips);
		contactTipsTV = (TextView) findViewById(R.id.tv_contact_tips);
		
		teamEditIBtn = (ImageButton) findViewById(R.id.ibtn_team_edit);
		
		customersList = (ListView) findViewById(R.id.list_customer);
		contactList = (ListView) findViewById(R.id.list_contacts);
		teamList = (ListView) findViewById(R.id.list_team);
		
		// The "more" menu is a popup over its own inflated layout. Its buttons are found inside
		// moreRoot, not in the activity layout.
		moreRoot = (LinearLayout) inflater.inflate(R.layout.main_more_dropdown, null);
		morePop = new PopupWindow(moreRoot, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		statBtn = (Button) moreRoot.findViewById(R.id.btn_stat);
		msgBtn = (Button) moreRoot.findViewById(R.id.btn_msg);
		goalBtn = (Button) moreRoot.findViewById(R.id.btn_goal);
		removeRepeatBtn = (Button) moreRoot.findViewById(R.id.btn_remove_repeat);
		scanBtn = (Button) moreRoot.findViewById(R.id.btn_scan);
		settingBtn = (Button) moreRoot.findViewById(R.id.btn_setting);
		helpBtn = (Button) moreRoot.findViewById(R.id.btn_help);
		
		contactTypeRoot = (LinearLayout) inflater.inflate(R.layout.main_contact_type_dropdown, null);
		contactTypePop = new PopupWindow(contactTypeRoot, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contactTypeTV = (TextView) contactTypeRoot.findViewById(R.id.tv_linkman);
		callTypeTV = (TextView) contactTypeRoot.findViewById(R.id.tv_calllog);
		smsTypeTV = (TextView) contactTypeRoot.findViewById(R.id.tv_smslog);
		
		// Pull-to-switch-sort header. It sits above the customer rows, which is why customer list
		// positions are one higher than adapter indexes.
		header = (LinearLayout) inflater.inflate(R.layout.refresh_header, null);
		refreshText = (TextView)header.findViewById(R.id.tv_desc);
		
		@SuppressWarnings("deprecation")
		BitmapDrawable initStatusDrawable = new  BitmapDrawable(res.openRawResource(R.drawable.icon_down_arrow));
		bitmap = initStatusDrawable.getBitmap();
		matrix = new Matrix();
		
		// Hides the header above the list by giving it a -160 top padding. A pull reduces the
		// negative padding to reveal it.
		header.setPadding(0, -160, 0, 0);
		customersList.addHeaderView(header);
		
		// 为了能将客户拖动到分组上
		dragTV = new TextView(ctx);
		dragTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dragTV.setEms(8);
		dragTV.setGravity(Gravity.CENTER);
		dragTV.setPadding(40, 40, 40, 40);
		dragTV.setEllipsize(TruncateAt.END);
		dragTV.setSingleLine();
		dragTV.setBackgroundResource(R.drawable.drag_item);
		dragTV.setVisibility(View.INVISIBLE);
		
		// dragTV is added invisible. dragHandler shows it when a long press fires, and ACTION_UP
		// hides it.
		frontFrame.addView(dragTV);
		
		// The old-backup tip shows only for a bound user who has neither dismissed it (flag saved
		// in onCreateDialog) nor just bound.
		boolean isTips = Global.getPrefer(ctx).getBoolean("is_tip_not_support_1_0_3_backup", false);
		
		boolean isNewBind = Global.getPrefer(ctx).getBoolean("is_new_bind", false);
		
		UserTO bindedUser = Global.getBindedUser();
		// 从偏好设置中恢复绑定的用户
		if (bindedUser == null) {
			// With no user in Global, the binding is read back from the shared preferences. A user
			// is rebuilt only when both the name and the password string are non-empty.
			SharedPreferences prefer = getSharedPreferences("super_seller_shared_prefer", MODE_PRIVATE);
			Global.setPrefer(prefer);
			
			String username = prefer.getString("bind_username", "");
			String darkPassword = prefer.getString("bind_dark_password", "");
			long remoteId = prefer.getLong("bind_remote_id", 0);
			
			if (!username.equals("") && !darkPassword.equals("")) {
				UserTO user = new UserTO();
				user.username = username;
				user.darkPassword = darkPassword;
				user.remoteId = remoteId;
				Global.setUser(user);
				bindedUser = user;
			}
		}
		
		if (bindedUser != null) {
			// The push alias is set once per preference store. An empty saved alias means it has
			// not been set yet, and it is saved before PushUtils is called.
			if ("".equals(Global.getPrefer(ctx).getString("push_alias", ""))) {
				Editor editor = Global.getPrefer(ctx).edit();
				editor.putString("push_alias", Global.getBindedUser().username);
				editor.commit();
				
				PushUtils.setAlias(ctx, Global.getBindedUser().username);
			}
			
			// 如果是新绑定的用户则不提示
			if (!isTips && !isNewBind) {
				showDialog(DIALOG_NOT_SUPPORT_OLD_BACKUP);
			}
		}
		
		try {
			// Builds teamMap before the customer adapter is created, so the adapter can resolve
			// team ids from the start. A SQL failure leaves both list adapters unset.
			allTeams = mainBiz.getAllTeam(true);
			if(allTeams.size() > 0) {
				for (TeamVO team : allTeams) {
					teamMap.put(team.teamId, team);
				}
			}
			
			// Team flag 1 is the setting onPostExecute uses when all teams are shown, and 2 when a
			// single team is chosen.
			customerAdapter = new MainCustomerAdapter(ctx, R.layout.main_customer_item, customers, teamMap, null);
			customerAdapter.setTeamFlag(1);
			customerAdapter.setOrderType(orderType);
			customersList.setAdapter(customerAdapter);
			
			contactAdapter = new MainContactAdapter(ctx, R.layout.main_contact_item, contacts);
			contactList.setAdapter(contactAdapter);
			
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}
		
		// The team adapter starts empty and receives its rows in onPostExecute. teamList and
		// copyTeamList share it, so a choice or highlight shows in both.
		List<TeamVO> teams = new ArrayList<TeamVO>();
		teamAdapter = new MainTeamAdapter(ctx, R.layout.main_team_item, teams, new ArrayList<String>());
		teamList.setAdapter(teamAdapter);
		copyTeamList.setAdapter(teamAdapter);
		
		// Both search adapters start on the same lists as the main adapters. Each refresh hands
		// them the new lists through setData.
		searchCustomerAdapter = new SearchDropDownCustomerAdapter<CustomerTO>(ctx, R.layout.search_dropdown_item, customers);
		searchAutoCustomerText.setAdapter(searchCustomerAdapter);
		
		searchContactAdapter = new SearchDropDownContactAdapter<ContactTO>(ctx, R.layout.search_dropdown_item, contacts);
		searchAutoContactText.setAdapter(searchContactAdapter);
	}
	
	/**
	 * Wires every control. Most handlers either start another screen by intent action, or change a
	 * piece of state (team, filter, contact source, sort) and then call refreshData.
	 */
	@Override
	protected void initListener() {
		
		// Each "more" menu entry closes the popup before it starts the target screen.
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				Intent intent = new Intent("com.nordenia.superseller.SCAN");
				startActivity(intent);
			}
		});
		
		removeRepeatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				Intent intent = new Intent("com.nordenia.superseller.REMOVE.REPEAT");
				startActivity(intent);
			}
		});
		
		msgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				Intent intent = new Intent("com.nordenia.superseller.MSG");
				startActivity(intent);
			}
		});
		
		// Only reacts while the contact pane is shown. It toggles the source popup and hides the
		// entry for the source already active, so only the other two can be picked.
		contactTitleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showContact) {
					if (contactTypePop.isShowing()) {
						contactTypePop.dismiss();
					} else {
						switch (contactType) {
						case CONTACT_TYPE_CONTACT:
							contactTypeTV.setVisibility(View.GONE);
							callTypeTV.setVisibility(View.VISIBLE);
							smsTypeTV.setVisibility(View.VISIBLE);
							break;
						case CONTACT_TYPE_CALL:
							contactTypeTV.setVisibility(View.VISIBLE);
							callTypeTV.setVisibility(View.GONE);
							smsTypeTV.setVisibility(View.VISIBLE);
							break;
						case CONTACT_TYPE_SMS:
							contactTypeTV.setVisibility(View.VISIBLE);
							callTypeTV.setVisibility(View.VISIBLE);
							smsTypeTV.setVisibility(View.GONE);
							break;
						}
						
						// The popup drops below the title, shifted by half the width difference.
						// For example, a 300 px popup under a 200 px title gets an x offset of 50.
						contactTypePop.showAsDropDown(contactTitleTV,
							(contactTypePop.getWidth() - contactTitleTV.getWidth()) / 2, 10);
					}
				}
			}
		});
		
		// Picking a source sets contactType and the title, then reloads. Only the phone book keeps
		// the letter index, and the call and SMS choices also restart paging at page 0.
		contactTypeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactType = CONTACT_TYPE_CONTACT;
				contactTitleTV.setText(R.string.linkman);
				contactTipsTV.setText(R.string.contact_loading);
				contactLetterListView.setVisibility(View.VISIBLE);
				refreshData();
			}
		});
		
		callTypeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactType = CONTACT_TYPE_CALL;
				currentContactPage = 0;
				contactTitleTV.setText(R.string.calllog);
				contactTipsTV.setText(R.string.call_loading);
				contactLetterListView.setVisibility(View.GONE);
				
				refreshData();
			}
		});
		
		smsTypeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactType = CONTACT_TYPE_SMS;
				currentContactPage = 0;
				contactTitleTV.setText(R.string.smslog);
				contactTipsTV.setText(R.string.sms_loading);
				contactLetterListView.setVisibility(View.GONE);
				
				refreshData();
			}
		});
		
		// The letter index jumps to the first contact under the touched letter, or to the top when
		// the adapter finds none (-1). Releasing fades the big overlay letter out.
		contactLetterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s, boolean isShow) {
				if (isShow) {
					contactOverlay.setText(s);
					contactOverlay.setVisibility(View.VISIBLE);
					int position = contactAdapter.findDivisionPosition(s);
					if (position > -1) {
						contactList.setSelection(position);
					} else {
						contactList.setSelection(0);
					}
				} else {
					contactOverlay.startAnimation(fadeOutAnim);
					contactOverlay.setVisibility(View.GONE);
				}
			}
		});
		
		customerLetterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s, boolean isShow) {
				if (isShow) {
					customerOverlay.setText(s);
					customerOverlay.setVisibility(View.VISIBLE);
					int position = customerAdapter.findDivisionPosition(s);
					if (position > -1) {
						customersList.setSelection(position);
					} else {
						customersList.setSelection(0);
					}
				} else {
					customerOverlay.startAnimation(fadeOutAnim);
					customerOverlay.setVisibility(View.GONE);
				}
			}
		});
		
		// Opens the customer editor, preselected with the team being viewed. The team is null when
		// all teams are shown.
		addCustomerLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				Intent intent = new Intent("com.nordenia.superseller.CUSTOMER.EDIT");
				
				intent.putExtra("team", currentChoosedTeam);
				
				startActivity(intent);
			}
		});
		
		// Toggles customer multi-select. Each toggle clears the choices and disables the SMS and
		// team buttons until a row is chosen, and the bottom bar is shown only in multi mode.
		customerModeIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(morePop.isShowing()) {
					morePop.dismiss();
				}
				
				smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail_invalid, 0, 0);
				smsBtn.setEnabled(false);
				statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
				statusBtn.setEnabled(false);
				
				smsBtn.setVisibility(View.VISIBLE);
				
				customerMultiMode = !customerMultiMode;
				customerAdapter.setMultiable(customerMultiMode);
				customerAdapter.clearChoiced();
				if(customerMultiMode) {
					bottomLinear.setVisibility(View.VISIBLE);
					customerModeIBtn.setImageResource(R.drawable.mode_multi);
				} else {
					bottomLinear.setVisibility(View.GONE);
					customerModeIBtn.setImageResource(R.drawable.mode_single);
				}
			}
		});
		
		// Contact multi-select works like the customer one, but hides the SMS button, since only
		// the team action applies to contacts.
		contactModeIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(showContact) {
					if (contactTypePop.isShowing()) {
						contactTypePop.dismiss();
					}
					
					smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail_invalid, 0, 0);
					smsBtn.setEnabled(false);
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
					statusBtn.setEnabled(false);
					
					smsBtn.setVisibility(View.GONE);
					
					contactMultiMode = !contactMultiMode;
					contactAdapter.setMultiable(contactMultiMode);
					contactAdapter.clearChoiced();
					
					if(contactMultiMode) {
						bottomLinear.setVisibility(View.VISIBLE);
						contactModeIBtn.setImageResource(R.drawable.mode_multi);
					} else {
						bottomLinear.setVisibility(View.GONE);
						contactModeIBtn.setImageResource(R.drawable.mode_single);
					}
				}
			}
		});
		
		// Opens the SMS editor for the chosen customers, but only when mainBiz reports that they
		// have contacts. With nothing chosen it only shows a toast.
		smsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<CustomerTO> choicedCustomers = customerAdapter.getChoicedCustomer();
				
				if(choicedCustomers.size() == 0) {
					toastMessage(R.string.message_not_choice_customer);
				} else {
					try {
						if(mainBiz.hasContacts(choicedCustomers)) {
							Intent intent = new Intent("com.nordenia.superseller.SMS.EDIT");
							intent.putExtra("customer_list", choicedCustomers);
							startActivity(intent);
						} else {
							toastMessage(R.string.message_choiced_customer_no_contact);
						}
						
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
				}
			}
		});
		
		// 只设置单一状态
		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the contact pane, the chosen team is applied to the chosen contacts by
				// SaveToCustomerTask in the background. In the customer pane, the chosen customers
				// are moved with changeCustomerTeam and the list is reloaded.
				if(showContact) {
					final ArrayList<ContactTO> choicedContacts = contactAdapter.getChoicedContacts();
					
					if(choicedContacts.size() == 0) {
						toastMessage(R.string.message_not_choice_contact);
					} else {
						// Dialog rows are built from allTeams in order, so the `which` index picks
						// the same team from allTeams.
						String[] teams = new String[allTeams.size()];
						for (int i = 0; i < teams.length; i++) {
							teams[i] = allTeams.get(i).name;
						}
						AlertDialog.Builder dialogBuilder = new Builder(ctx);
						String title = getString(R.string.title_add_status);
						// The title text holds a "{0}" placeholder that is replaced by the number
						// chosen. For example, 3 contacts give the title with "3".
						dialogBuilder.setTitle(title.replace("{0}", String.valueOf(choicedContacts.size())));
						dialogBuilder.setSingleChoiceItems(teams, -1, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								SaveToCustomerTask saveTask = new SaveToCustomerTask(choicedContacts, which);
								saveTask.execute();
								
							}
						});
						dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
	                    });
						AlertDialog dialog = dialogBuilder.create();
						dialog.show();
					}
				} else {
					final ArrayList<CustomerTO> choicedCustomers = customerAdapter.getChoicedCustomer();
					
					if(choicedCustomers.size() == 0) {
						toastMessage(R.string.message_not_choice_customer);
					} else {
						String[] teams = new String[allTeams.size()];
						for (int i = 0; i < teams.length; i++) {
							teams[i] = allTeams.get(i).name;
						}
						AlertDialog.Builder dialogBuilder = new Builder(ctx);
						String title = getString(R.string.title_change_status);
						dialogBuilder.setTitle(title.replace("{0}", String.valueOf(choicedCustomers.size())));
						dialogBuilder.setSingleChoiceItems(teams, -1, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try {
									// Runs on the UI thread. refreshData is called even after a
									// failure, so the list always ends up reloaded.
									TeamVO team = allTeams.get(which);
									
									mainBiz.changeCustomerTeam(choicedCustomers, team);
									
								} catch (Exception e) {
									NLog.e(e);
									reportException(e);
								}
								refreshData();
							}
						});
						dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
	                    });
						AlertDialog dialog = dialogBuilder.create();
						dialog.show();
					}
				}
			}
		});
		
		// Chooses or clears every row of the pane in front, and enables or disables the action
		// buttons to match.
		chooseAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chooseAll) {
					if(showContact) {
						contactAdapter.clearChoiced();
					} else {
						customerAdapter.clearChoiced();
					}
					smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail_invalid, 0, 0);
					smsBtn.setEnabled(false);
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
					statusBtn.setEnabled(false);
					chooseAllBtn.setText(R.string.all_choose);
				} else {
					if(showContact) {
						contactAdapter.choiceAll();
					} else {
						customerAdapter.choiceAll();
					}
					smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail, 0, 0);
					smsBtn.setEnabled(true);
					statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group, 0, 0);
					statusBtn.setEnabled(true);
					chooseAllBtn.setText(R.string.none_choose);
				}
				// Flips chooseAll after the work, so it now describes the next press.
				chooseAll = !chooseAll ? true : false;
			}
		});
		
		// Clears the contact search and rebinds a copy of the full contact list, so later edits to
		// the adapter data do not touch `contacts`.
		searchContactClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				searchAutoContactText.setText("");
				
				ArrayList<ContactTO> reuslt = new ArrayList<ContactTO>();
				reuslt.addAll(contacts);
				
				contactAdapter.setData(reuslt, true);
				contactAdapter.notifyDataSetChanged();
				contactSearchResult = false;
			}
		});
		
		searchCustomerClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchAutoCustomerText.setText("");
				
				ArrayList<CustomerTO> reuslt = new ArrayList<CustomerTO>();
				reuslt.addAll(customers);
				
				customerAdapter.setData(reuslt, teamMap, true);
				customerAdapter.notifyDataSetChanged();
				customerSearchResult = false;
			}
		});
		
		// Called with the filtered dropdown adapter. The first non-empty text reveals the clear
		// button and marks the list as a search result, and every call then replaces the list rows
		// with the filter results.
		searchAutoContactText.setOnChangedListener(new OnChangedListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onChanged(ListAdapter resultAdapter, int contentLength) {
				if (searchContactClearBtn.getVisibility() == View.INVISIBLE && contentLength > 0) {
					searchContactClearBtn.setVisibility(View.VISIBLE);
					if (!contactSearchResult) {
						contactSearchResult = true;
					}
				}
				
				int size = resultAdapter.getCount();
				
				ArrayList<ContactTO> reuslt = new ArrayList<ContactTO>();
				for (int i = 0; i < size; i++) {
					reuslt.add((ContactTO) resultAdapter.getItem(i));
				}
				
				contactAdapter.setData(reuslt, true);
				contactAdapter.notifyDataSetChanged();
			}
		});
		
		// Empty text restores the full contact list. beforeTextChanged hides the back-to-top
		// button while typing.
		searchAutoContactText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					if (searchContactClearBtn.getVisibility() == View.VISIBLE) {
						searchContactClearBtn.setVisibility(View.INVISIBLE);
						if (contactSearchResult) {
							contactSearchResult = false;
						}
					}
					
					ArrayList<ContactTO> reuslt = new ArrayList<ContactTO>();
					reuslt.addAll(contacts);
					
					contactAdapter.setData(reuslt, true);
					contactAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (topIBtn.getVisibility() == View.VISIBLE) {
					topIBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The customer search works the same way. setByTag(false) afterwards returns the dropdown
		// to name matching after a tag search has run.
		searchAutoCustomerText.setOnChangedListener(new OnChangedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onChanged(ListAdapter resultAdapter, int contentLength) {
				if (searchCustomerClearBtn.getVisibility() == View.INVISIBLE && contentLength > 0) {
					searchCustomerClearBtn.setVisibility(View.VISIBLE);
					if (!customerSearchResult) {
						customerSearchResult = true;
					}
				}
				
				int size = resultAdapter.getCount();
				
				ArrayList<CustomerTO> reuslt = new ArrayList<CustomerTO>();
				for (int i = 0; i < size; i++) {
					reuslt.add((CustomerTO) resultAdapter.getItem(i));
				}
				
				customerAdapter.setData(reuslt, teamMap, true);
				customerAdapter.notifyDataSetChanged();
				
				// Reset after every filter pass, so a tag search from the tag buttons applies to
				// one text change only.
				searchCustomerAdapter.setByTag(false);
			}
		});
		
		searchAutoCustomerText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					if (searchCustomerClearBtn.getVisibility() == View.VISIBLE) {
						searchCustomerClearBtn.setVisibility(View.INVISIBLE);
						if (customerSearchResult) {
							customerSearchResult = false;
						}
					}
					
					ArrayList<CustomerTO> reuslt = new ArrayList<CustomerTO>();
					reuslt.addAll(customers);
					
					customerAdapter.setData(reuslt, teamMap, true);
					customerAdapter.notifyDataSetChanged();
					
					searchCustomerAdapter.setByTag(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (topIBtn.getVisibility() == View.VISIBLE) {
					topIBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Opens the filter list with the current type marked. A pick sets customerFilterType and
		// the button image, then reloads and closes the dialog.
		filterIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(ctx);
				String[] filterValues = res.getStringArray(R.array.filter_value);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				LinearLayout filterView = (LinearLayout) inflater.inflate(R.layout.filter, null);
				ListView filterList = (ListView) filterView.findViewById(R.id.list_filter);
				FilterListAdapter filterAdapter = new FilterListAdapter(ctx, R.layout.filter_item, filterValues, res);
				filterList.setAdapter(filterAdapter);
				// customerFilterType is given directly as the row to mark, although list rows and
				// filter types differ from position 1 onward, as the switch below shows.
				filterAdapter.changChoice(customerFilterType);
				
				dialog.setContentView(filterView);
				dialog.show();
				
				filterList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// List positions map to filter types with no type 1: position 1 gives 2, 2
						// gives 3, 3 gives 4, 4 gives 5, and position 0 or any other gives 0.
						switch (position) {
						case 1:
							customerFilterType = 2;
							filterIBtn.setBackgroundResource(R.drawable.filter_three_day_btn);
							break;
						case 2:
							customerFilterType = 3;
							filterIBtn.setBackgroundResource(R.drawable.filter_week_btn);
							break;
						case 3:
							customerFilterType = 4;
							filterIBtn.setBackgroundResource(R.drawable.filter_month_btn);
							break;
						case 4:
							customerFilterType = 5;
							filterIBtn.setBackgroundResource(R.drawable.filter_birthday_btn);
							break;
						default:
							customerFilterType = 0;
							filterIBtn.setBackgroundResource(R.drawable.filter);
							break;
						}
						refreshData();
						dialog.dismiss();
					}
					
				});
			}
		});
		
		// Picking the team already shown does nothing. A new team clears the customer search
		// before reloading, so the new team's list is not filtered by old text.
		teamList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (refreshing) {
					return;
				}
				// In tag mode the rows are tags: a tap shows that tag's customers.
				if (isShowingTag) {
					TagVO tag = new TagVO();
					tag.name = teamAdapter.getTagData().get(position);
					Global.setChoiceTagVO(new ChoiceTagVO(position, tag));
					refreshData();
					return;
				}
				TeamVO choosedTeam = (TeamVO) parent.getItemAtPosition(position);
				
				if(currentChoosedTeam == null || choosedTeam.teamId != currentChoosedTeam.teamId) {
					searchAutoCustomerText.setText("");
					customerSearchResult = false;
					currentChoosedTeam = choosedTeam;
					teamAdapter.setChoiced(position);
					refreshData();
				}
			}
		});
		
		// Tag picker for the contact pane. It first slides the customer pane back, and when the
		// slide ends it runs the tag search, so the results appear in the pane that is now in
		// front.
		copyTagIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					allTagNames = mainBiz.getAllTagNames();
					if (allTagNames.size() > 0) {
						final String[] items = allTagNames.toArray(new String[allTagNames.size()]);
						builder.setSingleChoiceItems(items, -1, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								// 动画效果
								int width_1 = copyTeamLinear.getLeft();
								
								// 移动元素
								int width = customerRelativeLayout.getMeasuredWidth();
								int height = customerRelativeLayout.getMeasuredHeight();
								
								// The pane is moved to where the contact pane left it
								// (copyTeamLinear's left edge), then animated by -width_1 back to
								// x = 0. onAnimationEnd lays it out at 0 for real, because the
								// translation is not kept (fillAfter false).
								customerRelativeLayout.layout(width_1, 0, width + width_1, height);
								Animation animation = new TranslateAnimation(0, -width_1, 0, 0.0f);
								animation.setDuration(ANIMATION_DURATION_TIME);
								animation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
								animation.setFillAfter(false);
								
								final int width_2 = width;
								final int height_2 = height;
								
								animation.setAnimationListener(new AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										customerRelativeLayout.setVisibility(View.VISIBLE);
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										shamContactSliderBtn.setVisibility(View.INVISIBLE);
										customerRelativeLayout.layout(0, 0, width_2, height_2);
										customerRelativeLayout.clearAnimation();
										searchAutoContactText.setText("");
										contactSearchResult = false;
										
										// The by-tag flag must be set before setText, because
										// setting the text triggers the filter that reads it.
										searchCustomerAdapter.setByTag(true);
										searchAutoCustomerText.setText(items[which]);
									}
								});
								customerRelativeLayout.startAnimation(animation);
								showContact = false;
								
								dialog.dismiss();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						toastMessage(R.string.not_tag);
					}
				} catch (SQLException e) {
					NLog.e(e);
				}
				
			}
		});
		
		// Tapping a team in the contact pane's team list slides back to customers and then shows
		// that team. The team is read from `parent` when the animation ends, using the position
		// captured now.
		copyTeamList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {	
				if (refreshing) {
					return;
				}
				
				// 动画效果
				int width_1 = copyTeamLinear.getLeft();
				
				// 移动元素
				int width = customerRelativeLayout.getMeasuredWidth();
				int height = customerRelativeLayout.getMeasuredHeight();
				
				customerRelativeLayout.layout(width_1, 0, width + width_1, height);
				Animation animation = new TranslateAnimation(0, -width_1, 0, 0.0f);
				animation.setDuration(ANIMATION_DURATION_TIME);
				animation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
				animation.setFillAfter(false);
				
				final int width_2 = width;
				final int height_2 = height;
				
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						customerRelativeLayout.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						shamContactSliderBtn.setVisibility(View.INVISIBLE);
						customerRelativeLayout.layout(0, 0, width_2, height_2);
						customerRelativeLayout.clearAnimation();
						searchAutoContactText.setText("");
						contactSearchResult = false;
						
						currentChoosedTeam = (TeamVO) parent.getItemAtPosition(position);
						teamAdapter.setChoiced(position);
						refreshData();
					}
				});
				customerRelativeLayout.startAnimation(animation);
				showContact = false;
			}
		});
		
		// The customer button in the contact pane slides the customer pane back, using the same
		// layout and translate steps as above. When it ends, both multi-select modes are off and
		// the bottom bar is hidden.
		shamContactSliderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contactTypePop.isShowing()) {
					contactTypePop.dismiss();
				}
				
				// 动画效果
				int width_1 = copyTeamLinear.getLeft();
				
				// 移动元素
				int width = customerRelativeLayout.getMeasuredWidth();
				int height = customerRelativeLayout.getMeasuredHeight();
				
				customerRelativeLayout.layout(width_1, 0, width + width_1, height);
				Animation animation = new TranslateAnimation(0, -width_1, 0, 0.0f);
				animation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
				animation.setDuration(ANIMATION_DURATION_TIME);
				animation.setFillAfter(false);
				
				final int width_2 = width;
				final int height_2 = height;
				
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						customerRelativeLayout.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						shamContactSliderBtn.setVisibility(View.INVISIBLE);
						customerRelativeLayout.layout(0, 0, width_2, height_2);
						customerRelativeLayout.clearAnimation();
						
						contactMultiMode = false;
						customerMultiMode = false;
						bottomLinear.setVisibility(View.GONE);
						customerModeIBtn.setImageResource(R.drawable.mode_single);
						contactModeIBtn.setImageResource(R.drawable.mode_single);
					}
				});
				customerRelativeLayout.startAnimation(animation);
				showContact = false;
			}
		});
		
		// Slides the customer pane right by copyTeamLinear's left edge to uncover the contact
		// pane. Tag mode and paging are reset first, because the refresh started by the animation
		// reads both.
		contactSliderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				currentContactPage = 0;
				// The contact pane shares the side list, which must show teams there: tag mode ends.
				isShowingTag = false;
				int width_1 = copyTeamLinear.getLeft();
				
				Animation animation = new TranslateAnimation(0, width_1, 0, 0.0f);
				animation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
				animation.setDuration(ANIMATION_DURATION_TIME);
				animation.setFillAfter(false);
				
				animation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The animation starts on a later frame, after showContact is set true
						// below, so this refresh loads the contacts.
						refreshData();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						shamContactSliderBtn.setVisibility(View.VISIBLE);
						customerRelativeLayout.clearAnimation();
						// At the end the customer pane is hidden and the contact pane's own
						// customer button is shown, to slide it back later.
						customerRelativeLayout.setVisibility(View.INVISIBLE);
					}
				});
				
				customerRelativeLayout.startAnimation(animation);
				showContact = true;
			}
		});
		
		// Jumps to the top with setSelection, then also issues a smooth scroll to position 0.
		topIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topIBtn.setVisibility(View.GONE);
				customersList.clearChoices();
				customersList.setSelection(0);
				customersList.smoothScrollToPosition(0);
			}
		});
		
		// The back-to-top button appears only in time order (orderType 2), once the first visible
		// row is past 5. It hides again when scrolling stops with one of the first five rows at
		// the top.
		customersList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE 
							&& view.getFirstVisiblePosition() < 5) {
					topIBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (topIBtn.getVisibility() == View.GONE 
						&& firstVisibleItem > 5 
						&& orderType == 2) {
					topIBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		teamEditIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.TEAM.LIST");
				startActivity(intent);
			}
		});
		
		copyTeamEditIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.nordenia.superseller.TEAM.LIST");
				startActivity(intent);
			}
		});
		
		// Without multi-select, a tap offers every team, and the contact is saved as a customer of
		// the chosen one. In multi-select, a tap toggles the row, and the team button is enabled
		// only while something is chosen.
		contactList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ContactTO contact = (ContactTO) parent.getItemAtPosition(position);
				if (!contactMultiMode) {
					String[] teams = new String[allTeams.size()];
					int index = 0;
					for (TeamVO team : allTeams) {
						teams[index] = team.name;
						index++;
					}
					AlertDialog.Builder dialogBuilder = new Builder(ctx);
					dialogBuilder.setTitle(R.string.set_team);
					dialogBuilder.setSingleChoiceItems(teams, -1, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								final TeamVO team = allTeams.get(which);
								// Teams with teamCode 100 first ask for an amount, which goes to
								// saveToCustomerFromContact. Other teams save at once with 0.
								if (team.teamCode == 100) {
									final Dialog successDialog = new Dialog(ctx, R.style.SuccessDialog);
									successDialog.setContentView(R.layout.success_dialog);
									
									final EditText moneyEdit = (EditText) successDialog.findViewById(R.id.edit_money);
									Button confirmBtn = (Button) successDialog.findViewById(R.id.btn_confirm);
									Button cancelfirmBtn = (Button) successDialog.findViewById(com.nordenia.superseller.R.id.btn_cancel);
									
									successDialog.show();
									
									confirmBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											String moneyStr = moneyEdit.getText().toString();
											double money = 0;
											// An empty field counts as 0. Text that
											// Double.parseDouble rejects returns early, so nothing
											// is saved and the dialog stays open; for example
											// "12.5" saves 12.5 and "12,5" saves nothing.
											if (!StringUtils.isEmpty(moneyStr)) {
												try {
													money = Double.parseDouble(moneyStr);
												} catch (NumberFormatException e) {
													return;
												}
											}
											
											try {
												mainBiz.saveToCustomerFromContact(contact, team, money);
												// The contact is removed from the adapter at once,
												// so it leaves the list before the reload finishes.
												contactAdapter.remove(contact);
												refreshData();
												
											} catch (SQLException e) {
												NLog.e(e);
												reportException(e);
											}
											
											successDialog.dismiss();
										}
									});
									
									cancelfirmBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												mainBiz.saveToCustomerFromContact(contact, team, 0);
												contactAdapter.remove(contact);
												refreshData();
											} catch (Exception e) {
												NLog.e(e);
												reportException(e);
											}
											
											successDialog.dismiss();
										}
									});
								} else {
									try {
										mainBiz.saveToCustomerFromContact(contact, team, 0);
										contactAdapter.remove(contact);
										refreshData();
									} catch (Exception e) {
										NLog.e(e);
										reportException(e);
									}
								}
							} catch (Exception e) {
								NLog.e(e);
								reportException(e);
							}
							dialog.dismiss();
						}
					});
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
				} else {
					// The contact list has no header view, so the list position is used as the
					// adapter index as it is.
					contactAdapter.changChoice(position);
					
					if(contactAdapter.getChoicedContacts().size() > 0 && !statusBtn.isEnabled()) {
						statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group, 0, 0);
						statusBtn.setEnabled(true);
					} else if(contactAdapter.getChoicedContacts().size() == 0){
						statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
						statusBtn.setEnabled(false);
					}
				}
			}
		});
		
		// Paging for the call and SMS logs: when scrolling stops with the last row visible, the
		// next page is read on a plain thread. The phone book has no pages.
		contactList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() >= view.getCount() - 1 
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (contactType != CONTACT_TYPE_CONTACT 
							&& !dynamicLoading) {
						// The flag is set before the thread starts, so further scroll stops at the
						// bottom do nothing until the handler clears it.
						dynamicLoading = true;
						dynamicLoadingHandler.obtainMessage(CODE_LOAD_START).sendToTarget();
						currentContactPage++;
						// The list, type, page and generation are captured now, so the thread
						// works on a fixed snapshot even if a refresh replaces these fields
						// meanwhile.
						final List<ContactTO> base = contacts;
						final int type = contactType;
						final int page = currentContactPage;
						final int generation = contactRefreshCount;
						new Thread() {
							public void run() {
								
								ArrayList<ContactTO> result = new ArrayList<ContactTO>();
								
								switch (type) {
								case CONTACT_TYPE_CALL:
									// The old rows and the new page are joined in a fresh list.
									// The handler replaces contacts with the complete list and
									// rebinds it, unless a refresh has begun since the load started.
									result.addAll(base);
									result.addAll(mainBiz.getCalls(page, allExistDirectorys));
									break;
									
								case CONTACT_TYPE_SMS:
									result.addAll(base);
									result.addAll(mainBiz.getSms(page, allExistDirectorys));
									break;
	
								default:
									break;
								}
								
								// The merged list is handed to the handler on the UI thread.
								
								dynamicLoadingHandler.obtainMessage(CODE_LOAD_END, generation, 0, result).sendToTarget();
							};
						}.start();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// In multi-select, a tap toggles the customer at position - 1, because the pull header
		// takes list position 0. Otherwise it opens the log list for that customer.
		customersList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(customerMultiMode) {
					customerAdapter.changChoice(position - 1);
					
					if(customerAdapter.getChoicedCustomer().size() > 0) {
						if(!smsBtn.isEnabled() && !statusBtn.isEnabled()) {
							smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail, 0, 0);
							smsBtn.setEnabled(true);
							statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group, 0, 0);
							statusBtn.setEnabled(true);
						}
					} else if (customerAdapter.getChoicedCustomer().size() == 0){
						smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail_invalid, 0, 0);
						smsBtn.setEnabled(false);
						statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
						statusBtn.setEnabled(false);
					}
				} else {
					Intent intent = new Intent("com.nordenia.superseller.LOG.LIST");
					// The log screen gets the tapped customer's id, a copy of the full customer
					// list, and the index in that list. For example, the first customer row is
					// list position 1 and index 0.
					intent.putExtra("customer_id", ((CustomerTO) parent.getItemAtPosition(position)).customerId);
					ArrayList<CustomerTO> customerList = new ArrayList<CustomerTO>();
					customerList.addAll(customers);
					intent.putExtra("customer_list", customerList);
					intent.putExtra("index", position - 1);
					startActivity(intent);
				}
			}
		});
		
		// Opening or closing the "more" menu always ends customer multi-select and clears its
		// choices. The bottom bar is hidden if it was shown.
		moreIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 退出修改模式
				customerMultiMode = false;
				customerAdapter.setMultiable(customerMultiMode);
				customerAdapter.clearChoiced();
				
				// 显示更多
				if (morePop.isShowing()) {
					morePop.dismiss();
				} else {
					morePop.showAsDropDown(moreIBtn);
				}
				
				// 如果修改模式栏 显示，则关闭 
				if(bottomLinear.getVisibility() == View.VISIBLE) {
					bottomLinear.setVisibility(View.GONE);
					customerModeIBtn.setImageResource(R.drawable.mode_single);
				}
			}
		});
		
		statBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				morePop.dismiss();
				
				Intent intent = new Intent("com.nordenia.superseller.REPORT.GRID");
				startActivity(intent);
			}
		});
		
		goalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				morePop.dismiss();
				
				Intent intent = new Intent("com.nordenia.superseller.GOAL");
				startActivity(intent);
			}
		});
		
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				morePop.dismiss();
				
				Intent intent = new Intent("com.nordenia.superseller.SETTING");
				startActivity(intent);
			}
		});
		
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				morePop.dismiss();
				
				Intent intent = new Intent("com.nordenia.superseller.HELP");
				startActivity(intent);
			}
		});
		// Handles two gestures on the customer list: a long press that drags a customer onto a
		// team row, and a pull down from the top that switches the sort order. It returns false,
		// so the list still scrolls and receives clicks.
		customersList.setOnTouchListener(new OnTouchListener() {
			// Per-gesture state, kept by this listener object across events. ACTION_UP resets most
			// of it for the next gesture.
			private boolean isfirstMove = true;
			private boolean mIsLongPressed = false;
			private boolean isDown;
			private float lastX;
			private float lastY;
			private float thisX;
			private float thisY;
			private long id;
			private boolean isUp = true;
			private boolean isMove;
			private boolean isAdded;
			private int itemIndex;
			private CustomerTO customer;
			private int mx;
			private int my;
			private int targetIndex;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:{
						// Each press gets a new random id, used as the name of its long-press
						// thread. A thread from an earlier press no longer matches and so cannot
						// start a drag.
						Random r = new Random();
						id = r.nextLong();
						isDown = true;
						mIsLongPressed = false;
						lastX = event.getX();
						lastY = event.getY();
						mx = (int) event.getRawX();
						// Raw screen coordinates, with y raised by 50 pixels, are where dragTV's
						// bottom centre is placed.
						my = (int) (event.getRawY() - 50);
						// Finds the pressed row under the finger. The thread is started only when
						// a customer is there, so a press on the pull header does not start a
						// drag.
						itemIndex = customersList.pointToPosition((int) lastX, (int) lastY);
						if(itemIndex != ListView.INVALID_POSITION){
							customer = (CustomerTO) customersList.getItemAtPosition(itemIndex);
							if(customer != null){
								dragTV.setText(customer.name);
								new Thread(String.valueOf(id)) {
									public void run() {
										try {
											sleep(LONG_CLICK_THRESHOLD);
										} catch (InterruptedException e) {
											e.printStackTrace();
									 	}
										// The drag starts only if, after the wait, the finger is
										// still down, has not been marked as moving, and this is
										// still the newest press. The view is then shown through
										// dragHandler, since this thread may not touch views.
										if (isDown && !isMove && isUp && getName().equals(String.valueOf(id))) {
											//执行长按事件
											Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
										    vibrator.vibrate(100);
											mIsLongPressed = true;
											int[] xy = new int[]{mx, my};
											Message msg = dragHandler.obtainMessage();
											msg.obj = xy;
											msg.sendToTarget();
										}
									};
								}.start();
							}
						}
						
						// Each press starts with the arrow at 0, so the sort switch in ACTION_UP
						// happens only if this gesture pulls far enough.
						degree = 0;
						refreshText.setText(R.string.pull_to_change_comparetor);
						
						break;
					}
					case MotionEvent.ACTION_MOVE:{
						thisX = event.getX();
						thisY = event.getY();
						
						// A move of at least 10 pixels on both axes before the long press fires
						// cancels that press. For example, a 12 px by 3 px shift does not cancel
						// it, and a 12 px by 12 px shift does.
						if (isfirstMove && Math.abs(thisX - lastX) >= 10 && Math.abs(thisY - lastY) >= 10) {
							if (!mIsLongPressed) {
								isMove = true;
							}
							isfirstMove = false;
						}
						
						// Once dragging, dragTV follows the finger, and the row of teamList under
						// it is highlighted as the drop target.
						if (mIsLongPressed) {
							if(!isAdded){
								longPressed();
							}
							mx = (int) event.getRawX();
							my = (int) (event.getRawY() - 50);
							dragTV.layout(mx - dragTV.getWidth() / 2, my - dragTV.getHeight(), mx + dragTV.getWidth() / 2, my);
							
							int top = dragTV.getTop();
							int bottom = dragTV.getBottom();
							int x = dragTV.getLeft();
							// The probe point is half the label's height above its top edge. For
							// example, with top 400 and bottom 460, y is 370.
							int y = top - (bottom - top) / 2;
							// dragTV's left edge and the probe y are passed to
							// teamList.pointToPosition unchanged.
							// In tag mode the side list shows tags, which are no drop target.
							targetIndex = isShowingTag ? ListView.INVALID_POSITION : teamList.pointToPosition(x, y);
							teamAdapter.setSelected(targetIndex);
							// Rows 0 and the last team row show no tip. Row 0 is the "all" entry
							// that RefreshDataTask puts first.
							if (targetIndex != ListView.INVALID_POSITION && targetIndex != 0 && targetIndex != teamList.getCount() - 1) {
								String tips = getString(R.string.message_move_tips);
								tips = tips.replace("{0}", customer.name);
								tips = tips.replace("{1}", ((TeamVO)teamList.getItemAtPosition(targetIndex)).name);
								customerTipsTV.setText(tips);
								if(customerTipsLinear.getVisibility() == View.GONE) {
									customerProgress.setVisibility(View.GONE);
									customerTipsLinear.setVisibility(View.VISIBLE);
								}
								
							} else {
								customerTipsLinear.setVisibility(View.GONE);
							}
						} else {
							// 下拉刷新
							float disY = lastY - event.getY();
							
							// Runs only while the finger is below where it went down and the list
							// is at its top. disY is negative then, so the padding grows by the
							// distance pulled.
							if(disY < 0 && customersList.getFirstVisiblePosition() == 0) {
								// Worked example: pulling 250 px gives padding -160 + 250 = 90,
								// shown as 90 and taken as degree 90. Pulling 400 px gives 240,
								// shown as the cap of 100 and degree 240.
								paddingTop = -160 - (int)disY;
								degree = paddingTop;
								paddingTop = paddingTop > 100 ? 100 : paddingTop;
								header.setPadding(0, paddingTop, 0, 0);
								
								// The arrow flips at a pull of 210 px (padding 50). Below that it
								// stays at 0 and the text stays on the pull hint; from there on it
								// is 180 and the text names the sort that release will switch to.
								degree = degree < 50 ? 0 : 180;
								refreshText.setText(R.string.pull_to_change_comparetor);
								matrix.setRotate(degree);
								if (degree > 50) {
									if (orderType == 1) {
										refreshText.setText(R.string.change_to_time_comparetor);
									} else {
										refreshText.setText(R.string.change_to_name_comparetor);
									}
								} else {
									refreshText.setText(R.string.pull_to_change_comparetor);
								}
								
								// A rotated copy of the arrow is made on each move and set as the
								// text's left drawable.
								resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
								statusDrawable = new BitmapDrawable(resizedBitmap);
								refreshText.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
							}
						}
						
						break;
					}
					case MotionEvent.ACTION_UP:{
						isUp = true;
						// A release first hides the drag label and clears the row highlight, then
						// handles a drop, then a sort switch, and finally resets the gesture
						// state.
						if(dragTV.getVisibility() == View.VISIBLE){
							dragTV.setVisibility(View.INVISIBLE);
						}
						
						teamAdapter.setSelected(-1);
						
						// A drop counts only on a valid row other than row 0, and only when a
						// customer was picked up at the press.
						if(targetIndex != ListView.INVALID_POSITION && targetIndex != 0 && customer != null) {
							TeamVO team = (TeamVO) teamList.getItemAtPosition(targetIndex);
							try {
								// The team change is written only when the customer is not already
								// in the target team, or its team is not found. Dropping on the
								// customer's own team does nothing.
								TeamVO customerTeam = mainBiz.findTeamById(customer.teamId);
								if(customerTeam == null || customerTeam.teamId != team.teamId) {
									// changeCustomerTeam returns the id of the log it wrote. Any
									// amount entered in the dialog below is saved as a performance
									// tied to that log and customer.
									final long logId = mainBiz.changeCustomerTeam(customer, team);
									
									// For teams with teamCode 100, the amount dialog opens after
									// the move has already been saved. The refresh below runs
									// without waiting for the dialog.
									if (team.teamCode == 100) {
										final Dialog successDialog = new Dialog(ctx, R.style.SuccessDialog);
										successDialog.setContentView(R.layout.success_dialog);
										
										final EditText moneyEdit = (EditText) successDialog.findViewById(R.id.edit_money);
										Button confirmBtn = (Button) successDialog.findViewById(R.id.btn_confirm);
										Button cancelfirmBtn = (Button) successDialog.findViewById(com.nordenia.superseller.R.id.btn_cancel);
										
										successDialog.show();
										
										confirmBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												PerformanceVO performance = new PerformanceVO();
												
												String moneyStr = moneyEdit.getText().toString();
												double money = 0;
												// An empty field counts as 0. Any other text goes to
												// Double.parseDouble as typed; unreadable text keeps the dialog open.
												if (!StringUtils.isEmpty(moneyStr)) {
													try {
														money = Double.parseDouble(moneyStr);
													} catch (NumberFormatException e) {
														return;
													}
												}
												
												performance.customerId = customer.customerId;
												performance.logId = logId;
												performance.money = money;
												performance.time = System.currentTimeMillis();
												
												try {
													mainBiz.savePerformance(performance);
												} catch (SQLException e) {
													NLog.e(e);
													reportException(e);
												}
												
												successDialog.dismiss();
											}
										});
										
										// Cancel still saves a performance: it uses the typed
										// amount when it parses, or 0 otherwise. Confirm instead
										// leaves the dialog open on unreadable text.
										cancelfirmBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												PerformanceVO performance = new PerformanceVO();
												
												String moneyStr = moneyEdit.getText().toString();
												double money = 0;
												if (!StringUtils.isEmpty(moneyStr)) {
													try {
														money = Double.parseDouble(moneyStr);
													} catch (NumberFormatException e) {
														money = 0;
													}
												}
												
												performance.customerId = customer.customerId;
												performance.logId = logId;
												performance.money = money;
												performance.time = System.currentTimeMillis();
												
												try {
													mainBiz.savePerformance(performance);
												} catch (SQLException e) {
													NLog.e(e);
													reportException(e);
												}
												
												successDialog.dismiss();
											}
										});
									}
									refreshData();
								}
							} catch (Exception e) {
								NLog.e(e);
								reportException(e);
							}
						}
						
						// A release with the arrow flipped (degree 180) swaps name and time order,
						// with the letter index shown only in name order, then reloads. It is
						// skipped while a refresh is running.
						if (degree > 135 && !refreshing) {
							if (orderType == 1) {
								orderType = 2;
								order = 2;
								if (customerLetterListView.getVisibility() != View.GONE) {
									customerLetterListView.setVisibility(View.GONE);
								}
							} else {
								orderType = 1;
								order = 1;
								if (customerLetterListView.getVisibility() == View.GONE) {
									customerLetterListView.setVisibility(View.VISIBLE);
								}
							}
							
							customerAdapter.setOrderType(orderType);
							refreshText.setText(R.string.pull_to_change_comparetor);
							refreshText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
									null, null);
							refreshData();
						}
						
						// The header is hidden again on every release, whether or not the sort was
						// switched.
						header.setPadding(0, -160, 0, 0);
						
						mx = 0;
						my = 0;
						lastX = 0;
						lastY = 0;
						thisX = 0;
						thisY = 0;
						
						// The drop target is cleared here, so a later tap cannot reuse it.
						itemIndex = ListView.INVALID_POSITION;
						targetIndex = ListView.INVALID_POSITION;

						//由于点击时也会有move,因此把这个字段的重置动作放到ACTION_UP时
						isfirstMove = true;
						isDown = false;
						isMove = false; //重置，否则长按事件不会执行
						isAdded = false;
						customerTipsLinear.setVisibility(View.GONE);
						break;
					}
					default:
						break;
				}
				return false;
			}
			
			// Marks the drag as started, so this runs only on the first move after the long press.
			private boolean longPressed() {
				isAdded = true;
				return true;
			}
		});
		
		// Drag handling for contacts. The drop target is copyTeamList, the team list beside the
		// contact pane, and a drop saves the contact as a customer of that team. There is no pull
		// gesture here.
		contactList.setOnTouchListener(new OnTouchListener() {
			private boolean isfirstMove = true;
			private boolean mIsLongPressed = false;
			private boolean isDown;
			private float lastX;
			private float lastY;
			private float thisX;
			private float thisY;
			private long id;
			private boolean isUp = true;
			private boolean isMove;
			private boolean isAdded;
			private int itemIndex;
			private int offsetX;
			private ContactTO contact;
			private int mx;
			private int my;
			private int targetIndex;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:{
						Random r = new Random();
						id = r.nextLong();
						isDown = true;
						mIsLongPressed = false;
						lastX = event.getX();
						lastY = event.getY();
						mx = (int) event.getRawX();
						my = (int) (event.getRawY() - 50);
						itemIndex = contactList.pointToPosition((int) lastX, (int) lastY);
						// The contact list's width is kept for the hit test during the drag.
						offsetX = contactList.getWidth();
						
						if(itemIndex != ListView.INVALID_POSITION){
							contact = (ContactTO) contactList.getItemAtPosition(itemIndex);
							if(contact != null){
								dragTV.setText(contact.name);
								new Thread(String.valueOf(id)) {
									public void run() {
										try {
											sleep(LONG_CLICK_THRESHOLD);
										} catch (InterruptedException e) {
											e.printStackTrace();
									 	}
										if (isDown && !isMove && isUp && getName().equals(String.valueOf(id))) {
											//执行长按事件
											Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
										    vibrator.vibrate(100);
											mIsLongPressed = true;
											int[] xy = new int[]{mx, my};
											Message msg = dragHandler.obtainMessage();
											msg.obj = xy;
											msg.sendToTarget();
										}
									};
								}.start();
							}
						}
						break;
					}
					case MotionEvent.ACTION_MOVE:{
						thisX = event.getX();
						thisY = event.getY();
						
						if (isfirstMove && Math.abs(thisX - lastX) >= 10 && Math.abs(thisY - lastY) >= 10) {
							if (!mIsLongPressed) {
								isMove = true;
							}
							isfirstMove = false;
						}
						
						if (mIsLongPressed) {
							if(!isAdded){
								longPressed();
							}
							mx = (int) event.getRawX();
							my = (int) (event.getRawY() - 50);
							dragTV.layout(mx - dragTV.getWidth() / 2, my - dragTV.getHeight(), mx + dragTV.getWidth() / 2, my);
							
							int top = dragTV.getTop();
							int bottom = dragTV.getBottom();
							// Unlike the customer drag, the probe uses dragTV's right edge minus
							// the contact list's width, and probes copyTeamList instead of
							// teamList.
							int x = dragTV.getRight() - offsetX;
							int y = top - (bottom - top) / 2;
							targetIndex = copyTeamList.pointToPosition(x, y);
							teamAdapter.setSelected(targetIndex);
							// As with customers, rows 0 and the last row show no tip.
							if (targetIndex != ListView.INVALID_POSITION && targetIndex != 0 && targetIndex != copyTeamList.getCount() - 1) {
								String tips = getString(R.string.message_move_tips);
								tips = tips.replace("{0}", contact.name);
								tips = tips.replace("{1}", ((TeamVO)copyTeamList.getItemAtPosition(targetIndex)).name);
								contactTipsTV.setText(tips);
								if(contactTipsLinear.getVisibility() == View.GONE) {
									contactProgress.setVisibility(View.GONE);
									contactTipsLinear.setVisibility(View.VISIBLE);
								}
								
							} else {
								contactTipsLinear.setVisibility(View.GONE);
							}
						}
						
						break;
					}
					case MotionEvent.ACTION_UP:{
						isUp = true;
						if(dragTV.getVisibility() == View.VISIBLE){
							dragTV.setVisibility(View.INVISIBLE);
						}
						
						teamAdapter.setSelected(-1);
						
						// Teams with teamCode 100 ask for an amount before saving, as in the tap
						// path. Other teams save with 0 and reload at once.
						if(targetIndex != ListView.INVALID_POSITION && targetIndex != 0 && contact != null) {
							final TeamVO team = (TeamVO) copyTeamList.getItemAtPosition(targetIndex);
							if (team.teamCode == 100) {
								final Dialog successDialog = new Dialog(ctx, R.style.SuccessDialog);
								successDialog.setContentView(R.layout.success_dialog);
								
								final EditText moneyEdit = (EditText) successDialog.findViewById(R.id.edit_money);
								Button confirmBtn = (Button) successDialog.findViewById(R.id.btn_confirm);
								Button cancelfirmBtn = (Button) successDialog.findViewById(com.nordenia.superseller.R.id.btn_cancel);
								
								successDialog.show();
								
								confirmBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										String moneyStr = moneyEdit.getText().toString();
										double money = 0;
										if (!StringUtils.isEmpty(moneyStr)) {
											try {
												money = Double.parseDouble(moneyStr);
											} catch (NumberFormatException e) {
												return;
											}
										}
										
										try {
											mainBiz.saveToCustomerFromContact(contact, team, money);
											contactAdapter.remove(contact);
											refreshData();
											
										} catch (SQLException e) {
											NLog.e(e);
											reportException(e);
										}
										
										successDialog.dismiss();
									}
								});
								
								cancelfirmBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											mainBiz.saveToCustomerFromContact(contact, team, 0);
											contactAdapter.remove(contact);
											refreshData();
										} catch (Exception e) {
											NLog.e(e);
											reportException(e);
										}
										
										successDialog.dismiss();
									}
								});
							} else {
								try {
									mainBiz.saveToCustomerFromContact(contact, team, 0);
									contactAdapter.remove(contact);
									refreshData();
								} catch (Exception e) {
									NLog.e(e);
									reportException(e);
								}
							}
						}
						
						
						mx = 0;
						my = 0;
						lastX = 0;
						lastY = 0;
						thisX = 0;
						thisY = 0;
						
						offsetX = 0;
						
						itemIndex = ListView.INVALID_POSITION;
						targetIndex = ListView.INVALID_POSITION;

						//由于点击时也会有move,因此把这个字段的重置动作放到ACTION_UP时
						isfirstMove = true;
						isDown = false;
						isMove = false; //重置，否则长按事件不会执行
						isAdded = false;
						contactTipsLinear.setVisibility(View.GONE);
						break;
					}
					default:
						break;
				}
				// Consumes the events once the long press has fired, so the list does not scroll
				// while a contact is dragged.
				return mIsLongPressed;
			}
			
			private boolean longPressed() {
				isAdded = true;
				return true;
			}
		});
		
		// Tag search in the customer pane: the chosen tag name becomes the search text, with the
		// by-tag flag set first so the filter matches tags.
		tagIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					allTagNames = mainBiz.getAllTagNames();
					if (allTagNames.size() > 0) {
						final String[] items = allTagNames.toArray(new String[allTagNames.size()]);
						builder.setSingleChoiceItems(items, -1, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								searchCustomerAdapter.setByTag(true);
								searchAutoCustomerText.setText(items[which]);
								dialog.dismiss();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						toastMessage(R.string.not_tag);
					}
				} catch (SQLException e) {
					NLog.e(e);
				}
				
			}
		});
	}
	
	/**
	 * Raises the generation before starting the task, so any call or SMS page still loading is
	 * dropped by dynamicLoadingHandler. Each call starts a new task.
	 */
	@Override
	protected void refreshData() {
		contactRefreshCount++;
		RefreshDataTask refreshTask = new RefreshDataTask();
		refreshTask.execute();
	}
	
	/**
	 * Reloads teams, contacts when the contact pane is shown, and customers. onPreExecute shows
	 * the loading tips, doInBackground replaces the activity's list fields, and onPostExecute
	 * rebinds every adapter and resets the multi-select state.
	 */
	class RefreshDataTask extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Side-list rows built by this run: the "all" header row followed by every team. The list
		 * is created fresh in onPreExecute.
		 */
		private List<TeamVO> teams;
		
		@Override
		protected Void doInBackground(Void... parms) {
			
			// The "all" row has no teamId of its own, and its member count becomes the sum over
			// all teams. For example, teams of 3 and 5 members give 8.
			TeamVO teamHeader = new TeamVO();
			teamHeader.name = getString(R.string.all);
			teams.add(teamHeader);
			
			try {
				// allTeams and teamMap are replaced in the background, before the team list shows
				// the new rows in onPostExecute.
				allTeams = mainBiz.getAllTeam(true);
				teamMap = new HashMap<Long, TeamVO>();
				for (TeamVO item : allTeams) {
					teamHeader.memberCount += item.memberCount;
					teamMap.put(item.teamId, item);
				}
				
				teams.addAll(allTeams);
				
				if (showContact) {
					allExistDirectorys = mainBiz.getAllDirectorys();
					
					switch (contactType) {
					case CONTACT_TYPE_CONTACT:
						contacts = mainBiz.getContacts(allExistDirectorys);
						break;
						
					case CONTACT_TYPE_CALL:
						contacts = mainBiz.getCalls(currentContactPage, allExistDirectorys);
						break;
						
					case CONTACT_TYPE_SMS:
						contacts = mainBiz.getSms(currentContactPage, allExistDirectorys);
						break;
	
					default:
						break;
					}
				}
				
				if (isShowingTag) {
					allTagNames = mainBiz.getAllTagNames();
				}
				// A null currentChoosedTeam means all teams; in tag mode the tag chosen in
				// TagEditActivity or the side list decides. The filter type and sort order come
				// from the current UI state. All pages are read: the list loads no further pages.
				customers = mainBiz.findCustomerTOByTeamOrTag(currentChoosedTeam, isShowingTag,
						isShowingTag ? Global.getChoiceTagVO().tagVO.name : null,
						customerFilterType, orderType, order, "", 0, true);
			} catch (SQLException e) {
				NLog.e(e);
				reportException(e);
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread before the load. It sets refreshing and shows the loading tip of
		 * whichever pane is in front.
		 */
		@Override
		protected void onPreExecute() {
			// 开始更新
			refreshing = true;
			
			// A fresh list per run, which doInBackground fills.
			teams = new ArrayList<TeamVO>();
			
			if (showContact) {
				switch (contactType) {
				case CONTACT_TYPE_CONTACT:
					contactAdapter.setType(CONTACT_TYPE_CONTACT);
					contactTipsTV.setText(R.string.contact_loading);
					break;
					
				case CONTACT_TYPE_CALL:
					contactAdapter.setType(CONTACT_TYPE_CALL);
					contactTipsTV.setText(R.string.call_loading);
					break;
					
				case CONTACT_TYPE_SMS:
					contactAdapter.setType(CONTACT_TYPE_SMS);
					contactTipsTV.setText(R.string.sms_loading);
					break;

				default:
					break;
				}
				contactProgress.setVisibility(View.VISIBLE);
				contactTipsLinear.setVisibility(View.VISIBLE);
			} else {
				customerTipsTV.setText(R.string.customer_loading);
				customerProgress.setVisibility(View.VISIBLE);
				customerTipsLinear.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Binds the results on the UI thread. Both multi-select modes are ended, since the rows
		 * they referred to may be gone.
		 */
		@Override
		protected void onPostExecute(Void isSuccessful) {
			teamAdapter.setTeamData(teams);
			// Tag mode lists the tags in the side list with the chosen one marked; leaving it
			// marks "all" again.
			if (isShowingTag) {
				teamAdapter.setTagData(allTagNames);
				teamAdapter.choiced = Global.getChoiceTagVO().position;
			} else if (teamAdapter.isShowTag()) {
				teamAdapter.choiced = 0;
			}
			teamAdapter.switchToTag(isShowingTag);
			teamAdapter.notifyDataSetChanged();
			
			chooseAll = false;
			chooseAllBtn.setText(R.string.all_choose);
			contactMultiMode = false;
			customerMultiMode = false;
			
			contactAdapter.setMultiable(contactMultiMode);
			customerAdapter.setMultiable(customerMultiMode);
			bottomLinear.setVisibility(View.GONE);
			customerModeIBtn.setImageResource(R.drawable.mode_single);
			contactModeIBtn.setImageResource(R.drawable.mode_single);
			
			// Team flag 2 is used when a real team is chosen. Flag 1 is used for all teams,
			// whether as null or as the "all" row with teamId 0.
			if(currentChoosedTeam != null && currentChoosedTeam.teamId != 0) {
				customerAdapter.setTeamFlag(2);
			} else {
				customerAdapter.setTeamFlag(1);
			}
			// The customer adapter and the customer search adapter both get the new list, so
			// searching works on the reloaded data.
			customerAdapter.setData(customers, teamMap, true);
			customerAdapter.notifyDataSetChanged();
			
			// 客户搜索
			searchCustomerAdapter.setData(customers);
			searchCustomerAdapter.notifyDataSetChanged();
			
			if(showContact) {
				contactMultiMode = false;
				contactAdapter.setData(contacts, true);
				contactAdapter.notifyDataSetChanged();
				
				// 联系人搜索
				searchContactAdapter.setData(contacts);
				searchContactAdapter.notifyDataSetChanged();
				
				if (contactTypePop.isShowing()) {
					contactTypePop.dismiss();
				}
				if (contacts.size() > 0) {
					contactMessageTV.setVisibility(View.GONE);
				} else {
					switch (contactType) {
					case CONTACT_TYPE_CONTACT:
						contactMessageTV.setText(R.string.message_no_linkman);
						break;
					case CONTACT_TYPE_CALL:
						contactMessageTV.setText(R.string.message_no_call_log);
						break;
					case CONTACT_TYPE_SMS:
						contactMessageTV.setText(R.string.message_no_sms_log);
						break;
					default:
						break;
					}
					contactMessageTV.setVisibility(View.VISIBLE);
				}
				
				contactTipsLinear.setVisibility(View.GONE);
			} else {
				customerMultiMode = false;
				customerAdapter.setMultiable(customerMultiMode);
				customerAdapter.clearChoiced();
				// The letter index shows only in name order and only when there are customers.
				if(orderType == 1) {
					if (customers.size() == 0) {
						customerLetterListView.setVisibility(View.GONE);
					} else {
						customerLetterListView.setVisibility(View.VISIBLE);
					}
				} else {
					customerLetterListView.setVisibility(View.GONE);
				}
				
				if (customers.size() > 0) {
					customerMessageTV.setVisibility(View.GONE);
				} else {
					// The empty message depends on the view: the birthday filter (type 5) has its
					// own text, and otherwise the message differs for all teams and for a single
					// team.
					if (currentChoosedTeam == null || currentChoosedTeam.teamId == 0) {
						if (customerFilterType == 5) {
							customerMessageTV.setText(R.string.message_no_birthday_customer);
						} else {
							customerMessageTV.setText(R.string.message_no_all_customer);
						}
					} else {
						if (customerFilterType == 5) {
							customerMessageTV.setText(R.string.message_no_birthday_customer);
						} else {
							customerMessageTV.setText(R.string.message_no_team_customer);
						}
					}
					customerMessageTV.setVisibility(View.VISIBLE);
				}
				customerTipsLinear.setVisibility(View.GONE);
			}
			
			// 标识更新完毕
			refreshing = false;
		}
	}
	
	/**
	 * Builds the old-backup tip. Confirm saves the flag that initViewAndData checks, so the tip
	 * does not show again. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(ctx);
		
		switch (id) {
		case DIALOG_NOT_SUPPORT_OLD_BACKUP:
			AlertDialog.Builder dialogBuilder = new Builder(ctx);
			dialogBuilder.setTitle(R.string.alert);
			dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Editor editor = Global.getPrefer(ctx).edit();
					editor.putBoolean("is_tip_not_support_1_0_3_backup", true);
					editor.commit();
				}
			});
			dialog = dialogBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Created during construction of the activity, so it runs on the UI thread. The long-press
	 * thread posts the press point here, and the label is placed there and shown only if not
	 * already visible.
	 */
	private Handler dragHandler = new Handler() {  
		public void handleMessage(android.os.Message msg){
			if(dragTV.getVisibility() == View.INVISIBLE){
				int[] xy = (int[]) msg.obj;
				dragTV.layout(xy[0] - dragTV.getWidth() / 2, xy[1] - dragTV.getHeight(), xy[0] + dragTV.getWidth() / 2, xy[1]);
				dragTV.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Shows the loading tip on START. On END it replaces contacts only if the message's generation
	 * matches contactRefreshCount, then rebinds the adapter either way and clears dynamicLoading.
	 */
	private Handler dynamicLoadingHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CODE_LOAD_START:
				contactTipsLinear.setVisibility(View.VISIBLE);
				break;
			case CODE_LOAD_END:
				if (msg.arg1 == contactRefreshCount) {
					contacts = (List<ContactTO>) msg.obj;
				}
				switch (contactType) {
				case CONTACT_TYPE_CALL:
					contactAdapter.setType(CONTACT_TYPE_CALL);
					break;
				case CONTACT_TYPE_SMS:
					contactAdapter.setType(CONTACT_TYPE_SMS);
					break;
				default:
					break;
				}
				
				contactAdapter.setData(contacts, true);
				contactAdapter.notifyDataSetChanged();
				contactTipsLinear.setVisibility(View.GONE);
				
				dynamicLoading = false;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Buttons start disabled because no rows are chosen. An open contact pane is snapped back to
	 * customers without animation, with the source reset to the phone book.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		smsBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mail_invalid, 0, 0);
		smsBtn.setEnabled(false);
		statusBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.group_invalid, 0, 0);
		statusBtn.setEnabled(false);
		
		if(showContact) {
			if (contactTypePop.isShowing()) {
				contactTypePop.dismiss();
			}
			// 移动元素
			int width = customerRelativeLayout.getMeasuredWidth();
			int height = customerRelativeLayout.getMeasuredHeight();
			
			customerRelativeLayout.layout(0, 0, width, height);
			customerRelativeLayout.setVisibility(View.VISIBLE);
			shamContactSliderBtn.setVisibility(View.INVISIBLE);
			showContact = false;
			contactType = CONTACT_TYPE_CONTACT;
			contactTitleTV.setText(R.string.linkman);
		}
		
		// Other screens flag their changes in Global: a search result is then dropped and the list
		// reloaded, with the default sort read again if it was changed.
		if (Global.isRefreshHomeActivity() || Global.isIsRefreshHomeActivityAndChangeSort()) {
			if (Global.isIsRefreshHomeActivityAndChangeSort()) {
				orderType = Global.getPrefer(ctx).getInt("default_sort", 1);
				order = 1;
				customerAdapter.setOrderType(orderType);
			}
			searchAutoCustomerText.setText("");
			customerSearchResult = false;
			Global.setRefreshHomeActivity(false);
			Global.setIsRefreshHomeActivityAndChangeSort(false);
		}
		
		// The list is reloaded on each resume, unless a customer search result is on screen; that
		// case is handled by the Global flags above, which clear the search first.
		if (!customerSearchResult) {
			refreshData();
		}
		
		// invalidateOptionsMenu exists only from API level 11, so it is called only there.
		if (Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
		
		if (morePop.isShowing()) {
			morePop.dismiss();
		}
		
	}
	
	/**
	 * Each back press undoes one thing, in this order: in the contact pane the bottom bar, then
	 * the search, then the pane itself; in the customer pane the filter, the "more" menu, the
	 * bottom bar, the search, then tag mode. Only when nothing is left does a first press warn and
	 * a second one exit.
	 */
	@Override
	public void onBackPressed() {
		chooseAll = false;
		chooseAllBtn.setText(R.string.all_choose);
		
		if (showContact) {
			if(bottomLinear.getVisibility() == View.VISIBLE) {
				bottomLinear.setVisibility(View.GONE);
				contactModeIBtn.setImageResource(R.drawable.mode_single);
				contactMultiMode = false;
				contactAdapter.setMultiable(contactMultiMode);
				contactAdapter.clearChoiced();
			} else if (contactSearchResult) {
				searchAutoContactText.setText("");
				refreshData();
				contactSearchResult = false;
			} else {
				// As the pane's "客户" button: slides the customer pane back, showContact false.
				shamContactSliderBtn.performClick();
				refreshData();
			}
		} else if (customerFilterType != 0) {
			customerFilterType = 0;
			filterIBtn.setBackgroundResource(R.drawable.filter);
			refreshData();
			exitConfirm = false;
		} else if (morePop.isShowing()) {	// 如果更多属性开启
			morePop.dismiss();
			exitConfirm = false;
		}  else if (bottomLinear.getVisibility() == View.VISIBLE) {
			bottomLinear.setVisibility(View.GONE);
			customerModeIBtn.setImageResource(R.drawable.mode_single);
			customerMultiMode = false;
			customerAdapter.setMultiable(customerMultiMode);
			customerAdapter.clearChoiced();
			exitConfirm = false;
		} else if (customerSearchResult) {
			searchAutoCustomerText.setText("");
			refreshData();
			customerSearchResult = false;
		} else if (isShowingTag) {
			// Back leaves tag mode for all customers first.
			isShowingTag = false;
			refreshData();
			exitConfirm = false;
		} else if(exitConfirm) {
			super.onBackPressed();
		} else {
			Toast.makeText(ctx, R.string.message_exit_confirm, Toast.LENGTH_SHORT).show();
			exitConfirm = true;
		}
	}
	
	/**
	 * Saves the contacts chosen in multi-select as customers of one team, in the background. It
	 * then reloads the lists.
	 */
	class SaveToCustomerTask extends AsyncTask<Void, Void, Void> {
		
		private int which;
		private ArrayList<ContactTO> choicedContacts;
		
		public SaveToCustomerTask(ArrayList<ContactTO> choicedContacts, int which) {
			this.choicedContacts = choicedContacts;
			this.which = which;
		}
		
		@Override
		protected void onPreExecute() {
			// tasking is set for the length of the save and cleared in onPostExecute.
			tasking = true;
			contactTipsTV.setText(R.string.saving_to_cusomter);
			contactProgress.setVisibility(View.VISIBLE);
			contactTipsLinear.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... parms) {
			try {
				// `which` is the row picked in the dialog, which was built from allTeams in order.
				// The team is looked up again when the save runs.
				TeamVO team = allTeams.get(which);
				mainBiz.saveToCustomerFromContact(choicedContacts, team);
				
			} catch (Exception e) {
				NLog.e(e);
				reportException(e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void isSuccessful) {
			contactTipsLinear.setVisibility(View.GONE);
			// Hides the saving tip and reloads, whether or not the save succeeded, because
			// doInBackground catches every exception.
			refreshData();
			
			tasking = false;
		}
	}
}
