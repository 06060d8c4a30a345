/*
 * Reads and writes goal rows in TAB_GOAL through an ORMLite DAO, filtering on end time
 * (COL_END_TIME) and status (COL_STATUS). findExpireDoingGoals finds goals in a given status whose
 * end time has passed, and update writes a changed goal back by its id. Most list queries sort by
 * end time ascending, so the nearest deadline comes first; findExpireDoingGoals and getExpireGoals
 * set no ordering. save uses getMaxId to fill a zero goalId before inserting.
 */
package com.nordenia.superseller.dao;

import com.nordenia.superseller.vo.GoalVO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class GoalDao {
	/**
	 * ORMLite DAO supplied by the caller; every method here delegates to it.
	 */
	private Dao<GoalVO, Long> dao;
	
	public GoalDao(Dao<GoalVO, Long> dao) {
		this.dao = dao;
	}

	/**
	 * 增加一条目标记录
	 * @param goal
	 * @throws SQLException
	 */
	public void save(GoalVO goal) throws SQLException {
		//获得最大的id
		if(goal.goalId==0) {
			// A zero id means no key yet. It becomes the largest stored id plus one, e.g. 1 on an
			// empty table.
			goal.goalId = getMaxId();
		}
		dao.create(goal);
	}
	
	/**
	 * 删除目标记录
	 * @param goalId
	 * @throws SQLException
	 */
	public void delById(long goalId) throws SQLException {
		dao.deleteById(goalId);
	}
	
	/**
	 * 得到截止时间在给定时间之前的处于给定状态的目标列表
	 * @param currentTime
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public List<GoalVO> findExpireDoingGoals(long currentTime, int status) throws SQLException{
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		// lt is strict, so a goal ending exactly at currentTime is not included. Both conditions
		// must hold.
		queryBuilder.where().lt("COL_END_TIME", currentTime)
		.and().eq("COL_STATUS", status);
		List<GoalVO> list  = dao.query(queryBuilder.prepare());
		return list;
	}
	
	/**
	 * 更新目标记录信息
	 */
	public void update(GoalVO vo) throws SQLException {
		dao.update(vo);
	}
	
	/**
	 * 得到在某状态下的所有目标列表（进行中or完成or失败）
	 * 并按结束时间小的在前排列
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public List<GoalVO> getAllGoalsByStatus(int status) throws SQLException {
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("COL_END_TIME", true);
		queryBuilder.where().eq("COL_STATUS", status);
		// query() runs the built statement directly. The ordering set before where() still
		// applies.
		List<GoalVO> list  = queryBuilder.query();
		return list;
	}
	
	/**
	 * 得到不在某状态下的目标列表（进行中or完成or失败）
	 * 并按结束时间小的在前排列
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public List<GoalVO> getAllGoalsByNotStatus(int status) throws SQLException {
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("COL_END_TIME", true);
		// ne keeps every goal whose status differs from the argument, so all other statuses come
		// back together in one list.
		queryBuilder.where().ne("COL_STATUS", status);
		List<GoalVO> list  = queryBuilder.query();
		return list;
	}
	
	/**
	 * 得到在某一时刻进行中的目标列表
	 * @param todayTime
	 * @return
	 * @throws SQLException
	 */
	public List<GoalVO> getDoingGoals(long todayTime) throws SQLException{
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("COL_END_TIME", true);
		// Only the end time is checked. Any goal ending after todayTime is returned whatever its
		// status, and one ending exactly at todayTime is left out.
		queryBuilder.where().gt("COL_END_TIME", todayTime);
		List<GoalVO> list  = queryBuilder.query();
		return list;
	}
	/**
	 * 截止时间在某时刻之前的目标列表
	 * @param timeInMillis
	 * @return
	 * @throws SQLException
	 */
	public List<GoalVO> getExpireGoals(long timeInMillis) throws SQLException {
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		// Same strict cut-off as findExpireDoingGoals, but with no status filter and no ordering.
		queryBuilder.where().lt("COL_END_TIME", timeInMillis);
		List<GoalVO> list  = dao.query(queryBuilder.prepare());
		return list;
	}
	
	/**
	 * Every goal in the table, sorted by end time ascending, so the earliest deadline comes first.
	 */
	public List<GoalVO> getAllGoals() throws SQLException {
		QueryBuilder<GoalVO, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.orderBy("COL_END_TIME", true);
		List<GoalVO> list  = queryBuilder.query();
		return list;
	}
	
	/**
	 * 返回目前goal表中的最大ID加1
	 * @return
	 * @throws SQLException
	 */
	public long getMaxId() throws SQLException {
		//获得当前最大的主键
		StringBuffer sqlBuilder = new StringBuffer();
		sqlBuilder.append(" select max(").append("COL_ID").append(") ");
		sqlBuilder.append("from ").append("TAB_GOAL");
		long currentId = 0;
		GenericRawResults<Long> idResult = dao.queryRaw(sqlBuilder
				.toString(), new RawRowMapper<Long>() {
			@Override
			public Long mapRow(String[] columnNames, String[] resultColumns)
					throws SQLException {
				long id = 0;
				// An empty table yields null here, which maps to 0, so getMaxId returns 1.
				if(resultColumns[0]!=null) {
					id = Long.parseLong(resultColumns[0]);
				}
				return id;
			}
		});
		
		List<Long> ids = idResult.getResults();
		if (ids != null && ids.size() > 0) {
			currentId = ids.get(0);
		}
		
		return currentId + 1;
	}
	
	
}
