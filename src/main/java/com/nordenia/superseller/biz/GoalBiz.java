/*
 * Reads and writes goal rows through the app's content provider at Provider.URI_GOAL, converting
 * rows and JSON into GoalVO objects. Each goal moves through status codes set here: 0 is queried
 * as in progress, 1 is set on completion, 2 on expiry and -1 on failure. The list variants group
 * their writes into one applyBatch call on the provider authority, while single-goal methods write
 * directly. A goal whose goalId is 0 gets an id from getMaxId before insertion, and that id is
 * written back onto the caller's object.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.vo.GoalVO;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalBiz extends PersistentBiz {

	private Dao<GoalVO, Long> goalDao;

	public GoalBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * Inserts one goal and returns its id, so a caller holding a goal with id 0 learns the key
	 * assigned from getMaxId.
	 */
	public long save(GoalVO goal) throws SQLException {
		if (goal.goalId == 0) {
			goal.goalId = getMaxId(Provider.URI_GOAL);
		}
		ctx.getContentResolver().insert(Provider.URI_GOAL,
				GoalVO.createContentValue(goal));
		return goal.goalId;
	}

	/**
	 * Builds one insert operation per goal and sends them together in a single applyBatch. Ids
	 * assigned here are written back into the list's objects. A RemoteException or
	 * OperationApplicationException is only printed, and the method then returns normally.
	 */
	public void save(List<GoalVO> goals) throws SQLException {
		ArrayList<ContentProviderOperation> operions = new ArrayList<ContentProviderOperation>();
		for (GoalVO goal : goals) {
			if (goal.goalId == 0) {
				goal.goalId = getMaxId(Provider.URI_GOAL);
			}
			operions.add(ContentProviderOperation
					.newInsert(Provider.URI_GOAL)
					.withValues(GoalVO.createContentValue(goal)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER",
					operions);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the goal's id is used to select the row to delete.
	 */
	public void del(GoalVO item) throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_GOAL,
				"COL_ID=?", new String[] { item.goalId + "" });
	}

	public void delAll() throws SQLException {
		// Deletes every goal on a background thread
		new Thread() {
			public void run() {
				super.run();
				ctx.getContentResolver().delete(Provider.URI_GOAL, null, null);
			}
		}.start();
	}

	/**
	 * Marks the goal as failed by setting status -1 on the passed object, then rewrites every
	 * column of the matching row from that object.
	 */
	public void failure(GoalVO vo) throws SQLException {
		vo.status = -1;
		ctx.getContentResolver().update(Provider.URI_GOAL,
				GoalVO.createContentValue(vo), "COL_ID=?",
				new String[] { "" + vo.goalId });
	}

	/**
	 * Sets status 2 on each goal and queues an update for its row, matched by id. All updates go
	 * in one applyBatch, and batch failures are only printed.
	 */
	public void expire(List<GoalVO> expireList) throws SQLException {
		ArrayList<ContentProviderOperation> arrayList = new ArrayList<ContentProviderOperation>();
		for (GoalVO goalVO : expireList) {
			goalVO.status = 2;
			ContentProviderOperation build = ContentProviderOperation
					.newUpdate(Provider.URI_GOAL)
					.withValues(GoalVO.createContentValue(goalVO))
					.withSelection("COL_ID=?",
							new String[] { goalVO.goalId + "" }).build();
			arrayList.add(build);
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER",
					arrayList);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets status 1 on the object and rewrites its row, matched by COL_ID.
	 */
	public void complete(GoalVO vo) throws SQLException {
		vo.status = 1;
		ctx.getContentResolver().update(Provider.URI_GOAL,
				GoalVO.createContentValue(vo), "COL_ID=?",
				new String[] { "" + vo.goalId });
	}

	/**
	 * Batch form of complete: each goal gets status 1 and one update operation, all applied in one
	 * applyBatch.
	 */
	public void complete(List<GoalVO> choicedList) throws SQLException {
		ArrayList<ContentProviderOperation> arrayList = new ArrayList<ContentProviderOperation>();
		for (GoalVO goalVO : choicedList) {
			goalVO.status = 1;
			ContentProviderOperation build = ContentProviderOperation
					.newUpdate(Provider.URI_GOAL)
					.withValues(GoalVO.createContentValue(goalVO))
					.withSelection("COL_ID=?",
							new String[] { goalVO.goalId + "" }).build();
			arrayList.add(build);
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER",
					arrayList);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns goals whose end time is later than the millis of Global.getTodayCalendar(), with the
	 * nearest deadline first. Status is not filtered, so completed or failed goals that are still
	 * before their end time are included.
	 */
	public List<GoalVO> getDoingGoals() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_GOAL, null,
				"COL_END_TIME>?",
				new String[] { "" + Global.getTodayCalendar().getTimeInMillis() },
				"COL_END_TIME asc");
		List<GoalVO> list = GoalVO.fromCursor(cursor);
		return list;
	}

	/**
	 * The cutoff is the millis of Global.getTodayCalendar(), so the result covers every goal that
	 * ended before it, whatever its status.
	 */
	public List<GoalVO> getExpireGoals(long time) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Provider.URI_GOAL,
				null,
				"COL_END_TIME<?",
				new String[] { "" + Global.getTodayCalendar().getTimeInMillis() },
				null);
		List<GoalVO> list = GoalVO.fromCursor(cursor);
		return list;
	}

	/**
	 * Selects every status except 0. Given the codes set in this class, that means completed (1),
	 * expired (2) and failed (-1) goals, ordered by end time.
	 */
	public List<GoalVO> getNotDoingGoals() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_GOAL, null,
				"COL_STATUS<>?", new String[] { "0" },
				"COL_END_TIME asc");
		List<GoalVO> list = GoalVO.fromCursor(cursor);
		return list;
	}

	/**
	 * Both conditions must hold: the end time is before today's calendar millis, and the status is
	 * still 0.
	 */
	public List<GoalVO> getExpireDoingGoals(long currentTime) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Provider.URI_GOAL,
				null,
				"COL_END_TIME<? and COL_STATUS=?",
				new String[] { "" + Global.getTodayCalendar().getTimeInMillis(),
						"0" }, null);
		List<GoalVO> list = GoalVO.fromCursor(cursor);
		return list;
	}

	/**
	 * Returns every goal row with no filter, ordered by ascending end time.
	 */
	public List<GoalVO> getAllGoal() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_GOAL, null,
				null, null, "COL_END_TIME asc");
		List<GoalVO> list = GoalVO.fromCursor(cursor);
		return list;
	}

	/**
	 * The opt getters fall back to defaults when a key is missing: 0 for numbers and an empty
	 * string for text. A goal without "goalId" therefore gets id 0, and save would give it a new
	 * id. getJSONObject throws JSONException when an element is not an object, which aborts the
	 * whole parse.
	 */
	public List<GoalVO> parseJsonArr(JSONArray allTeamsArr) throws JSONException {
		List<GoalVO> list = new ArrayList<GoalVO>();
		int length = allTeamsArr.length();
		for (int i = 0; i < length; i++) {
			JSONObject json = allTeamsArr.getJSONObject(i);
			GoalVO goal = new GoalVO();
			goal.goalId = json.optLong("goalId");
			goal.beginTime = json.optLong("beginTime");
			goal.content = json.optString("content");
			goal.endTime = json.optLong("endTime");
			goal.status = json.optInt("status");
			goal.title = json.optString("title");
			list.add(goal);
		}
		return list;
	}

}
