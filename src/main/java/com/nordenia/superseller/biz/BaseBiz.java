/*
 * Moves records of nine kinds (teams, customers, directory numbers, logs, timer tasks, goals,
 * performances, tags and email types) between JSON arrays, value objects and the app's content
 * provider. Query methods read a whole table through the ContentResolver and hand the Cursor to
 * the value class's fromCursor. Delete methods clear a whole table with no selection. Parse
 * methods map each JSONArray element to a value object, mostly with opt getters, and three of them
 * drop elements that lack a parent id. Save methods give zero-id objects an id from getMaxId and
 * then insert the whole list in one applyBatch, so a parse result can be passed straight to the
 * matching save.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.GoalVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here reaches the content provider through the inherited ctx field.
 */
public class BaseBiz extends PersistentBiz {

	public HashMap<String, String> textDictionary = new HashMap<String, String>();

	public BaseBiz(Context ctx) {
		super(ctx);
	}

	/***********************************
	 * 查询
	 *************************************************************/
	public List<TeamVO> getAllTeam(boolean isAsc) throws SQLException {
		// Rows come back sorted by COL_ORDER, ascending when isAsc is true and descending otherwise.
		// The other getAll queries pass no sort order, so their row order is whatever the provider
		// returns.
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TEAM, null, null, null, isAsc ? "COL_ORDER asc" : "COL_ORDER desc");
		return TeamVO.fromCursor(cursor);
	}

	public List<CustomerVO> getAllCustomer() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_CUSTOMER, null, null, null, null);
		return CustomerVO.fromCursor(cursor);
	}

	public List<DirectoryVO> getAllDirectorys() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_DIRECTORY, null, null, null, null);
		return DirectoryVO.fromCursor(cursor);
	}

	public List<LogVO> getAllLogs() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_LOG, null, null, null, null);
		return LogVO.fromCursor(cursor);
	}

	/**
	 * Reads the same table as getAllTeam(boolean) but passes no sort order, so callers that need
	 * COL_ORDER ordering must use the overload.
	 */
	public List<TeamVO> getAllTeam() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TEAM, null, null, null, null);
		return TeamVO.fromCursor(cursor);
	}

	public List<TimerTaskVO> getAllTimerTask() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TIMER_TASK, null, null, null,
				null);
		return TimerTaskVO.fromCursor(cursor);
	}

	public List<GoalVO> getAllGoal() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_GOAL, null, null, null, null);
		return GoalVO.fromCursor(cursor);
	}

	public List<PerformanceVO> getAllPerformance() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_PERFORMANCE, null, null,
				null, null);
		return PerformanceVO.fromCursor(cursor);
	}

	public List<TagVO> getAllTag() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TAG, null, null, null, null);
		return TagVO.fromCursor(cursor);
	}

	public List<EmailTypeVO> getAllEmailType() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_EMAIL_TYPE, null, null, null,
				null);
		return EmailTypeVO.fromCursor(cursor);
	}

	/***********************************
	 * 删除
	 *************************************************************/
	public void delAllTeam() throws SQLException {
		// A null selection with null arguments deletes every row of the table. The deleted-row
		// count returned by delete is discarded, and the other delAll methods below follow the
		// same pattern for their own tables.
		ctx.getContentResolver().delete(Provider.URI_TEAM, null, null);
	}

	public void delAllEmailType() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_EMAIL_TYPE, null, null);

	}

	public void delAllLog() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_LOG, null, null);
	}

	public void delAllCustomer() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_CUSTOMER, null, null);
	}

	public void dellAllDirectory() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_DIRECTORY, null, null);
	}

	public void delAllTimerTask() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_TIMER_TASK, null, null);
	}

	public void delAllGoal() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_GOAL, null, null);
	}

	public void delAllPerformance() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_PERFORMANCE, null, null);
	}
	
	public void delAllTag() throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_TAG, null, null);
	}

	/*****************************************************
	 * 解析JSON数据
	 *********************************************************/

	public List<TeamVO> parseTeamJsonArr(JSONArray allTeamsArr)
			throws JSONException {
		// One TeamVO is built per element, in array order. getJSONObject throws JSONException when
		// an element is not an object, which aborts the whole parse. The opt getters instead turn
		// a missing key into 0 (optInt, optLong) or an empty string (optString), so partial
		// records still get through.
		List<TeamVO> teamVOList = new ArrayList<TeamVO>();
		int len = allTeamsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTeamsArr.getJSONObject(k);
			TeamVO teamVO = new TeamVO();

			teamVO.isSys = jsontem.optInt("isSys");
			teamVO.memberCount = jsontem.optInt("memberCount");
			teamVO.name = jsontem.optString("name");

			teamVO.order = jsontem.optInt("order");
			teamVO.remark = jsontem.optString("remark");
			teamVO.teamCode = jsontem.optInt("teamCode");
			teamVO.teamId = jsontem.optLong("teamId");
			
			teamVOList.add(teamVO);
		}
		return teamVOList;
	}
	
	public List<EmailTypeVO> parseEmailTypeJsonArr(JSONArray allTeamsArr)
			throws JSONException {
		List<EmailTypeVO> emailTypeVOList = new ArrayList<EmailTypeVO>();
		int len = allTeamsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTeamsArr.getJSONObject(k);
			EmailTypeVO emailTypeVO = new EmailTypeVO();

			emailTypeVO.emailTypeId = jsontem.optInt("emailTypeId");
			emailTypeVO.name = jsontem.optString("name");
			emailTypeVOList.add(emailTypeVO);
		}
		return emailTypeVOList;
	}
	
	public List<LogVO> parseLogJsonArr(JSONArray allLogsArr)
			throws JSONException {
		List<LogVO> logVOList = new ArrayList<LogVO>();
		int len = allLogsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allLogsArr.getJSONObject(k);
			
			// The customer link is read from "customerId", falling back to "customer". An element
			// with neither key, or with a zero value, is skipped, so the returned list can be
			// shorter than the array. Example: {"customer":7,"content":"call"} becomes a LogVO
			// with customerId 7, while {"content":"call"} is dropped.
			long customerId = jsontem.optLong("customerId");
			if(customerId == 0)
				customerId = jsontem.optLong("customer");
			
			if (customerId == 0)
				continue;
			LogVO logVO = new LogVO();
			logVO.content = jsontem.optString("content");
			logVO.customerId = customerId;
			logVO.dateTime = jsontem.optLong("dateTime");
			logVO.logId = jsontem.optLong("logId");
			logVO.simpleLogDate = jsontem.optString("simpleLogDate");
			logVO.typeCode = jsontem.optInt("typeCode");
			logVO.typeDesc = jsontem.optString("typeDesc");
			logVOList.add(logVO);
		}

		return logVOList;
	}
	
	public List<CustomerVO> parseCustomerJsonArr(JSONArray allCustomersArr)
			throws JSONException {
		List<CustomerVO> customerVOList = new ArrayList<CustomerVO>();
		int len = allCustomersArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allCustomersArr.getJSONObject(k);
			
			// Customers must belong to a team. The id comes from "teamId" or else "team", and an
			// element giving 0 under both is skipped. Example: {"team":3,"name":"Li"} is kept with
			// teamId 3, and its other fields default through the opt getters.
			long teamId = jsontem.optLong("teamId");
			if(teamId == 0)
				teamId = jsontem.optLong("team");
			
			if (teamId == 0)
				continue;
			
			CustomerVO customerVO = new CustomerVO();
			customerVO.changeMillTime = jsontem.optLong("changeMillTime");
			customerVO.company = jsontem.optString("company");
			// Unlike teamId, a zero customerId does not skip the element. It stays 0 here, and
			// saveCustomers later replaces it with an id from getMaxId.
			customerVO.customerId = jsontem.optLong("customerId");
			if(customerVO.customerId == 0)
				customerVO.customerId = jsontem.optLong("customer");
			customerVO.defaultBirthdayType = jsontem.optInt("defaultBirthdayType");
			customerVO.family = jsontem.optString("family");
			customerVO.habit = jsontem.optString("habit");
			
			
			// The last log id gets the same two-key fallback, "lastLogId" then "lastLog", and
			// stays 0 when both are absent.
			customerVO.lastLogId = jsontem.optLong("lastLogId");
			if(customerVO.lastLogId == 0)
				customerVO.lastLogId = jsontem.optLong("lastLog");
			customerVO.lastLogTime = jsontem.optLong("lastLogTime");
			customerVO.lastLogType = jsontem.optString("lastLogType");
			customerVO.lastLogContent = jsontem.optString("lastLogContent");
			
			customerVO.lunarBirthday = jsontem.optString("lunarBirthday");
			customerVO.name = jsontem.optString("name");
			customerVO.object = jsontem.optString("object");
			customerVO.orderChangedStatus = jsontem.optInt("orderChangedStatus");
			customerVO.remark = jsontem.optString("remark");
			customerVO.solarBirthday = jsontem.optString("solarBirthday");
			customerVO.lastCheckSmsTime = jsontem.optLong("lastCheckSmsTime");

			customerVO.teamId = teamId;
			// When the JSON leaves firstText or shortText empty, each is computed from name with
			// StringUtils in upper case. A parsed customer therefore carries both values even if
			// the server omits them.
			customerVO.firstText = jsontem.optString("firstText");
			if(StringUtils.isEmpty(customerVO.firstText))
				customerVO.firstText = StringUtils.converterToFirstChar(customerVO.name, CharCase.UPPER);
			customerVO.shortText = jsontem.optString("shortText");
			if(StringUtils.isEmpty(customerVO.shortText))
				customerVO.shortText = StringUtils.converterToShortChar(customerVO.name, CharCase.UPPER);
			customerVO.tags = jsontem.optString("tags");
			
			customerVO.email = jsontem.optString("email");
			customerVOList.add(customerVO);
		}

		return customerVOList;
	}
	
	public List<DirectoryVO> parseDirectoryJsonArr(JSONArray allLogsArr)
			throws JSONException {
		List<DirectoryVO> directoryVOList = new ArrayList<DirectoryVO>();
		int len = allLogsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allLogsArr.getJSONObject(k);
			
			// Uses the same "customerId" then "customer" fallback and skip rule as
			// parseLogJsonArr. The kept element's contactId may be 0, which saveDirectorys fills
			// later.
			long customerId = jsontem.optLong("customerId");
			if(customerId == 0)
				customerId = jsontem.optLong("customer");
			if (customerId == 0)
				continue;
			DirectoryVO directoryVO = new DirectoryVO();
			directoryVO.contactId = jsontem.optLong("contactId");
			directoryVO.customerId = customerId;
			directoryVO.num = jsontem.optString("num");
			directoryVOList.add(directoryVO);
		}

		return directoryVOList;
	}
	
	public List<TimerTaskVO> parseTimerTaskJsonArr(JSONArray allTeamsArr)
			throws JSONException {
		List<TimerTaskVO> timerTaskVOList = new ArrayList<TimerTaskVO>();
		int len = allTeamsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTeamsArr.getJSONObject(k);
			TimerTaskVO timerTaskVO = new TimerTaskVO();

			// Every element is kept. customerId is read only from the "customerId" key, with no
			// "customer" fallback, so a task keyed the other way ends up with customerId 0.
			timerTaskVO.timerTaskId = jsontem.optLong("timerTaskId");
			timerTaskVO.content = jsontem.optString("content");
			timerTaskVO.logId = jsontem.optLong("logId");
			timerTaskVO.customerId = jsontem.optLong("customerId");
			timerTaskVO.remindType = jsontem.optInt("remindType");
			timerTaskVO.timerTaskType = jsontem.optInt("timerTaskType");
			timerTaskVO.year = jsontem.optInt("year");
			timerTaskVO.month = jsontem.optInt("month");
			timerTaskVO.date = jsontem.optInt("date");
			timerTaskVO.hour = jsontem.optInt("hour");
			timerTaskVO.minute = jsontem.optInt("minute");
			timerTaskVO.dateType = jsontem.optInt("dateType");
			timerTaskVO.interval = jsontem.optInt("interval");
			timerTaskVO.repeat = jsontem.optInt("repeat");
			timerTaskVO.num = jsontem.optString("num");
			timerTaskVO.executed = jsontem.optInt("executed");
			timerTaskVOList.add(timerTaskVO);
		}
		return timerTaskVOList;
	}
	
	public List<PerformanceVO> parsePerformanceJsonArr(JSONArray allTeamsArr)
			throws JSONException {
		List<PerformanceVO> performanceVOList = new ArrayList<PerformanceVO>();
		int len = allTeamsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTeamsArr.getJSONObject(k);
			PerformanceVO performanceVO = new PerformanceVO();

			performanceVO.customerId = jsontem.optLong("customerId");
			performanceVO.logId = jsontem.optLong("logId");
			// optDouble yields NaN, not 0, when "money" is missing or not numeric. A sum over the
			// parsed values becomes NaN if any element lacks it.
			performanceVO.money = jsontem.optDouble("money");
			performanceVO.performanceId = jsontem.optLong("performanceId");
			// time is the only required field because it is read with getLong. An element without
			// a time convertible to long throws JSONException, and the whole array fails to parse,
			// not just that element.
			performanceVO.time = jsontem.getLong("time");
			performanceVOList.add(performanceVO);
		}
		return performanceVOList;
	}
	
	public List<TagVO> parseTagJsonArr(JSONArray allTagArr) throws JSONException {
		List<TagVO> tagVOList = new ArrayList<TagVO>();
		int len = allTagArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTagArr.getJSONObject(k);
			TagVO tagVO = new TagVO();

			tagVO.tagId = jsontem.optLong("teamId");
			tagVO.name = jsontem.optString("name");
			tagVOList.add(tagVO);
		}
		return tagVOList;
	}
	
	/**
	 * Every element yields a GoalVO with no required field; beginTime and endTime are plain longs
	 * that default to 0 when absent.
	 */
	public List<GoalVO> parseGoalJsonArr(JSONArray allTeamsArr)
			throws JSONException {
		List<GoalVO> goalVOList = new ArrayList<GoalVO>();
		int len = allTeamsArr.length();
		for (int k = 0; k < len; k++) {
			JSONObject jsontem = allTeamsArr.getJSONObject(k);
			GoalVO goalVO = new GoalVO();

			goalVO.goalId = jsontem.optLong("goalId");
			goalVO.beginTime = jsontem.optLong("beginTime");
			goalVO.content = jsontem.optString("content");
			goalVO.endTime = jsontem.optLong("endTime");
			goalVO.status = jsontem.optInt("status");
			goalVO.title = jsontem.optString("title");
			goalVOList.add(goalVO);
		}
		return goalVOList;
	}

	/*********************************************************
	 * 批量保存
	 ********************************************************************/
	public void saveTeams(List<TeamVO> teamVOList) throws SQLException {
		// Each team whose teamId is 0 gets an id from getMaxId before its insert is queued. The VO
		// in the caller's list is updated in place, so the caller sees the assigned id. If
		// getMaxId throws, the trace is printed and the row is still queued with id 0.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (TeamVO teamVO : teamVOList) {
			if(teamVO.teamId == 0){
				try {
					teamVO.teamId = getMaxId(Provider.URI_TEAM);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Only insert operations are built, and the row's values come entirely from
			// TeamVO.createContentValue.
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_TEAM)
					.withValues(TeamVO.createContentValue(teamVO)).build());
		}
		
		try {
			// All queued inserts go to the provider under the authority string in a single
			// applyBatch call. RemoteException and OperationApplicationException are printed and
			// swallowed, so the method returns normally even when the batch fails. An empty list
			// still reaches applyBatch, with no operations.
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the same zero-id fill and single batch as saveTeams, keyed on emailTypeId and the email
	 * type table.
	 */
	public void saveEmailTypes(List<EmailTypeVO> emailTypeVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (EmailTypeVO emailTypeVO : emailTypeVOList) {
			if(emailTypeVO.emailTypeId == 0){
				try {
					emailTypeVO.emailTypeId = getMaxId(Provider.URI_EMAIL_TYPE);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_EMAIL_TYPE)
					.withValues(EmailTypeVO.createContentValue(emailTypeVO)).build());
		}
		
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Follows the same flow as saveTeams for logs, filling logId. customerId is written as given,
	 * which is never 0 for lists from parseLogJsonArr.
	 */
	public void saveLogs(List<LogVO> logVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (LogVO logVO : logVOList) {
			if(logVO.logId == 0){
				try {
					logVO.logId = getMaxId(Provider.URI_LOG);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ContentValues values = new ContentValues();
			
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_LOG)
					.withValues(LogVO.createContentValue(logVO)).build());
		}
		
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Follows the same flow as saveTeams for customers. Lists from parseCustomerJsonArr may carry
	 * customerId 0 when the JSON had neither id key, and those entries get their id here.
	 */
	public void saveCustomers(List<CustomerVO> customerVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (CustomerVO customerVO : customerVOList) {
			if(customerVO.customerId == 0){
				try {
					customerVO.customerId = getMaxId(Provider.URI_CUSTOMER);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_CUSTOMER)
					.withValues(CustomerVO.createContentValue(customerVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows are keyed on contactId, so a zero contactId is replaced through getMaxId while
	 * customerId is kept as parsed.
	 */
	public void saveDirectorys(List<DirectoryVO> directoryVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (DirectoryVO directoryVO : directoryVOList) {
			if(directoryVO.contactId == 0){
				try {
					directoryVO.contactId = getMaxId(Provider.URI_DIRECTORY);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Before the insert, the number is normalized in place: every occurrence of the
			// literal "+86" is removed, then every non-digit character. Example: "+86 138-0013
			// 8000" becomes " 138-0013 8000" and then "13800138000". num must not be null here;
			// lists from parseDirectoryJsonArr satisfy this because optString never returns null.
			directoryVO.num = directoryVO.num.replace("+86", "");
			directoryVO.num = directoryVO.num.replaceAll("\\D", "");
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_DIRECTORY)
					.withValues(DirectoryVO.createContentValue(directoryVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same zero-id fill and single batch as saveTeams, keyed on timerTaskId.
	 */
	public void saveTimerTasks(List<TimerTaskVO> timerTaskVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (TimerTaskVO timerTaskVO : timerTaskVOList) {
			if(timerTaskVO.timerTaskId == 0){
				try {
					timerTaskVO.timerTaskId = getMaxId(Provider.URI_TIMER_TASK);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_TIMER_TASK)
					.withValues(TimerTaskVO.createContentValue(timerTaskVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same zero-id fill and single batch as saveTeams, keyed on goalId.
	 */
	public void saveGoals(List<GoalVO> goalVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (GoalVO goalVO : goalVOList) {
			if(goalVO.goalId == 0){
				try {
					goalVO.goalId = getMaxId(Provider.URI_GOAL);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_GOAL)
					.withValues(GoalVO.createContentValue(goalVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same flow for performances, filling performanceId; money is not checked here, so a
	 * NaN from parsing reaches createContentValue.
	 */
	public void savePerformances(List<PerformanceVO> performanceVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (PerformanceVO performanceVO : performanceVOList) {
			if(performanceVO.performanceId == 0){
				try {
					performanceVO.performanceId = getMaxId(Provider.URI_PERFORMANCE);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_PERFORMANCE)
					.withValues(PerformanceVO.createContentValue(performanceVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same zero-id fill and single batch as saveTeams, keyed on tagId.
	 */
	public void saveTags(List<TagVO> tagVOList) throws SQLException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (TagVO tagVO : tagVOList) {
			if(tagVO.tagId == 0){
				try {
					tagVO.tagId = getMaxId(Provider.URI_TAG);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ops.add(ContentProviderOperation
					.newInsert(Provider.URI_TAG)
					.withValues(TagVO.createContentValue(tagVO)).build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

}
