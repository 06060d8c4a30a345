/*
 * Stores scheduled tasks in TAB_TIMER_TASK through an ORMLite DAO. The queries filter on customer
 * id, log id, task type, remind type and a calendar slot kept in separate year, month, date, hour
 * and minute columns; each match is exact equality, not a timestamp range. The day-level queries
 * (findCare, findCareCount and the three-argument count) ignore hour and minute, while the
 * log-reminder queries match down to the minute. save fills a zero timerTaskId from getMaxId
 * before inserting. delByCustomer and delByLog each remove every task linked to one customer or
 * one log.
 */
package com.nordenia.superseller.dao;

import com.nordenia.superseller.vo.TimerTaskVO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TimerTaskDao {
	/**
	 * ORMLite DAO supplied by the caller; every method here delegates to it.
	 */
	private Dao<TimerTaskVO, Long> dao;

	public TimerTaskDao(Dao<TimerTaskVO, Long> dao) {
		this.dao = dao;
	}

	/**
	 * 添加一个新的timerTask
	 * @param timerTask
	 * @throws SQLException
	 */
	public void save(TimerTaskVO timerTask) throws SQLException {
		//获得最大的id
		if(timerTask.timerTaskId==0) {
			// Zero means no key yet. The key is the largest stored id plus one, computed right
			// before create.
			timerTask.timerTaskId = getMaxId();
		}
		dao.create(timerTask);
	}
	
	/**
	 * 依据主键删除
	 * @param teamId
	 * @throws SQLException
	 */
	public void delById(long teamId) throws SQLException {
		// Deletes the row whose primary key equals the argument; when no row has that key, nothing
		// is deleted.
		dao.deleteById(teamId);
	}
	
	/**
	 * 根据customerId删除对应的TimerTask
	 * @param customerId
	 * @throws SQLException
	 */
	public void delByCustomer(long customerId) throws SQLException {
		DeleteBuilder<TimerTaskVO, Long> delBuilder = dao.deleteBuilder();
		// All of the customer's tasks are removed in one statement. When no task matches, this is
		// not an error.
		delBuilder.where().eq("COL_CUSTOMER_ID", customerId);
		dao.delete(delBuilder.prepare());
	}
	
	/**
	 * Removes every task whose COL_LOG_ID equals logId, in a single prepared delete.
	 */
	public void delByLog(long logId) throws SQLException {
		DeleteBuilder<TimerTaskVO, Long> delBuilder = dao.deleteBuilder();
		delBuilder.where().eq("COL_LOG_ID", logId);
		dao.delete(delBuilder.prepare());
	}
	
	
	/**
	 * 删除给定的TimerTask
	 * @param condition
	 * @throws SQLException
	 */
	public void delByCondition(TimerTaskVO condition) throws SQLException {
		// ORMLite picks the row by the primary key of condition. Its other fields are not used as
		// filters.
		dao.delete(condition);
	}

	/**
	 * 依据现有timerTask特征值修改teamTask所有字段（null则更新为null）
	 * @param timerTask
	 * @throws SQLException
	 */
	public void update(TimerTaskVO timerTask) throws SQLException {
		dao.update(timerTask);
	}
	
	/**
	 * 依据给定的timerTaskId查找timerTask记录
	 * @param timerTaskId
	 * @throws SQLException
	 * @return
	 */
	public TimerTaskVO findTimerTaskById(long timerTaskId) throws SQLException {
		return dao.queryForId(timerTaskId);
	}
	/**
	 * 根据customerId获得相关任务数量
	 * 
	 * @param customerId
	 * @return
	 * @throws SQLException 
	 */
	public long getCountTimerTask(long customerId) throws SQLException{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Counts all of the customer's tasks, whatever their type or date.
		queryBuilder.setCountOf(true).where()
			.eq("COL_CUSTOMER_ID", customerId);
		
		long count = dao.countOf(queryBuilder.prepare());
		
		return count;
	}
	
	/**
	 * 根据customerId和（关怀）获得相关任务数量
	 * @param customerId
	 * @return
	 * @throws SQLException
	 */
	public long getCountCare(long customerId) throws SQLException{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true).where()
			.eq("COL_CUSTOMER_ID", customerId)
			.and()
			.eq("COL_TASK_TYPE", 2);
			
			long count = dao.countOf(queryBuilder.prepare());
			
			return count;
			
	}
	/**
	 * 获取满足条件的timerTask记录列表（timerTask非null属性自动为搜索条件）
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	public List<TimerTaskVO> findTimerTaskByCondition(TimerTaskVO condition) throws SQLException {
		 // Fields at default values, 0 ints included, are skipped. A condition holding only
		 // customerId therefore returns all of that customer's tasks.
		 return dao.queryForMatchingArgs(condition);	
	}
	
	
	/**
	 * 获得某一具体时间点的任务的总数（关怀）
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @return
	 * @throws SQLException 
	 */
	public long getTimerTaskCountAtDate(int year, int month, int date) throws SQLException{
 
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Matches a whole day: hour and minute are not compared, so every type 2 task on that
		// year, month and date is counted.
		queryBuilder.setCountOf(true).where()
		.eq("COL_YEAR", year)
		.and()
		.eq("COL_MONTH", month)
		.and()
		.eq("COL_DATE", date)
		.and()
		.eq("COL_TASK_TYPE", 2);
		
		long count = dao.countOf(queryBuilder.prepare());
		
		return count;
	}
	
	/**
	 * 获得某一具体时间点的任务的总数（日志提醒）
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param minute
	 * @return
	 * @throws SQLException 
	 */
	public long getTimerTaskCountAtDate(int year, int month, int date, 
			int hour, int minute) throws SQLException{
 
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Type 1 tasks are matched to the exact minute. E.g. two tasks at hour 9, minute 30 and
		// one at minute 31 on the same day give 2 for (9, 30).
		queryBuilder.setCountOf(true).where()
		.eq("COL_YEAR", year)
		.and()
		.eq("COL_MONTH", month)
		.and()
		.eq("COL_DATE", date)
		.and()
		.eq("COL_HOUR", hour)
		.and()
		.eq("COL_MINUTE", minute)
		.and()
		.eq("COL_TASK_TYPE", 1);
		
		long count = dao.countOf(queryBuilder.prepare());
		
		return count;
	}
	
	
	
	/** 
	 * 获得所有计划任务
	 */
	public List<TimerTaskVO> getAllTimerTask() throws SQLException{
	    List<TimerTaskVO> list = dao.queryForAll();

		return list;
	}
	
	/**
	 * Returns the largest stored COL_ID plus one, or 1 on an empty table, because max over no rows
	 * is null and maps to 0.
	 */
	public long getMaxId() throws SQLException{
		StringBuffer sqlBuilder = new StringBuffer();
		 sqlBuilder.append(" select max(").append("COL_ID").append(") ");
		 sqlBuilder.append("from ").append("TAB_TIMER_TASK");
		 long currentId = 0;
		 GenericRawResults<Long> idResult = dao.queryRaw(sqlBuilder
				 .toString(), new RawRowMapper<Long>() {
	            @Override
	            public Long mapRow(String[] columnNames, 
	            		String[] resultColumns)throws SQLException {
	            	long id = 0;
	            	if(resultColumns[0]!=null) {
	            		id = Long.parseLong(resultColumns[0]);
	            	}
	                return id;
	            }
			 });
			
			 List<Long> ids = idResult.getResults();
			 if(ids!=null&&ids.size()>0){  
			 currentId = ids.get(0);
			 }
			
			return currentId+1;
	}
	
	
	public List<TimerTaskVO> findCare(TimerTaskVO careCondition) throws SQLException
	{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Unlike findTimerTaskByCondition, every listed field is compared even when it is 0, so
		// the condition needs real values in all five. Hour and minute are ignored.
		queryBuilder.where().eq("COL_YEAR", careCondition.year)
		.and().eq("COL_MONTH", careCondition.month)
		.and().eq("COL_DATE", careCondition.date)
		.and().eq("COL_TASK_TYPE", careCondition.timerTaskType)
		.and().eq("COL_RMIND_TYPE", careCondition.remindType);
		List<TimerTaskVO> result = dao.query(queryBuilder.prepare());
		return result;
	}
	
	public List<TimerTaskVO> findLogRemind(TimerTaskVO logCondition) throws SQLException
	{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Same as findCare plus hour and minute, so only tasks in that exact minute match.
		queryBuilder.where().eq("COL_YEAR", logCondition.year)
		.and().eq("COL_MONTH", logCondition.month)
		.and().eq("COL_DATE", logCondition.date)
		.and().eq("COL_HOUR", logCondition.hour)
		.and().eq("COL_MINUTE", logCondition.minute)
		.and().eq("COL_TASK_TYPE", logCondition.timerTaskType)
		.and().eq("COL_RMIND_TYPE", logCondition.remindType);
		List<TimerTaskVO> result = dao.query(queryBuilder.prepare());
		return result;
	}
	
	public long findCareCount(TimerTaskVO careCondition) throws SQLException
	{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Same filter as findCare, but it returns only the number of matching rows.
		queryBuilder.setCountOf(true).where().eq("COL_YEAR", careCondition.year)
		.and().eq("COL_MONTH", careCondition.month)
		.and().eq("COL_DATE", careCondition.date)
		.and().eq("COL_TASK_TYPE", careCondition.timerTaskType)
		.and().eq("COL_RMIND_TYPE", careCondition.remindType);
		long count = dao.countOf(queryBuilder.prepare());
		return count;
	}
	
	public long findLogRemindCount(TimerTaskVO logCondition) throws SQLException
	{
		QueryBuilder<TimerTaskVO, Long> queryBuilder = dao.queryBuilder();
		// Same filter as findLogRemind, counted in the database instead of loaded.
		queryBuilder.setCountOf(true).where().eq("COL_YEAR", logCondition.year)
		.and().eq("COL_MONTH", logCondition.month)
		.and().eq("COL_DATE", logCondition.date)
		.and().eq("COL_HOUR", logCondition.hour)
		.and().eq("COL_MINUTE", logCondition.minute)
		.and().eq("COL_TASK_TYPE", logCondition.timerTaskType)
		.and().eq("COL_RMIND_TYPE", logCondition.remindType);
		long count = dao.countOf(queryBuilder.prepare());
		return count;
	}
}
