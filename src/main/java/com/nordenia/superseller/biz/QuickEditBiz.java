/*
 * Local data operations through the ContentResolver: looking up a customer or log by id, saving
 * and updating logs, and saving timer tasks. Saving or updating a log also copies its id, type,
 * content and time onto the owning customer's last-log fields, so the customer row mirrors the log
 * just written. New ids come from getMaxId, which returns one past the current table maximum.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.List;

public class QuickEditBiz extends PersistentBiz{

	public QuickEditBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 通过ID查询某条客户信息
	 * @param customerId
	 * @return
	 * @throws SQLException
	 */
	public CustomerTO findCustomerById(long customerId) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_CUSTOMER, null,
				"COL_ID=?",
				new String[] { customerId + "" }, null);
		List<CustomerVO> list = CustomerVO.fromCursor(cursor);
		// Returns the first matching row as a CustomerTO, or null when none matches.
		if (list != null && list.size() > 0) {
			CustomerTO to = new CustomerTO(list.get(0));
			return to;
		}
		return null;
	}
	
	/**
	 * 保存跟进记录
	 * @param log
	 * @throws SQLException
	 */
	public long saveLog(LogVO log)
			throws SQLException {
		long result = 0;
		
		//有可能会出现重复提交的情况；
		Cursor check = ctx.getContentResolver().query(
				Constants.Provider.URI_LOG, 
				new String[]{"COL_ID"}, 
				"COL_MILL_TIME =?", 
				new String[]{""+log.dateTime}, 
				null);
		
		ContentResolver cr = ctx.getContentResolver();
		
		// log.logId is set here whenever it was 0, on both the insert path and the duplicate path
		// below.
		if(log.logId ==0){
			log.logId=getMaxId(Constants.Provider.URI_LOG);
		}
		
		// A log counts as a duplicate when any stored log has the same COL_MILL_TIME as
		// log.dateTime; the insert and the customer update are then both skipped and the first
		// such row's id is returned, e.g. resubmitting a log timed 1000 that was stored as id 5
		// returns 5.
		if(check == null || check.getCount()==0){
			if(check !=null){
				check.close();
			}
			cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
		}else{
			// The check cursor is closed on both paths.
			try {
				check.moveToFirst();
				return check.getLong(0);
			} finally {
				check.close();
			}
		}
		
		//更新客户信息
		CustomerVO customer = null;
		// A missing customer is not an error: the log stays inserted and its id is still returned.
		Cursor cursor = ctx.getContentResolver().query(
						Constants.Provider.URI_CUSTOMER, null,
						"COL_ID=?",
						new String[] { log.customerId + "" }, null);
		List<CustomerVO> list = CustomerVO.fromCursor(cursor);
		if (list != null && list.size() > 0) {
			customer = list.get(0);
			customer.lastLogId = log.logId;
			customer.lastLogType = log.typeDesc;
			customer.lastLogContent = log.content;
			customer.lastLogTime = log.dateTime;
			cr.update(Constants.Provider.URI_CUSTOMER,
					CustomerVO.createContentValue(customer), "COL_ID=?",
					new String[] { customer.customerId + "" });
		}
		result = log.logId;
		return result;
	}
	
	/**
	 * 通过ID查詢跟进记录
	 * @param currentLogId
	 * @return
	 * @throws SQLException
	 */
	public LogVO findLogById(long currentLogId)
			throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_LOG, null,
				"COL_ID=?",
				new String[] { currentLogId + "" }, null);
		List<LogVO> list = LogVO.fromCursor(cursor);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 更新跟进记录
	 * @param log
	 * @throws SQLException
	 */
	public void updateLog(LogVO log)
			throws SQLException {
		// Rewrites the log row matching log.logId, then refreshes the customer's last-log fields
		// from this log whether or not it is the customer's newest one.
		ctx.getContentResolver().update(Constants.Provider.URI_LOG, 
				LogVO.createContentValue(log), 
				"COL_ID=?",
				new String[]{""+log.logId});
		ContentResolver cr = ctx.getContentResolver();
		//更新客户信息
		Cursor cursor = ctx.getContentResolver().query(
						Constants.Provider.URI_CUSTOMER, null,
						"COL_ID=?",
						new String[] { log.customerId + "" }, null);
		List<CustomerVO> list = CustomerVO.fromCursor(cursor);
		
		if (list != null && list.size() > 0) {
			CustomerVO customer = list.get(0);
			customer.lastLogId = log.logId;
			customer.lastLogType = log.typeDesc;
			customer.lastLogContent = log.content;
			customer.lastLogTime = log.dateTime;
			cr.update(Constants.Provider.URI_CUSTOMER, 
					CustomerVO.createContentValue(customer), 
					"COL_ID=?",
					new String[]{""+customer.customerId});
		}
	}

	/**
	 * 保存新定时任务记录
	 * @param timerTask
	 * @return
	 * @throws SQLException
	 */
	public long saveTimerTask(TimerTaskVO timerTask)
			throws SQLException {
		// A zero id means unassigned; any other id is inserted as given.
		if(timerTask.timerTaskId==0){
			timerTask.timerTaskId=getMaxId(Constants.Provider.URI_TIMER_TASK);
		}
		ctx.getContentResolver().insert(Constants.Provider.URI_TIMER_TASK,
				TimerTaskVO.createContentValue(timerTask));

		return timerTask.timerTaskId;
	}

}
