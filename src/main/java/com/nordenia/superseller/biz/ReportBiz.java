package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

public class ReportBiz extends PersistentBiz {

	public ReportBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 查询指定日期客户提升人数
	 * 
	 * @param startCalendar
	 * @return
	 * @throws SQLException
	 */
	public int getImproveCountAtDate(GregorianCalendar startCalendar)
			throws SQLException {
		long beginTime = startCalendar.getTimeInMillis();
		// The window is 86400000 ms (24 h) from beginTime, inclusive at the start and exclusive
		// at the end. A change exactly at the end counts toward the next day only.
		long endTime = beginTime + 86400000L;

		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_CUSTOMER,
				new String[] { "COL_ID" },
				"COL_ORDER_CHANGE_STATUS=?"
						+ " and "
						+ "COL_CHANGE_TIME>=?"
						+ " and "
						+ "COL_CHANGE_TIME<?",
						new String[]{
							"1",
							beginTime+"",
							endTime+""
						}, 
						null);
		int result = 0;
		if(cursor != null){
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * 查询指定日期达成交易的客户数量
	 * 
	 * @param calendar
	 * @return
	 * @throws SQLException
	 */
	public long findBargainAtDate(GregorianCalendar calendar)
			throws SQLException {
		long beginTime = calendar.getTimeInMillis();
		long endTime = beginTime + 86400000L;

		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_CUSTOMER,
				new String[] { "COL_ID" },
				"COL_TEAM_ID=?"
				+" and "
				+"COL_CHANGE_TIME>=?"
				+ " and "
				+ "COL_CHANGE_TIME<?",
				new String[] { "7", beginTime + "",endTime+ "" }, null);
		long result = 0;
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * @param order true asc false desc
	 * @throws SQLException
	 */
	public List<TeamVO> getAllTeam(boolean order)
			throws SQLException {
		String sortOrder = null;
		if(order){
			sortOrder = "COL_ORDER asc";
		}else{
			sortOrder = "COL_ORDER desc";
		}
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, null, null, sortOrder);
		return TeamVO.fromCursor(cursor);
	}
}
