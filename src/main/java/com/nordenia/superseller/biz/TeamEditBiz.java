/*
 * Creates and edits follow-up teams through the content provider. save caps the table size before
 * inserting, hasSameTeamName checks for an exact name clash, and findMaxNotSYSOrder finds the
 * highest order value among rows whose COL_IS_SYS is 0.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;

public class TeamEditBiz extends PersistentBiz {

    public static final int SAVE_SUCCESS = 0;
    public static final int SAVE_FAILURE = -1;
    public static final int SAVE_OVER_RANGE = -2;
    /**
     * This is checked against the row count before the insert, so the table can reach one row more
     * than this value.
     */
    public final int MAX_TEAM_COUNT = 102;

    public TeamEditBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 插入跟进类别,teamId为0时先分配新的ID .
     *
     * @return 新team的ID, 分组数量超出上限时返回SAVE_OVER_RANGE
     * @throws SQLException
     */
    public long save(TeamVO newTeam) throws SQLException {
        ContentResolver ctResolver = ctx.getContentResolver();
        int teamCount = 0;
        Cursor cursortTotal = ctResolver.query(Constants.Provider.URI_TEAM, new String[]{"count(COL_ID)"}, null, null, null);
        if (cursortTotal != null) {
            while (cursortTotal.moveToNext()) {
                teamCount = cursortTotal.getInt(0);
            }
            cursortTotal.close();
            // The test is strictly greater: with 102 existing rows the insert goes ahead, and with
            // 103 save returns SAVE_OVER_RANGE (-2). A null cursor skips the check entirely.
            if (teamCount > MAX_TEAM_COUNT) {
                return SAVE_OVER_RANGE;
            }
        }


        // A non-zero teamId from the caller is inserted as is; only 0 takes an id from getMaxId.
        if (newTeam.teamId == 0) {
            newTeam.teamId = getMaxId(Constants.Provider.URI_TEAM);
        }
        ctResolver.insert(Constants.Provider.URI_TEAM, TeamVO.createContentValue(newTeam));
        return newTeam.teamId;
    }

    public void update(TeamVO newTeam) throws SQLException {
        ContentResolver ctResolver = ctx.getContentResolver();
        // Every column from createContentValue is written to the row with the same teamId.
        ctResolver.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(newTeam), "COL_ID=?", new String[]{newTeam.teamId + ""});
    }


    /**
     * 是否有相同的teamname
     *
     * @throws SQLException
     */
    public boolean hasSameTeamName(TeamVO newTeam) throws SQLException {
        ContentResolver ctResolver = ctx.getContentResolver();
        Cursor cursor = ctResolver.query(Constants.Provider.URI_TEAM, new String[]{"COL_NAME"}, "COL_NAME=?", new String[]{newTeam.name}, null);
        boolean result = false;
        // The match is exact on COL_NAME, and any single row makes the name count as taken.
        if (cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    public int findMaxNotSYSOrder() throws SQLException {
        ContentResolver ctResolver = ctx.getContentResolver();
        // The default of 1 is returned only when the provider gives no cursor or no rows;
        // otherwise the last row read wins.
        int teamOrder = 1;
        Cursor orderCursor = ctResolver.query(Constants.Provider.URI_TEAM, new String[]{"max(COL_ORDER)"}, "COL_IS_SYS=?", new
                String[]{"0"}, null);
        if (orderCursor != null) {

            while (orderCursor.moveToNext()) {
                teamOrder = orderCursor.getInt(0);
            }
            orderCursor.close();
        }
        return teamOrder;

    }


}
