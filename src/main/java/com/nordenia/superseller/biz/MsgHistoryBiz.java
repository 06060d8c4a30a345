/*
 * Loads every stored message in provider order and wraps each as a MsgTO. Each wrapper's date is
 * its millisecond time formatted as yyyy-MM-dd HH:mm in the default time zone.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.MsgTO;
import com.nordenia.superseller.vo.MsgVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class MsgHistoryBiz extends PersistentBiz {

	public MsgHistoryBiz(Context ctx) {
		super(ctx);
	}

	public ArrayList<MsgTO> getAllHistory() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_MSG,
				null, null, null, null); 
		
		List<MsgVO> msgs = MsgVO.fromCursor(cursor);
		ArrayList<MsgTO> result = new ArrayList<MsgTO>();
		
		// One formatter and one calendar are reused for all rows within this call only, since each
		// call creates its own.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		GregorianCalendar calendar = new GregorianCalendar();
		for (MsgVO vo : msgs) {
			MsgTO to = new MsgTO(vo);
			calendar.setTimeInMillis(vo.time);
			to.date = formater.format(calendar.getTime());
			result.add(to);
		}
		return result;
	}

}
