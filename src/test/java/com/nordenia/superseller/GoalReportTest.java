/*
 * Robolectric tests that drive the goal screen, the report grid and its charts, the share screen
 * and the WeChat entry activity through their views, then check what GoalBiz, TeamListBiz and the
 * customer provider hold and which intents were started. setUp runs before every test: it calls
 * TestApp.start and captures today's calendar, which the tests use to build deadlines and expected
 * timestamps. The helpers are used in a fixed order: openGoals first, then pickDeadline before
 * enterGoal, then goal(title) to read the saved row back. After every click the main looper is
 * drained so posted UI work has run before the asserts.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.activity.GoalActivity;
import com.nordenia.superseller.activity.ReportActivity;
import com.nordenia.superseller.activity.ReportGridActivity;
import com.nordenia.superseller.activity.ShareActivity;
import com.nordenia.superseller.biz.GoalBiz;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.biz.TeamListBiz;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.DateInfoTO;
import com.nordenia.superseller.to.ShareTO;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.vo.GoalVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.wxapi.WXEntryActivity;

/** Goals, performance charts, share, WeChat callback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GoalReportTest {

	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000, used to shift timestamps relative
	 * to today.
	 */
	private static final long DAY = 86400000L;
	private Application app;
	private GregorianCalendar today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestApp.start(app);
		// Saved goals are expected to begin at exactly today.getTimeInMillis(), and calendar cells
		// are matched with equals against clones of this value, so every test date is derived from
		// it.
		today = Global.getTodayCalendar();
	}

	private static void idle() {
		// Robolectric's paused main looper does not run posted tasks by itself; this runs
		// everything queued so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GoalActivity openGoals() {
		// setup() takes the activity through create, start and resume, and the intent carries the
		// action the screen is registered under.
		GoalActivity activity = Robolectric.buildActivity(GoalActivity.class,
				new Intent("com.nordenia.superseller.GOAL")).setup().get();
		idle();
		return activity;
	}

	/** Opens the deadline calendar and taps the cell of the given date. */
	private static void pickDeadline(GoalActivity activity, GregorianCalendar date) {
		activity.findViewById(R.id.tv_expiry_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.calendar_gridview);
		TextView prev = (TextView) dialog.findViewById(R.id.calendar_prev_tv);
		// Up to three months are searched: the page first shown, then two earlier pages through
		// the prev button. Only cells flagged isCurrentMonth are compared, so leading and trailing
		// days from neighbouring months are never tapped. The test fails if the date is not found
		// on any of the three pages.
		for (int turn = 0; turn < 3; turn++) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				DateInfoTO cell = (DateInfoTO) grid.getAdapter().getItem(i);
				if (cell.isCurrentMonth && cell.calendar.equals(date)) {
					// getChildAt(i) stands for adapter position i only while the grid's first
					// visible position is 0.
					grid.performItemClick(grid.getChildAt(i), i, i);
					idle();
					return;
				}
			}
			prev.performClick();
		}
		fail("date not in calendar");
	}

	private static void enterGoal(GoalActivity activity, String title, String content) {
		// The title field is tapped first, as a user would do, and only then is its text set.
		activity.findViewById(R.id.edit_goal_title).performClick();
		((EditText) activity.findViewById(R.id.edit_goal_title)).setText(title);
		((EditText) activity.findViewById(R.id.edit_goal_content)).setText(content);
		activity.findViewById(R.id.ibtn_goal_confirm).performClick();
		idle();
	}

	private GoalVO goal(String title) throws Exception {
		// Linear scan over every stored goal that returns the first one whose title matches, or
		// null; callers rely on null to prove a deletion.
		for (GoalVO g : new GoalBiz(app).getAllGoal()) {
			if (title.equals(g.title)) {
				return g;
			}
		}
		return null;
	}

	/** Long-presses a goal row as the list does; returns the goal's title. */
	private static String longClickGoal(ExpandableListView list, int group) {
		// The title is read before the press because the dialog action that follows can change the
		// list's contents.
		String title = ((GoalVO) list.getItemAtPosition(group)).title;
		// The list's own long-click listener is called directly, with the row view and the
		// adapter's item id, in place of a touch gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(group), group,
				list.getAdapter().getItemId(group));
		idle();
		return title;
	}

	@Test
	public void addCompleteFailDeleteAndShareGoals() throws Exception {
		GoalActivity activity = openGoals();
		// With no stored goal past its deadline, opening the screen shows no dialog.
		assertNull(ShadowDialog.getLatestDialog()); // no expired goals, no dialog
		assertEquals(View.GONE, activity.findViewById(R.id.linear_goal).getVisibility());
		GregorianCalendar deadline = (GregorianCalendar) today.clone();
		// Ten days ahead is inside the three months pickDeadline searches.
		deadline.add(GregorianCalendar.DATE, 10);
		pickDeadline(activity, deadline);
		assertTrue(((TextView) activity.findViewById(R.id.tv_expiry_date)).getText().toString()
				.contains(CalendarUtils.formatDate(deadline, "yyyy-MM-dd")));
		enterGoal(activity, "拜访十位客户", "本月完成");
		GoalVO saved = goal("拜访十位客户");
		assertEquals("本月完成", saved.content);
		// The stored end time is the picked cell's instant, and the begin time is the start of
		// today.
		assertEquals(deadline.getTimeInMillis(), saved.endTime);
		assertEquals(today.getTimeInMillis(), saved.beginTime);
		assertEquals(GoalVO.STATUS_DOING, saved.status);
		assertEquals(View.GONE, activity.findViewById(R.id.linear_goal).getVisibility());

		// A goal with an empty content and one with an empty title are both accepted, which makes
		// three running goals.
		enterGoal(activity, "签两单", "");
		enterGoal(activity, "", "整理名片");
		ExpandableListView doing = (ExpandableListView) activity.findViewById(R.id.ex_list_goal_doing);
		assertEquals(3, doing.getExpandableListAdapter().getGroupCount());

		// share progress: three goals running
		activity.findViewById(R.id.action_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareTO to = (ShareTO) share.getSerializableExtra("extra_share");
		// The "{0}" placeholder in the share template is replaced by the running count, 3.
		assertEquals(app.getString(R.string.goal_share_count).replace("{0}", "3"), to.shareText);
		assertEquals(app.getString(R.string.title_goal), to.type);
		assertEquals("share_goal.png", to.imageName);

		// long press: complete, fail, delete
		String done = longClickGoal(doing, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(GoalVO.STATUS_DONE, goal(done).status);
		String failed = longClickGoal(doing, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(GoalVO.STATUS_FAILURE, goal(failed).status);
		String deleted = longClickGoal(doing, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Deletion completes outside the main looper, so this polls up to 100 times, 20 ms apart
		// (about 2 s), draining the looper each turn until the goal is gone and the list shows two
		// groups. The final count of 2 shows that the completed and failed goals are still in this
		// list.
		for (int i = 0; i < 100 && (goal(deleted) != null || doing.getExpandableListAdapter().getGroupCount() != 2); i++) {
			Thread.sleep(20);
			idle();
		}
		idle();
		assertNull(goal(deleted));
		assertEquals(2, doing.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void expiredGoalsAreOfferedForCompletion() throws Exception {
		GoalBiz biz = new GoalBiz(app);
		// Each goal starts 20 days ago and ended 2 days ago; no status is set before saving.
		for (String title : new String[] { "旧目标一", "旧目标二" }) {
			GoalVO old = new GoalVO();
			old.title = title;
			old.content = "";
			old.beginTime = today.getTimeInMillis() - 20 * DAY;
			old.endTime = today.getTimeInMillis() - 2 * DAY;
			biz.save(old);
		}
		GoalActivity activity = openGoals();
		// Opening the screen alone changes these goals to STATUS_OVER_TIME.
		assertEquals(GoalVO.STATUS_OVER_TIME, goal("旧目标一").status);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog body is a list with one row per expired goal. Ticking row 1 and confirming
		// marks only that goal done; row 0 keeps its over-time status.
		ListView list = (ListView) shadowOf(dialog).getView();
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(GoalVO.STATUS_OVER_TIME, goal("旧目标一").status);
		assertEquals(GoalVO.STATUS_DONE, goal("旧目标二").status);
		ExpandableListView expired = (ExpandableListView) activity.findViewById(R.id.ex_list_goal_expire);
		assertEquals(2, expired.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void goalRefusesPastDeadlineAndEmptyText() throws Exception {
		GoalActivity activity = openGoals();
		// A deadline of today is refused with a toast, so the deadline has to be after today.
		pickDeadline(activity, today);
		enterGoal(activity, "今天截止", "");
		assertEquals(app.getString(R.string.error_expire_date), ShadowToast.getTextOfLatestToast());
		GregorianCalendar tomorrow = (GregorianCalendar) today.clone();
		tomorrow.add(GregorianCalendar.DATE, 1);
		pickDeadline(activity, tomorrow);
		// With tomorrow as the deadline, empty title and content are refused through an error on
		// the title field. Neither attempt saves anything, and the input panel stays visible.
		enterGoal(activity, "", "");
		assertEquals(app.getString(R.string.error_empty_title_content),
				((EditText) activity.findViewById(R.id.edit_goal_title)).getError().toString());
		assertTrue(new GoalBiz(app).getAllGoal().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_goal).getVisibility());
	}

	private TeamVO team(long id) throws Exception {
		// Linear scan of getAllTeam(true) by teamId; returns null when no team has that id.
		for (TeamVO t : new TeamListBiz(app).getAllTeam(true)) {
			if (t.teamId == id) {
				return t;
			}
		}
		return null;
	}

	private void addCustomer(String name, long teamId) throws Exception {
		ContactTO contact = new ContactTO();
		contact.name = name;
		new MainBiz(app).saveToCustomerFromContact(contact, team(teamId), 0);
	}

	private Intent clickAndGetIntent(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static GraphicalView chart(ReportActivity activity) {
		// The chart view is taken as the first child of frame_chart.
		return (GraphicalView) ((FrameLayout) activity.findViewById(R.id.frame_chart)).getChildAt(0);
	}

	private static double[] values(GraphicalView view) {
		// Only series 0 is read; its Y values are returned in item order.
		XYSeries series = view.getDataset().getSeriesAt(0);
		double[] ys = new double[series.getItemCount()];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = series.getY(i);
		}
		return ys;
	}

	@Test
	public void chartsShowTheStoredCustomers() throws Exception {
		// Two customers go to team 2 and one each to teams 7 and 3, all saved now.
		addCustomer("甲", 2);
		addCustomer("乙", 2);
		addCustomer("丙", 7);
		addCustomer("丁", 3);
		// 丁 moved up three days ago
		ContentValues values = new ContentValues();
		// Midday three days before the start of today, written through the provider with the raw
		// column name.
		values.put("COL_CHANGE_TIME", today.getTimeInMillis() - 3 * DAY + DAY / 2);
		app.getContentResolver().update(Constants.Provider.URI_CUSTOMER, values, "COL_NAME=?", new String[] { "丁" });

		ReportGridActivity grid = Robolectric.buildActivity(ReportGridActivity.class,
				new Intent("com.nordenia.superseller.REPORT.GRID")).setup().get();
		int[] tiles = { R.id.frame_day_improve, R.id.frame_month_improve, R.id.frame_month_bargain, R.id.frame_customer_scatter };
		ReportActivity[] reports = new ReportActivity[4];
		// The four tiles, taken in order, start REPORT intents with report_type 1 to 4.
		for (int i = 0; i < 4; i++) {
			Intent intent = clickAndGetIntent(grid, tiles[i]);
			assertEquals("com.nordenia.superseller.REPORT", intent.getAction());
			assertEquals(i + 1, intent.getIntExtra("report_type", 0));
			reports[i] = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		}

		GraphicalView week = chart(reports[0]);
		assertEquals(app.getString(R.string.chart_seven_day_improve),
				((TextView) reports[0].findViewById(R.id.tv_title)).getText().toString());
		assertEquals(app.getString(R.string.chart_seven_day_improve), week.getDataset().getSeriesAt(0).getTitle());
		// Seven daily buckets ending today: the three customers saved now count at index 6, and 丁
		// counts at index 3, three days earlier.
		assertArrayEquals(new double[] { 0, 0, 0, 1, 0, 0, 3 }, values(week), 0);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) week.getRenderer();
		// The label at x = 7.0 is today's date, so points sit at x = 1 to 7; range index 3 is the
		// y maximum in achartengine's [minX, maxX, minY, maxY].
		assertEquals(CalendarUtils.formatDate(today, "MM-dd"), renderer.getXTextLabels().get(7.0));
		assertEquals(10, renderer.getRange()[3], 0);

		double[] month = values(chart(reports[1]));
		// Twenty-eight daily points, with index 27 as today (3) and index 24 three days earlier
		// (1); the sum of 4 covers every customer, and x labels fall every 7 days.
		assertEquals(28, month.length);
		assertEquals(3, month[27], 0);
		assertEquals(1, month[24], 0);
		assertEquals(4, Arrays.stream(month).sum(), 0);
		assertEquals(Arrays.asList(7.0, 14.0, 21.0, 28.0),
				new java.util.ArrayList<Double>(((XYMultipleSeriesRenderer) chart(reports[1]).getRenderer()).getXTextLabels().keySet()));

		double[] deals = values(chart(reports[2]));
		// Only the customer saved in team 7 counts as a deal, and it counts today.
		assertEquals(1, deals[27], 0);
		assertEquals(1, Arrays.stream(deals).sum(), 0);

		CategorySeries pie = chart(reports[3]).getCategorySeries();
		// The pie has one slice per team with customers, labelled name(count), in the order teams
		// 2, 3, 7, and each slice has its own renderer.
		assertEquals(3, pie.getItemCount());
		assertEquals(team(2).name + "(2)", pie.getCategory(0));
		assertEquals(2, pie.getValue(0), 0);
		assertEquals(team(3).name + "(1)", pie.getCategory(1));
		assertEquals(team(7).name + "(1)", pie.getCategory(2));
		assertEquals(3, chart(reports[3]).getRenderer().getSeriesRendererCount());

		// the more menu offers the other three charts and switches to the one picked
		ReportActivity report = reports[0];
		report.findViewById(R.id.ibtn_more).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int buttons = 0;
		Button pieButton = null;
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof Button) {
				buttons++;
				Button b = (Button) menu.getChildAt(i);
				if (b.getText().toString().equals(app.getString(R.string.chart_customer_scatter))) {
					pieButton = b;
				}
			}
		}
		assertEquals(3, buttons);
		pieButton.performClick();
		assertEquals(app.getString(R.string.chart_customer_scatter),
				((TextView) report.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, chart(report).getCategorySeries().getItemCount());
	}

	@Test
	public void shareStatisticsThroughTheChooser() throws Exception {
		ReportGridActivity grid = Robolectric.buildActivity(ReportGridActivity.class,
				new Intent("com.nordenia.superseller.REPORT.GRID")).setup().get();
		Intent intent = clickAndGetIntent(grid, R.id.action_share);
		ShareTO to = (ShareTO) intent.getSerializableExtra("extra_share");
		// The share text is one of the report_share strings, which this test does not pin down
		// further.
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.report_share)).contains(to.shareText));
		assertEquals("share_stats.png", to.imageName);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertEquals(to.shareText, ((TextView) share.findViewById(R.id.share_tv)).getText().toString());
		assertEquals(app.getString(R.string.title_stats), ((TextView) share.findViewById(R.id.type_tv)).getText().toString());
		assertNotNull(((ImageView) share.findViewById(R.id.share_iv)).getDrawable());

		// The share button starts a chooser that wraps an ACTION_SEND intent.
		Intent chooser = clickAndGetIntent(share, R.id.share_btn);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the share text followed by a space and a link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(to.shareText + " http"));
		// the picture shared is the one previewed, copied out of the assets
		assertEquals("image/*", send.getType());
		// The stream URI points to a copy at filesDir/images/share_stats.png whose bytes match the
		// asset of the same path.
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(app.getFilesDir(), "images/share_stats.png"), image);
		InputStream asset = app.getAssets().open("images/share_stats.png");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(image.toPath()));
		asset.close();

		// WeChat comes back through the declared, exported WXEntryActivity
		assertTrue(app.getPackageManager().getActivityInfo(
				new android.content.ComponentName(app, WXEntryActivity.class), 0).exported);
		// The activity finishes during setup and shows nothing itself.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing()); // closes, no UI of its own
	}
}
