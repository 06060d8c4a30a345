/*
 * Moves a customer from one follow-up team to another and records the move. getAllTeam reads the
 * team table, optionally sorted by its order column. changeToTeam adjusts the member counts of the
 * old and new team, inserts a log entry, rewrites the customer row and, when a deal amount is
 * given, inserts a performance row tied to that log. Each write is a separate content provider
 * call, so the order of steps decides which rows already exist if a later step throws.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

public class StatusEditBiz extends PersistentBiz {


    public StatusEditBiz(Context ctx) throws SQLException {
        super(ctx);
    }

    /**
     * 获取到所有跟进分组
     *
     * @param asce 是否升序
     * @return 升序时以表的order排序
     */
    public List<TeamVO> getAllTeam(boolean asce) throws SQLException {
        // A null sort order leaves the row order to the provider; only asce = true sorts by
        // COL_ORDER ascending.
        String asc = null;
        if (asce) {
            asc = "COL_ORDER asc";
        }
        Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, null, null, asc);
        List<TeamVO> allTeam = TeamVO.fromCursor(cursor);
        return allTeam;
    }

    /**
     * 修改客户状态(所属的跟进分组)
     *
     * @throws SQLException
     */
    public void changeToTeam(CustomerVO currentCustomer, long newTeamId, String remark, String money) throws SQLException {
        ContentResolver cr = ctx.getContentResolver();
        TeamVO newTeam = null;
        TeamVO oldTeam = null;

        //找到新的teamvo
        Cursor nCursor = cr.query(Constants.Provider.URI_TEAM, null, "COL_ID=?", new String[]{newTeamId + ""}, null);
        List<TeamVO> nList = TeamVO.fromCursor(nCursor);
        // newTeamId is expected to name an existing team, since newTeam's fields are read further
        // down with no null check.
        if (nList != null && nList.size() > 0) {
            newTeam = nList.get(0);
        }
        //找到老的teamvo
        Cursor oCursor = cr.query(Constants.Provider.URI_TEAM, null, "COL_ID=?", new String[]{currentCustomer.teamId + ""}, null);
        List<TeamVO> oList = TeamVO.fromCursor(oCursor);
        if (oList != null && oList.size() > 0) {
            oldTeam = oList.get(0);
        }
        //修改oldTeamVO成员数量
        if (oldTeam != null) {
            oldTeam.memberCount--;
            cr.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(oldTeam), "COL_ID=?", new String[]{oldTeam.teamId + ""});
        }
        //修改newTeamVO成员数量
        newTeam.memberCount++;
        cr.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(newTeam), "COL_ID=?", new String[]{newTeam.teamId + ""});

        GregorianCalendar gcNow = new GregorianCalendar();
        long currentTimeMills = gcNow.getTimeInMillis();

        //插入跟进
        LogVO log = new LogVO();
        log.logId = getMaxId(Constants.Provider.URI_LOG);
        log.content = remark;
        log.customerId = currentCustomer.customerId;
        log.dateTime = currentTimeMills;
        log.simpleLogDate = Global.formatDate(gcNow.getTime());
        log.typeCode = 4;
        // The new team's name goes into typeDesc so the log entry shows where the customer was
        // moved.
        log.typeDesc = newTeam.name;
        cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));

        //在customer表中改 状态,跟进时间,跟进类型
        if (oldTeam == null) {
            currentCustomer.orderChangedStatus = 1;
        } else if (oldTeam.order > newTeam.order) {
            currentCustomer.orderChangedStatus = -1;
        } else if (oldTeam.order < newTeam.order) {
            currentCustomer.orderChangedStatus = 1;
        } else {
            currentCustomer.orderChangedStatus = 0;
        }
        // currentCustomer is updated in place, so after this call the caller's object carries the
        // new team and last-log fields.
        currentCustomer.teamId = newTeamId;
        currentCustomer.lastLogId = log.logId;
        currentCustomer.changeMillTime = currentTimeMills;
        currentCustomer.lastLogTime = log.dateTime;
        currentCustomer.lastLogType = ctx.getString(R.string.status);
        currentCustomer.lastLogContent = log.content;
        cr.update(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(currentCustomer), "COL_ID=?", new String[]{currentCustomer.customerId + ""});

        //如果成交金额不为空
        if (!StringUtils.isEmpty(money)) {
            PerformanceVO performance = new PerformanceVO();
            if (performance.performanceId == 0) {
                performance.performanceId = getMaxId(Constants.Provider.URI_PERFORMANCE);
            }
            performance.customerId = currentCustomer.customerId;
            performance.logId = log.logId;
            // A money string that is not a number throws NumberFormatException here, after the
            // team counts, the log and the customer row are already written.
            performance.money = Double.parseDouble(money);
            performance.time = log.dateTime;
            cr.insert(Constants.Provider.URI_PERFORMANCE, PerformanceVO.createContentValue(performance));
        }
    }
}
