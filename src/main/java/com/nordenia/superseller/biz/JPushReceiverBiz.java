/*
 * Stores a message as a row at Constants.Provider.URI_MSG, first giving it an id from getMaxId
 * when msgId is 0.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.MsgVO;

import java.sql.SQLException;

public class JPushReceiverBiz extends PersistentBiz {

	public JPushReceiverBiz(Context ctx) throws SQLException {
		super(ctx);
	}

	public void save(MsgVO vo) throws SQLException {
		if (vo.msgId == 0) {
			vo.msgId = getMaxId(Constants.Provider.URI_MSG);
		}
		ctx.getContentResolver().insert(Constants.Provider.URI_MSG,
				MsgVO.createContentValue(vo));
	}

}
