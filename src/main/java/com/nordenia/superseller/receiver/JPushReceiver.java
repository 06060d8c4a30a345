/*
 * Turns JPush broadcasts into local records. A custom message becomes a received MsgVO saved
 * through JPushReceiverBiz. A notification becomes a SysMsgVO saved through MainBiz and sets the
 * red-point preference flag. Any other action is ignored.
 */
package com.nordenia.superseller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.nordenia.superseller.biz.JPushReceiverBiz;
import com.nordenia.superseller.biz.MainBiz;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.PreferencesUtil;
import com.nordenia.superseller.vo.MsgVO;
import com.nordenia.superseller.vo.SysMsgVO;

import java.sql.SQLException;

/**
 * A pushed custom message (title = sender, message = text) is stored as a received message; a
 * pushed notification is stored as a system message and shows the red point in Settings.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			MsgVO vo = new MsgVO();
			vo.type = MsgVO.TYPE_RECEIVE;
			vo.username = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
			vo.content = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			// The local receive time is stored, not a time sent with the push.
			vo.time = System.currentTimeMillis();
			try {
				new JPushReceiverBiz(context).save(vo);
			} catch (SQLException e) {
				NLog.e(e);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			SysMsgVO vo = new SysMsgVO();
			// The message id must be a numeric string. A missing or non-numeric id throws
			// NumberFormatException before anything is saved or flagged.
			vo.sysMsgId = Long.parseLong(intent.getStringExtra(JPushInterface.EXTRA_MSG_ID));
			vo.title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			vo.content = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
			new MainBiz(context).saveSysMsg(vo);
			PreferencesUtil.put(context, PreferencesUtil.KEY_IS_SHOW_SYS_MSG_RED_POINT, true);
		}
	}

}
