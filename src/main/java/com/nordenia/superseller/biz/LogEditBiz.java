/*
 * Provider-backed lookups and writes behind editing a log entry: the log itself, its timer task,
 * its team and customer, and the performance amount linked to it. Every access goes through the
 * context's ContentResolver with a COL_ID or COL_LOG_ID selection, and each lookup turns its
 * cursor into value objects through the VO's fromCursor. Records whose id is 0 get an id from
 * getMaxId before insertion.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants.Provider;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.LogTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.List;

public class LogEditBiz extends PersistentBiz {

	public LogEditBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the first timer task whose COL_LOG_ID equals the log's id, or null when there is
	 * none.
	 */
	public TimerTaskVO findTimerTaskByLog(LogTO currentLog) throws SQLException {
		TimerTaskVO condition = new TimerTaskVO();
		condition.logId = currentLog.logId;
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TIMER_TASK,
				null, "COL_LOG_ID=?",
				new String[] { currentLog.logId + "" }, null);
		List<TimerTaskVO> list = TimerTaskVO.fromCursor(cursor);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Returns the first team matching the id, or null when there is none.
	 */
	public TeamVO findTeamById(long teamId) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_TEAM, null,
				"COL_ID=?", new String[] { teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Inserts the log and returns its id, which is assigned from getMaxId when it is 0.
	 */
	public long save(LogVO log) throws SQLException {

		if (log.logId == 0) {
			log.logId = getMaxId(Provider.URI_LOG);
		}
		ctx.getContentResolver().insert(Provider.URI_LOG,
				LogVO.createContentValue(log));
		return log.logId;
	}

	/**
	 * Keeps one performance record per log. When a record exists, only its money is changed.
	 * Otherwise a new record is created from the log's customerId, logId and dateTime, and its id
	 * is assigned through getMaxId. In both cases the log row is then rewritten from the passed
	 * LogVO.
	 */
	public void update(LogVO log, double money) throws SQLException {

		ContentResolver resolver = ctx.getContentResolver();
		// 看看有没有对应的业绩
		Cursor cursor = resolver.query(Provider.URI_PERFORMANCE, null,
				"COL_LOG_ID=?", new String[] { log.logId + "" },
				null);
		List<PerformanceVO> performances = PerformanceVO.fromCursor(cursor);
		if (performances != null && performances.size() > 0) {
			PerformanceVO performance = performances.get(0);
			performance.money = money;
			resolver.update(Provider.URI_PERFORMANCE,
					PerformanceVO.createContentValue(performance),
					"COL_ID=?",
					new String[] { performance.performanceId + "" });
		} else {
			PerformanceVO performance = new PerformanceVO();
			performance.customerId = log.customerId;
			performance.logId = log.logId;
			performance.money = money;
			performance.time = log.dateTime;
			if (performance.performanceId == 0) {
				performance.performanceId = getMaxId(Provider.URI_PERFORMANCE);
			}
			resolver.insert(Provider.URI_PERFORMANCE,
					PerformanceVO.createContentValue(performance));
		}
		resolver.update(Provider.URI_LOG, LogVO.createContentValue(log),
				"COL_ID=?", new String[] { log.logId + "" });
	}

	/**
	 * Wraps the first matching customer in a CustomerTO, or returns null when no row matches.
	 */
	public CustomerTO findCustomerById(long customerId) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Provider.URI_CUSTOMER,
				null, "COL_ID=?",
				new String[] { customerId + "" }, null);
		List<CustomerVO> list = CustomerVO.fromCursor(cursor);
		return list != null && list.size() > 0 ? new CustomerTO(list.get(0))
				: null;
	}

	public void updateCustomer(CustomerVO logCustomer) throws SQLException {
		ctx.getContentResolver().update(Provider.URI_CUSTOMER,
				CustomerVO.createContentValue(logCustomer),
				"COL_ID=?",
				new String[] { logCustomer.customerId + "" });
	}

	/**
	 * An id of 0 is the signal to insert: a new id is assigned and written back before the insert.
	 * Any other id updates the existing row. Either way the id is returned.
	 */
	public long saveOrUpdateTimerTask(TimerTaskVO timerTask) throws SQLException {
		ContentResolver resolver = ctx.getContentResolver();
		if (timerTask.timerTaskId == 0) {
			timerTask.timerTaskId = getMaxId(Provider.URI_TIMER_TASK);
			resolver.insert(Provider.URI_TIMER_TASK,
					TimerTaskVO.createContentValue(timerTask));
		} else {
			resolver.update(Provider.URI_TIMER_TASK,
					TimerTaskVO.createContentValue(timerTask),
					"COL_ID=?",
					new String[] { timerTask.timerTaskId + "" });
		}
		return timerTask.timerTaskId;
	}

	public void delTimerTask(TimerTaskVO timerTask) throws SQLException {
		ctx.getContentResolver().delete(Provider.URI_TIMER_TASK,
				"COL_ID=?",
				new String[] { timerTask.timerTaskId + "" });
	}
}
