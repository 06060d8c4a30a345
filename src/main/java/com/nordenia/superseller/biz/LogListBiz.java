/*
 * Runs the database-side work behind a customer's log screen, reading and writing the directory,
 * team, log, timer-task, performance and customer tables through the app's content provider. Each
 * customer row carries last-log fields (id, type, content, time) that summarise its newest log.
 * changeCustomerTeam, delLog and checkSms each insert or remove logs and then rewrite those
 * fields. changeCustomerTeam and delCustomer also keep each team's memberCount in step with the
 * customers assigned to it. Callers pass value objects whose fields these methods change and write
 * back, so the caller's objects end up holding the stored state.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.LogTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class LogListBiz  extends PersistentBiz{

	public LogListBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * Any exception from the query or the conversion is logged and swallowed, so an empty list
	 * comes back instead of an error, and the declared SQLException never leaves this body.
	 */
	public List<DirectoryVO> findDirectorysByCustomer(long currentCustomerId) throws SQLException {
		List<DirectoryVO> result = new ArrayList<DirectoryVO>();
		try {
			Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY,null, 
					"COL_CUSTOMER_ID=?", new String[] { currentCustomerId + "" }, null);
			
			result.addAll(DirectoryVO.fromCursor(cursor));
		} catch (Exception e) {
			NLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Returns the first matching row, or null when no row matches or fromCursor gives null.
	 */
	public TeamVO findTeamById(long teamId) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM,null, 
				"COL_ID=?", new String[] { teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		return list != null&&list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Rows come back sorted by COL_ORDER.
	 */
	public List<TeamVO> getAllTeam(boolean asc) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_TEAM,
				null, null, null, "COL_ORDER");
		
		return TeamVO.fromCursor(cursor);
	}

	/**
	 * Steps run in this order: decrement the old team, increment the new one, work out the
	 * order-change flag, insert a type 4 log and rewrite the customer row. The caller's team and
	 * customer objects are both changed in place. No batch is used, so a failure partway leaves
	 * the earlier updates stored.
	 */
	public void changeCustomerTeam(CustomerVO customer, TeamVO team) throws SQLException {
		// 修改换前的团队，修改换后的团队，修改新建log和customer
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(Constants.Provider.URI_TEAM,null, 
				"COL_ID=?", new String[] { customer.teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		TeamVO t1 = list != null&&list.size() > 0 ? list.get(0) : null;
		// The old team is looked up from the customer's stored teamId before that id is replaced.
		// When no row matches, no count is decremented.
		if (t1 != null) {
			t1.memberCount -= 1;
			resolver.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(t1), "COL_ID=?", new String[] { t1.teamId + "" });
		}
		
		TeamVO t2 = team;
		// The count is raised on the caller's TeamVO, and the stored row is then updated from that
		// object.
		t2.memberCount += 1;
		resolver.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(t2), "COL_ID=?", new String[] { t2.teamId + "" });
		
		
		// Flag is 1 with no previous team, otherwise the sign of old order minus new order,
		// negated. For example, old order 3 and new order 1 give -1, old 1 and new 3 give 1, and
		// equal orders give 0.
		if (t1 == null) {
			customer.orderChangedStatus = 1;
		} else {
			if (t1.order > t2.order) {
				customer.orderChangedStatus = -1;
			} else if(t1.order < t2.order) {
				customer.orderChangedStatus = 1;
			} else {
				customer.orderChangedStatus = 0;
			}
		}
		
		customer.changeMillTime = System.currentTimeMillis();
		
		// After this, t1 is the new team, so the log's typeDesc below is the new team's name.
		t1 = t2;
		
		GregorianCalendar currentCalendr = new GregorianCalendar();
		long currentTimeMills = currentCalendr.getTimeInMillis();
		LogVO log = new LogVO();
		log.logId = getMaxId(Constants.Provider.URI_LOG);
		log.content = "";
		log.customerId = customer.customerId;
		log.dateTime = currentTimeMills;
		log.simpleLogDate = Global.formatDate(currentCalendr.getTime());
		// Type code 4 is the code getLogs checks before it looks up a performance amount for a
		// log.
		log.typeCode = 4;
		log.typeDesc = t1.name;
		resolver.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
		
		// The customer's last-log fields are copied from the log just inserted, so the row
		// summarises that log.
		customer.teamId = team.teamId;
		customer.lastLogId = log.logId;
		customer.lastLogType = log.typeDesc;
		customer.lastLogContent = log.content;
		customer.changeMillTime = currentTimeMills;
		customer.lastLogTime = log.dateTime;
		resolver.update(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer), 
				"COL_ID=?", new String[]{ customer.customerId + "" });
	}

	/**
	 * Builds one batch that deletes the customer row, the timer tasks linked to each of its logs,
	 * its logs, its directory numbers and any timer tasks linked by customer id. The logs are read
	 * before the batch runs because their ids are needed for the per-log timer-task deletes. After
	 * the batch deletes them, they can't be read.
	 */
	public void delCustomer(CustomerVO currentCustomer) throws SQLException {
		
		ContentResolver resolver = ctx.getContentResolver();
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		// 被删除的客户
		operations.add(
				ContentProviderOperation.newDelete(Constants.Provider.URI_CUSTOMER)
				.withSelection("COL_ID=?", new String[]{ "" + currentCustomer.customerId })
				.build());

		Cursor cursor = resolver.query(Constants.Provider.URI_LOG,null, 
				"COL_CUSTOMER_ID=?", new String[] { currentCustomer.customerId + "" }, null);
		List<LogVO> list = LogVO.fromCursor(cursor);

		// 建立过的所有log和定时任务
		if(list !=null) {
			for (LogVO log : list) {
				operations.add(
						ContentProviderOperation.newDelete(Constants.Provider.URI_TIMER_TASK)
						.withSelection("COL_LOG_ID=?", new String[]{ log.logId + "" })
						.build());
			}
		}
		operations.add(
				ContentProviderOperation.newDelete(Constants.Provider.URI_LOG)
				.withSelection("COL_CUSTOMER_ID=?", new String[]{ currentCustomer.customerId + "" })
				.build());
		
		// 该客户关联的号码
		operations.add(
				ContentProviderOperation.newDelete(Constants.Provider.URI_DIRECTORY)
				.withSelection("COL_CUSTOMER_ID=?", new String[]{ currentCustomer.customerId + "" })
				.build());
		
		// 该客户的所有定时任务
		operations.add(
				ContentProviderOperation.newDelete(Constants.Provider.URI_TIMER_TASK)
				.withSelection("COL_CUSTOMER_ID=?", new String[]{ currentCustomer.customerId + "" })
				.build());
		
		// The team count is lowered only after the batch applies. If the batch throws
		// RemoteException or OperationApplicationException, the stack trace is printed and the
		// team row is left unchanged.
		try {
			resolver.applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", operations);
			
			cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM,null, 
					"COL_ID=?", new String[] { currentCustomer.teamId + "" }, null);
			List<TeamVO> teamList = TeamVO.fromCursor(cursor);
			TeamVO t = null;
			if (teamList != null && teamList.size() > 0) {
				t = teamList.get(0);
				t.memberCount -= 1;
				resolver.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(t), "COL_ID=?", new String[] { t.teamId + "" });			
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null log does nothing. The delete runs before the query, so the removed log can't be
	 * chosen as the customer's newest one.
	 */
	public void delLog(LogVO log) throws SQLException {
		if (log != null) {
			ContentResolver resolver = ctx.getContentResolver();

			resolver.delete(
					Constants.Provider.URI_LOG, 
					"COL_ID=?", new String[]{ log.logId + "" });
			
			Cursor cursor = resolver.query(Constants.Provider.URI_LOG, null, 
					 "COL_CUSTOMER_ID=?", new String[]{"" + log.customerId},  "COL_MILL_TIME desc");
			
			List<LogVO> logList = LogVO.fromCursor(cursor);
			CustomerVO customerVO = null;
			cursor = resolver.query(Constants.Provider.URI_CUSTOMER, null, 
					 "COL_ID=?", new String[]{"" + log.customerId}, null);
			List<CustomerVO> customers = CustomerVO.fromCursor(cursor);
			if (customers != null && customers.size() > 0) {
				customerVO = customers.get(0);
			}
			
			// Logs are sorted by COL_MILL_TIME descending, so index 0 is the newest remaining log.
			// For example, if logs at times 300 and 100 remain after 500 is deleted, the
			// customer's last log becomes the one at 300.
			if (logList.size() > 0) {
				LogVO v = logList.get(0);
				customerVO.lastLogId = v.logId;
				customerVO.lastLogType = v.typeDesc;
				customerVO.lastLogContent = v.content;
				customerVO.lastLogTime = v.dateTime;
				customerVO.changeMillTime = v.dateTime;
			} else {
				// No log is left, so nothing describes the last contact any more.
				customerVO.lastLogId = 0;
				customerVO.lastLogType = null;
				customerVO.lastLogContent = null;
				customerVO.lastLogTime = 0;
				customerVO.changeMillTime = System.currentTimeMillis();
			}
			
			resolver.update(Constants.Provider.URI_CUSTOMER,
					CustomerVO.createContentValue(customerVO), 
					"COL_ID=?", new String[]{ customerVO.customerId + "" });
		}
	}

	/**
	 * When no row matches, a CustomerTO is still built, and null is passed to its constructor.
	 */
	public CustomerTO findCustomerById(long customerId) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_CUSTOMER,null, 
				"COL_ID=?", new String[] { customerId + "" }, null);
				List<CustomerVO> list = CustomerVO.fromCursor(cursor);
				CustomerVO customerVO = list!=null&&list.size()>0?list.get(0):null;
				CustomerTO customer = new CustomerTO(customerVO);
		return customer;
	}

	/**
	 * Returns the customer's logs, newest first, whose content contains key as a LIKE substring. A
	 * % or _ inside key acts as a wildcard, and a null key becomes the pattern %null%. Each
	 * result's money is the first performance amount for a type 4 log. It is -1 for a log of any
	 * other type or for one with no performance row.
	 */
	public ArrayList<LogTO> getLogs(CustomerVO customer, String key) throws SQLException {
		ArrayList<LogTO> result = new ArrayList<LogTO>();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor logCursor = resolver.query(Constants.Provider.URI_LOG,null, 
				"COL_CUSTOMER_ID=? and COL_CONTENT like ?", 
				new String[] { customer.customerId + "", "%" + key + "%" }, "COL_MILL_TIME desc");			
		List<LogVO> logs = LogVO.fromCursor(logCursor);
		for (LogVO vo : logs) {
			
			LogTO to = new LogTO(vo);
			if(to.typeCode == 4){
				PerformanceVO condition = new PerformanceVO();
				condition.logId = to.logId;
				Cursor performancesCursor = resolver.query(
						Constants.Provider.URI_PERFORMANCE,
						null, 
						"COL_LOG_ID=?", 
						new String[] { to.logId + "" }, 
						null);		
				List<PerformanceVO> performances = PerformanceVO.fromCursor(performancesCursor);

				if (performances != null) {
					if(performances.size()>0){
						to.money = performances.get(0).money;
					}else{
						to.money = -1;
					}
				} else {
					to.money = -1;
				}

			}else{
				to.money = -1;
			}
			result.add(to);
		}
		return result;
	}

	/**
	 * Only COL_ID is fetched because only the row count matters. The count covers the customer's
	 * tasks whose COL_TASK_TYPE is 2.
	 */
	public boolean hasTimerTask(CustomerVO currentCustomer) throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TIMER_TASK,  new String[]{"COL_ID"},
				"COL_CUSTOMER_ID=? and COL_TASK_TYPE=?", 
				new String[] { currentCustomer.customerId + "", "2" }, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Copies the customer's text messages dated after lastCheckSmsTime into the log table and
	 * returns true if at least one was copied. A missing customer row returns false with nothing
	 * written.
	 */
	public boolean checkSms(long currentCustomerId) throws SQLException {
		boolean result = false;
		ContentResolver resolver = ctx.getContentResolver();
		
		Cursor customerCursor = resolver.query(Constants.Provider.URI_CUSTOMER,
				null,  "COL_ID=?", 
				new String[] { currentCustomerId + "" }, null);
		List<CustomerVO> customers = CustomerVO.fromCursor(customerCursor);
		if (customers != null && customers.size() > 0) {
			CustomerVO vo = customers.get(0);
			long lastCheckTime = vo.lastCheckSmsTime;
			
			ctx.getString(R.string.sms);
			//查询该客户所有电话号码
			Cursor directoryCursor = resolver.query(Constants.Provider.URI_DIRECTORY,  null,
					"COL_CUSTOMER_ID=?", 
					new String[] { currentCustomerId + "" }, null);
			Cursor c = null;
			List<DirectoryVO> contacts = DirectoryVO.fromCursor(directoryCursor);
			if (contacts != null) {
				GregorianCalendar logCalendar = new GregorianCalendar();
				for (DirectoryVO directory : contacts) {
					//每个号码检查历史短信
					Uri smsUri = Uri.parse("content://sms");
					// Each stored number is compared with the message address after "+86", dashes
					// and spaces are removed, so "+86 123-4567" matches a stored "1234567". The
					// date test is strict, so a message dated exactly at the last check time is
					// skipped.
					c = resolver.query(
								smsUri, 
								new String[]{"body", "date", "type"}, 
								"replace(replace(replace(address, '+86', ''), '-', ''), ' ', '') =? and date >?", 
								new String[]{directory.num,String.valueOf(lastCheckTime)}, null);

						if (c != null) {
							while (c.moveToNext()) {
								//存入
								LogVO log = new LogVO();
								log.logId = getMaxId(Constants.Provider.URI_LOG);
								log.content = c.getString(c.getColumnIndex("body"));
								log.customerId = currentCustomerId;

								// Index 2 is "type" because of the projection order above. A type
								// of 1 becomes a received log (31) and any other value a sent log
								// (32).
								int type = c.getInt(2);
								if (type == 1) {
									log.typeCode = 31;
									log.typeDesc = ctx.getString(R.string.sms_receive);
								} else {
									log.typeCode = 32;
									log.typeDesc = ctx.getString(R.string.sms_send);
								}
								log.dateTime = c.getLong(c.getColumnIndex("date"));
								logCalendar.setTimeInMillis(log.dateTime);
								log.simpleLogDate = Global.getDateFormater().format(logCalendar.getTime());

								resolver.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
								
								// The running newest-message summary is replaced below whenever
								// the log table returns a newest row. That row also covers logs
								// that are newer than any imported message.
								if (log.dateTime > vo.lastLogTime) {
									vo.lastLogType = log.typeDesc;
									vo.lastLogContent = log.content;
									vo.lastLogTime = log.dateTime;
								}
								result = true;
							}
						}
					
					if (c != null) {
						c.close();
					}
				}
			}
			
			// Appending "limit 0, 1" to the sort order limits the result to the single newest log.
			Cursor logCursor = resolver.query(Constants.Provider.URI_LOG,
					null,  "COL_CUSTOMER_ID=?", new String[]{ "" + vo.customerId }, 
					"COL_MILL_TIME desc limit 0, 1");
			if (logCursor != null) {
				List<LogVO> list = LogVO.fromCursor(logCursor);
				if (list != null&&list.size() > 0) {
					LogVO logVo = list.get(0);
					vo.lastLogType = logVo.typeDesc;
					vo.lastLogContent = logVo.content;
					vo.lastLogTime = logVo.dateTime;
				}
			}
			
			// Stamping the check time is what makes the next call skip the messages imported here.
			vo.lastCheckSmsTime = System.currentTimeMillis();

			resolver.update(Constants.Provider.URI_CUSTOMER,
					CustomerVO.createContentValue(vo), 
					"COL_ID=?", new String[]{ vo.customerId + "" });
		}
		return result;
	}

}
