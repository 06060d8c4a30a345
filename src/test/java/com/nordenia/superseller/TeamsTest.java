/*
 * Robolectric tests of the team list screen and the team editor, run on a 1000dp-tall screen so
 * that every team row is laid out and getChildAt can reach it. setUp calls TestApp.start so that
 * Global holds today's date and the app's prefs before any biz class or activity is built. drag
 * sends real touch events to a row's drag handle to reorder or delete teams; the tests then check
 * the stored orders and names through TeamListBiz. The editor tests add, rename and reject names,
 * comparing the error text shown on the name field.
 */
package com.nordenia.superseller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenia.superseller.activity.TeamEditActivity;
import com.nordenia.superseller.activity.TeamListActivity;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.biz.TeamListBiz;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.view.DragListView;
import com.nordenia.superseller.vo.TeamVO;

/** Manage teams; add / rename a team. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TeamsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before each test, giving Global a midnight-based today and the prefs the app reads.
		TestApp.start(app);
	}

	private List<String> teamNames() throws Exception {
		List<String> names = new ArrayList<String>();
		// getAllTeam(true) gives the teams in list order, so index i here matches row i of the
		// list in the tests below.
		for (TeamVO t : new TeamListBiz(app).getAllTeam(true)) {
			names.add(t.name);
		}
		return names;
	}

	/**
	 * First team whose name matches exactly, or null; the rename test uses null to show that the
	 * old name is gone.
	 */
	private TeamVO team(String name) throws Exception {
		for (TeamVO t : new TeamListBiz(app).getAllTeam(true)) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the drag handle of the row at index, moves and lifts the finger at y (list coordinates). */
	private static void drag(DragListView list, int index, int y) {
		// getChildAt counts only laid-out rows, so the adapter index is shifted by the first
		// visible position.
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		View handle = row.findViewById(R.id.iv_drag);
		Rect rect = new Rect();
		// The drawing rect is in the handle's own coordinates; offsetDescendantRectToMyCoords
		// moves it into list coordinates so the down event lands on the handle.
		handle.getDrawingRect(rect);
		list.offsetDescendantRectToMyCoords(handle, rect);
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one down time, 50 ms apart, all at the handle's x; only the move
		// and up go to the target y.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, rect.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, rect.centerX(), y, 0));
		// Runs the work posted by the drop, so the stored orders and the list are up to date
		// before the asserts.
		idle();
	}

	private static int rowCenterY(ListView list, int index) {
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		// Middle of the row in list coordinates, used as the drop point.
		return (row.getTop() + row.getBottom()) / 2;
	}

	@Test
	public void teamListReordersDeletesAndOpensTeams() throws Exception {
		List<String> before = teamNames();
		ContactTO contact = new ContactTO();
		contact.name = "张三";
		// Puts a customer into the team at index 4 so that team is not empty when deletion is
		// tried later.
		new MainBiz(app).saveToCustomerFromContact(contact, team(before.get(4)), 0);

		TeamListActivity activity = Robolectric
				.buildActivity(TeamListActivity.class, new Intent("com.nordenia.superseller.TEAM.LIST")).setup().get();
		idle();
		DragListView list = (DragListView) activity.getListView();
		// Eight rows: the teams returned by getAllTeam(true).
		assertEquals(8, list.getCount());

		// drag row 1 onto row 3: rows 0..3 are renumbered, system orders kept
		drag(list, 1, rowCenterY(list, 3));
		List<String> after = teamNames();
		// Moving row 1 onto row 3 turns [0,1,2,3] into [0,2,3,1]; the moved team stores order 3
		// and team 0 keeps order 0.
		assertEquals(before.get(1), after.get(3));
		assertEquals(before.get(2), after.get(1));
		assertEquals(before.get(3), after.get(2));
		assertEquals(0, team(before.get(0)).order);
		assertEquals(3, team(before.get(1)).order);

		// an empty team dragged out below the list is deleted
		drag(list, 5, list.getHeight() + 20);
		// The dropped team is gone from the store, the list shrinks from 8 to 7 rows, and the
		// delete area is hidden again.
		assertFalse(teamNames().contains(before.get(5)));
		assertEquals(7, list.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_delete).getVisibility());

		// a team with a member stays, with a toast
		drag(list, 4, list.getHeight() + 20);
		// Index 4 still names the team that holds the customer, since the row removed was at index
		// 5.
		assertTrue(teamNames().contains(before.get(4)));
		assertEquals(app.getString(R.string.message_not_empty_team), ShadowToast.getTextOfLatestToast());

		// a system team does not open; another one opens the editor with the team
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After the first drag, row 1 holds before.get(2), which is the team passed to the editor.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.TEAM.EDIT", edit.getAction());
		assertEquals(before.get(2), ((TeamVO) edit.getSerializableExtra("team")).name);

		activity.onBackPressed();
		// Going back returns RESULT_OK, so the screen that opened the list can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/** A team dragged upward stores the order shown; the rows it passed move down one. */
	@Test
	public void dragUpRenumbersShiftedTeams() throws Exception {
		List<String> before = teamNames();
		TeamListActivity activity = Robolectric
				.buildActivity(TeamListActivity.class, new Intent("com.nordenia.superseller.TEAM.LIST")).setup().get();
		idle();
		DragListView list = (DragListView) activity.getListView();
		// Moving row 4 onto row 2 turns [2,3,4] into [4,2,3]; teams 2 and 3 move down to orders 3
		// and 4.
		drag(list, 4, rowCenterY(list, 2));
		assertEquals(before.get(4), teamNames().get(2));
		assertEquals(3, team(before.get(2)).order);
		assertEquals(4, team(before.get(3)).order);

		// a team dropped on the first row and then moved on keeps the order it is moved to
		drag(list, 2, rowCenterY(list, 0));
		// The team from row 4 now sits at row 0; moving it onto row 3 stores order 3.
		drag(list, 0, rowCenterY(list, 3));
		assertEquals(3, team(before.get(4)).order);
	}

	/**
	 * Builds the activity from a copy of the intent, so one intent can start several editors.
	 */
	private static TeamEditActivity editor(Intent intent) {
		return Robolectric.buildActivity(TeamEditActivity.class, new Intent(intent)).setup().get();
	}

	private static void save(TeamEditActivity editor, String name) {
		((EditText) editor.findViewById(R.id.edit_name)).setText(name);
		editor.findViewById(R.id.ibtn_save).performClick();
	}

	@Test
	public void addAndRenameTeam() throws Exception {
		TeamListActivity list = Robolectric
				.buildActivity(TeamListActivity.class, new Intent("com.nordenia.superseller.TEAM.LIST")).setup().get();
		// The add button starts an editor intent with no team extra, which puts the editor in add
		// mode.
		list.findViewById(R.id.ibtn_add).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		TeamEditActivity editor = editor(add);
		// In add mode the title is the add-team string, and saving finishes the editor.
		assertEquals(app.getString(R.string.team_add), ((android.widget.TextView) editor.findViewById(R.id.tv_title)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_remark)).setText("展会认识的");
		save(editor, "回访中");
		assertTrue(editor.isFinishing());
		TeamVO added = team("回访中");
		assertEquals(6, added.order); // after the highest non-system order 5
		assertEquals(0, added.isSys);
		assertEquals("展会认识的", added.remark);
		// Feeding RESULT_OK back makes the list reload, so it goes from 8 to 9 rows.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(9, list.getListView().getCount());

		// rename: keeping its own name is allowed, a new name is stored
		Intent open = new Intent("com.nordenia.superseller.TEAM.EDIT").putExtra("team", added);
		editor = editor(open);
		assertEquals("回访中", ((EditText) editor.findViewById(R.id.edit_name)).getText().toString());
		// Saving the team's own current name passes the duplicate check.
		save(editor, "回访中");
		assertTrue(editor.isFinishing());
		editor = editor(open);
		save(editor, "老客户回访");
		assertTrue(editor.isFinishing());
		assertNull(team("回访中"));
		// The new name keeps the same teamId, so the team was renamed rather than added again.
		assertEquals(added.teamId, team("老客户回访").teamId);
	}

	@Test
	public void teamEditRefusesEmptySpecialAndDuplicateNames() throws Exception {
		TeamEditActivity editor = editor(new Intent("com.nordenia.superseller.TEAM.EDIT"));
		EditText name = (EditText) editor.findViewById(R.id.edit_name);
		save(editor, "");
		// Each refused name leaves its message as the field's error, and the editor stays open.
		assertEquals(app.getString(R.string.error_empty_name), name.getError().toString());
		save(editor, "a#b!");
		// For "a#b!" the error names '!', which the resource puts in place of {0}; '#' is not the
		// character reported.
		assertEquals(app.getString(R.string.error_special_char).replace("{0}", "!"), name.getError().toString());
		List<TeamVO> teams = new TeamListBiz(app).getAllTeam(true);
		String existing = teams.get(2).name;
		save(editor, existing);
		assertEquals(app.getString(R.string.error_duplicate_team), name.getError().toString());
		assertFalse(editor.isFinishing());
		// The team count is unchanged, so none of the refused names was stored.
		assertEquals(teams.size(), new TeamListBiz(app).getAllTeam(true).size());

		// renaming another team to an existing name is refused too
		editor = editor(new Intent("com.nordenia.superseller.TEAM.EDIT").putExtra("team", teams.get(1)));
		// Giving team 1 the name of team 2 is refused as a duplicate.
		save(editor, existing);
		assertEquals(app.getString(R.string.error_duplicate_team),
				((EditText) editor.findViewById(R.id.edit_name)).getError().toString());
		assertFalse(editor.isFinishing());
	}
}
