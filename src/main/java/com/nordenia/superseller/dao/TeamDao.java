/*
 * Manages customer-group rows in TAB_TEAM through an ORMLite DAO: create, delete, update, lookups,
 * listing ordered by COL_ORDER, and a check for name clashes. save takes its key from getMaxId
 * when teamId is 0. getMaxOrderOfNotSys reads the largest COL_ORDER among rows whose COL_IS_SYS is
 * 0, using a raw query and a row mapper just as getMaxId does.
 */
package com.nordenia.superseller.dao;

import com.nordenia.superseller.vo.TeamVO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TeamDao {
	/**
	 * ORMLite DAO supplied by the caller; all methods delegate to it.
	 */
	private Dao<TeamVO, Long> dao;

	public TeamDao(Dao<TeamVO, Long> dao) {
		this.dao = dao;
	}
	/**
	 * 根据名字查询是否存在相同名称的组
	 * @param team
	 * @return
	 * @throws SQLException
	 */
	public List<TeamVO> hasSameTeamName(TeamVO team) throws SQLException
	{
		QueryBuilder<TeamVO, Long> queryBuilder = dao.queryBuilder();
		// Excluding the team's own id lets an edited team keep its name without matching itself.
		// For a new team with id 0, every row with that name is returned, because keys from
		// getMaxId start at 1. An empty list means the name is free.
		queryBuilder.where().eq("COL_NAME", team.name)
		.and().ne("COL_ID", team.teamId);
		List<TeamVO> result = dao.query(queryBuilder.prepare());
		return result;
	}
	
	/**
	 * 添加一个新的team
	 * @param team
	 * @throws SQLException
	 */
	public void save(TeamVO team) throws SQLException {
		//获得最大的id
		if(team.teamId==0) {
			// Zero means no key yet. The key becomes the largest stored id plus one, and it is set
			// before create.
			team.teamId = getMaxId();
		}
		dao.create(team);
	}
	
	/**
	 * 依据主键删除
	 * @param teamId
	 * @throws SQLException
	 */
	public void delById(long teamId) throws SQLException {
		dao.deleteById(teamId);
	}
	
	/**
	 * 依据现有team修改team记录
	 * @param team
	 * @throws SQLException
	 */
	public void update(TeamVO team) throws SQLException {
		dao.update(team);
	}
	
	/**
	 * 依据给定的teamId查找team记录
	 * @param teamId
	 * @throws SQLException
	 * @return 
	 */
	public TeamVO findTeamById(long teamId) throws SQLException {
		 // queryForId gives null when no team has that id.
		 TeamVO vo = dao.queryForId(teamId);
		return vo;
	}
	
	/**
	 * 获取满足条件的team记录列表（condition非null属性自动为搜索条件）
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	public List<TeamVO> findTeamsByCondition(TeamVO condition) throws SQLException {
		List<TeamVO> list = dao.queryForMatchingArgs(condition);		
		return list;
	}
	
	/**
	 * 返回team表的所有记录
	 * @return
	 * @throws SQLException
	 */
	public List<TeamVO> getAllTeam() throws SQLException {
		List<TeamVO> list = dao.queryForAll();
		return list;
	}
	
	/**
	 * 按order进行升序或者降序排列所有的客户组信息
	 * @param asce
	 * @return
	 * @throws SQLException
	 */
	public List<TeamVO> getAllTeam(boolean asce) throws SQLException {
		QueryBuilder<TeamVO, Long> queryBuilder = dao.queryBuilder();
		// true sorts ascending by COL_ORDER, false sorts descending.
		queryBuilder.orderBy("COL_ORDER", asce);
		List<TeamVO> list = queryBuilder.query();
		return list;
	}
	
	/**
	 * 返回team表的总记录数
	 * @return
	 * @throws SQLException
	 */
	public int getCount() throws SQLException {
		// countOf returns a long, which is narrowed to int here.
		return (int)dao.countOf();
	}
	
	/**
	 * 返回team表中的最大ID加1
	 * @return
	 * @throws SQLException
	 */
	public long getMaxId() throws SQLException {
		//获得当前最大的主键
		StringBuffer sqlBuilder = new StringBuffer();
		sqlBuilder.append(" select max(").append("COL_ID").append(") ");
		sqlBuilder.append("from ").append("TAB_TEAM");
		long currentId = 0;
		GenericRawResults<Long> idResult = dao.queryRaw(sqlBuilder
				.toString(), new RawRowMapper<Long>() {
			@Override
			public Long mapRow(String[] columnNames, String[] resultColumns)
					throws SQLException {
				long id = 0;
				// On an empty table the max is null and becomes 0 here, which gives a first key of
				// 1.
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
	
	/**
	 * 得到非系统组的客户组中最大的order，若查询无结果则默认为1，若最大值为空则为0。
	 * @return
	 * @throws SQLException
	 */
	public int getMaxOrderOfNotSys() throws SQLException{
		// This stays 1 only when the query returns no row at all. An aggregate max normally
		// returns one row, so when no row qualifies the usual result is the 0 from the mapper.
		int maxOrderOfNotSYS = 1;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(" select max(").append("COL_ORDER").append(") ");
		sqlBuilder.append("from ").append("TAB_TEAM").append(" where ");
		// Only rows with COL_IS_SYS equal to 0 count. The 0 is written straight into the SQL text.
		sqlBuilder.append("COL_IS_SYS").append("=").append(0);
		GenericRawResults<Integer> result  = dao.queryRaw(sqlBuilder.toString(),
				new RawRowMapper<Integer>(){

					@Override
					public Integer mapRow(String[] columnNames,
							String[] resultColumns) throws SQLException {
						// A null max, as when there is no non-system group, maps to 0.
						return resultColumns[0] != null ? Integer.parseInt(resultColumns[0]) : 0;
					}
			
		});
		
		List<Integer> orders = result.getResults();
		if(orders != null && orders.size()>0){
			maxOrderOfNotSYS = orders.get(0);
		}
		
		return maxOrderOfNotSYS;
	}
}
