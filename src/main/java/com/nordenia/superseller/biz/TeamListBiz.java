/*
 * Lists, deletes and reorders follow-up teams. updateOrder builds one update operation per changed
 * team and sends them together through applyBatch. getAllTeam always returns the teams sorted by
 * COL_ORDER ascending.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TeamListBiz extends PersistentBiz {

    public static final int SAVE_SUCCESS = 0;
    public static final int SAVE_FAILURE = -1;
    public static final int SAVE_OVER_RANGE = -2;
    public final int MAX_TEAM_COUNT = 102;

    public TeamListBiz(Context ctx) {
        super(ctx);
    }

    /**
     * 删除跟进分组 .
     *
     * @throws SQLException
     */
    public void delTeam(TeamVO newTeam) throws SQLException {
        // Only the team row is deleted by id; customer rows pointing to that team are not touched
        // here.
        ctx.getContentResolver().delete(Constants.Provider.URI_TEAM, "COL_ID=?", new String[]{newTeam.teamId + ""});
    }

    /**
     * 批量更新跟进分组
     *
     * @throws SQLException
     */
    public void updateOrder(ArrayList<TeamVO> changedList) throws SQLException {
        ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
        for (TeamVO vo : changedList) {
            // Each operation rewrites the whole row whose COL_ID equals vo.teamId, so each VO must
            // carry all its current values, not just the order.
            ContentProviderOperation cpo =
                    ContentProviderOperation.newUpdate(Constants.Provider.URI_TEAM).withValues(TeamVO.createContentValue(vo))
                            .withSelection("COL_ID=?", new String[]{""+vo.teamId}).build();
            cpoList.add(cpo);
        }
        try {
            // The batch is addressed by provider authority rather than by URI. RemoteException and
            // OperationApplicationException are printed and not rethrown, so the caller gets no
            // sign that updates were not applied.
            ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", cpoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取到所有跟进分组
     *
     * @param order 未使用,总是按表的order升序
     * @return 以表的order升序排序
     */
    public List<TeamVO> getAllTeam(boolean order) throws SQLException {
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, null, null, "COL_ORDER asc");
        List<TeamVO> allTeam = TeamVO.fromCursor(cursor);
        return allTeam;
    }


}
