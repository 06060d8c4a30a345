package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.dao.TeamDao;
import com.nordenia.superseller.vo.TeamVO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:分组
 */
public class TeamBiz extends PersistentBiz {
    // 分组数量上限
    public final int MAX_TEAM_COUNT = 102;
    /**
     * Status codes. save returns SAVE_OVER_RANGE in place of an id when the team limit is hit, so
     * callers must check for it before using the result as a team id.
     */
    public static final int SAVE_SUCCESS = 0;	//保存成功
    public static final int SAVE_FAILURE = -1;	//保存失败
    public static final int SAVE_OVER_RANGE = -2;
	/**
	 * 分组表访问对象
	 */
	private TeamDao teamDao;

    public TeamBiz(Context ctx, OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        super(ctx, dbHelper);
		Dao<TeamVO, Long> teamVOLongDao = dbHelper.getDao(TeamVO.class);
		teamDao = new TeamDao(teamVOLongDao);
    }

	/**
	 * 保存分组
	 *
	 * @param team 分组对象
	 * @return 保存成功的分组ID
	 * @throws SQLException 抛出数据库异常
	 */
	public long save(final TeamVO team) throws SQLException {

        // The count is read outside the transaction, before any id is assigned. Over the limit
        // nothing is written and the caller gets -2 rather than a team id.
        long count = teamDao.getCount();
        if (count > MAX_TEAM_COUNT) {
            return SAVE_OVER_RANGE;
        }
        
		// Id assignment and the insert share one transaction, so an exception rolls back the
		// write.
		long teamId = TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Long>() {

					public Long call() throws Exception {
						//teamId为0时生成新的ID
						if (team.teamId == 0) {
							team.teamId = teamDao.getMaxId();
						}
						teamDao.save(team);
						return team.teamId;
					}
				});
		return teamId;
	}


	/**
	 * 批量保存分组
	 *
	 * @param teams 分组对象列表
	 * @throws SQLException 抛出数据库异常
	 */
	public void save(final List<TeamVO> teams) throws SQLException {
		// This batch path has no MAX_TEAM_COUNT check, so bulk loads are not limited. All teams
		// are written in one transaction, and any failure rolls back the whole list.
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Void>() {

					public Void call() throws Exception {
						for (TeamVO team : teams) {
							// Ids already set, such as ones parsed from JSON, are kept; only 0
							// gets a getMaxId value.
							if (team.teamId == 0) {
								team.teamId = teamDao.getMaxId();
							}
							teamDao.save(team);
						}
						return null;
					}
				});
	}

	/**
	 * 删除分组
	 *
     * @param teamId 分组ID
	 */
	public void delTeam(long teamId) throws SQLException {

            // 删除团队
            teamDao.delById(teamId);
	}

	/**
	 * 清除所有分组
	 *
	 * @throws SQLException 抛出数据库异常
	 */
	public void delAll() throws SQLException {
		TableUtils.clearTable(dbHelper.getConnectionSource(), TeamVO.class);
	}

	/**
	 * 更新分组
	 *
     * @param team 待更新的分组对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void update(final TeamVO team) throws SQLException {
        teamDao.update(team);
	}
	
	/**
	 * 保存分组排序值
	 *
     * @param changedList 待排序的分组列表
	 * @throws SQLException 抛出数据库异常
	 */
	public void updateOrder(final ArrayList<TeamVO> changedList) throws SQLException {
		// All order changes commit together, so a failure never leaves the list half reordered.
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Void>() {
			public Void call() throws Exception {
				for (TeamVO vo : changedList) {
					teamDao.update(vo);
				}
				return null;
			}
		});
	}



	/**
	 * 获取分组
	 *
     * @param order 传给分组查询的标志
	 * @return 分组列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TeamVO> getAllTeam(boolean order) throws SQLException {
		List<TeamVO> allTeams = teamDao.getAllTeam(order);
		return allTeams;
	}

	/**
	 * 获取所有分组
	 *
	 * @return 所有分组列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TeamVO> getAllTeam() throws SQLException {
		List<TeamVO> allTeams = teamDao.getAllTeam();
		return allTeams;
	}

	/**
	 * 通过ID查找对应的分组
	 *
     * @param teamId 分组ID
	 * @return 分组对象
	 * @throws SQLException 抛出数据库异常
	 */
	public TeamVO findTeamById(long teamId) throws SQLException {
		TeamVO team = teamDao.findTeamById(teamId);
		return team;
	}

	/**
	 * 通过ID查询分组的名字
	 *
     * @param teamId 分组ID
	 * @return 分组名称
	 * @throws SQLException 抛出数据库异常
	 */
	public String findTeamNameById(long teamId) throws SQLException {
	    TeamVO team = findTeamById(teamId);
	    // A missing team gives null rather than a name.
	    return team == null ? null : team.name;
	}


	/**
	 * 是否拥有同名的分组
	 *
	 * @param team 分组对象
	 * @return true:有同名的 false：没有同名的
	 * @throws SQLException 抛出数据库异常
	 */
	public boolean hasSameTeamName(TeamVO team) throws SQLException {
	    List<TeamVO> result=teamDao.hasSameTeamName(team);
	    // Any match counts. What makes a name the same is decided inside hasSameTeamName.
	    return result.size() > 0;
	}

    /**
     * 获取自定义分组的最大排序值
     * @return 自定义分组的最大排序值
     * @throws SQLException 抛出数据库异常
     */
    public int findMaxNotSYSOrder() throws SQLException {
        return teamDao.getMaxOrderOfNotSys();
    }





	/**
	 * JSON数据解析成分组对象
	 *
     * @param allTeamsArr 分组的JSONArray数据
	 * @return 分组列表
	 * @throws JSONException 抛出json解析异常
	 */
	public List<TeamVO> parseJsonArr(JSONArray allTeamsArr) throws JSONException {
		// Missing fields become 0 or "" through the opt getters. A teamId of 0 gets a fresh id
		// when saved.
		List<TeamVO> teams = new ArrayList<>();

		int size = allTeamsArr.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = allTeamsArr.getJSONObject(i);
			TeamVO team = new TeamVO();
			team.isSys = jsonObject.optInt("isSys");
			team.memberCount = jsonObject.optInt("memberCount");
			team.name = jsonObject.optString("name");
			team.order = jsonObject.optInt("order");
			team.remark = jsonObject.optString("remark");
			team.teamCode = jsonObject.optInt("teamCode");
			team.teamId = jsonObject.optLong("teamId");

			teams.add(team);
		}

		return teams;
	}
}
