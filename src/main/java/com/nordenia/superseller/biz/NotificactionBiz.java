/*
 * Lists the timer tasks set for one calendar day, each labelled with its customer's name, through
 * one customer lookup per task.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificactionBiz extends PersistentBiz{

	public NotificactionBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * The day parts are compared as strings against the stored year, month and date columns, so
	 * the month must use the same numbering as the stored tasks. A task whose customer row no
	 * longer exists is left out of the result.
	 */
	public List<TimerTaskTO> findNotifacationByDate(
			int year, int month, int date) throws SQLException {
		
		List<TimerTaskTO> result = new ArrayList<TimerTaskTO>();
		ContentResolver resolver = ctx.getContentResolver();
		
		Cursor taskCursor = resolver.query(
				Constants.Provider.URI_TIMER_TASK, null, 
				"COL_YEAR=? and COL_MONTH=? and COL_DATE=?", 
				new String[] { year + "", month + "", date + "" }, null); 
		List<TimerTaskVO> taskList = TimerTaskVO.fromCursor(taskCursor);
		
		for (TimerTaskVO vo : taskList) {
			TimerTaskTO to = new TimerTaskTO(vo);
			Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_CUSTOMER,null, 
					"COL_ID=?", new String[] { to.customerId + "" }, null);
			List<CustomerVO> list = CustomerVO.fromCursor(cursor);
			if (list != null && list.size() > 0) {
				to.customerName = list.get(0).name;
				result.add(to);
			}
		}
		
		return result;
	}

}
