/*
 * Changes and deletes stored timer task rows, matching each by timerTaskId through the
 * ContentResolver.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.TimerTaskVO;

import java.sql.SQLException;

public class RemindBiz extends PersistentBiz {

	public RemindBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 标记某条提醒
	 * @param timerTask
	 * @throws SQLException
	 */
	public void update(TimerTaskVO timerTask)
			throws SQLException {
		ContentResolver cr = ctx.getContentResolver();

		// Writes the columns that TimerTaskVO.createContentValue produces onto the row whose
		// COL_ID equals timerTaskId; nothing changes if that id is not stored.
		cr.update(Constants.Provider.URI_TIMER_TASK,
				TimerTaskVO.createContentValue(timerTask),
				"COL_ID=?",
				new String[] { timerTask.timerTaskId + "" });
	}

	/**
	 * 删除某条提醒
	 * @param timerTask
	 * @throws SQLException
	 */
	public void delTimerTask(TimerTaskVO timerTask)
			throws SQLException {
		ctx.getContentResolver().delete(Constants.Provider.URI_TIMER_TASK,
				"COL_ID=?",
				new String[] { timerTask.timerTaskId + "" });
	}
}
