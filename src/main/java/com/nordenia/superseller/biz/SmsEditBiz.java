/*
 * Reads a customer's contact numbers and stores an SMS log, then copies that log onto the
 * customer's last-log fields and records its time as the last SMS check time.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;

import java.sql.SQLException;
import java.util.List;

public class SmsEditBiz extends PersistentBiz {

	public SmsEditBiz(Context ctx) {
		super(ctx);
	}

	public List<DirectoryVO> findDirectorysByCustomer(CustomerVO currentCustomer)
			throws SQLException {
		
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY, 
				null,
				"COL_CUSTOMER_ID=?",
				new String[]{""+currentCustomer.customerId}, 
				null);
		return DirectoryVO.fromCursor(cursor);
	}

	public long saveLog(LogVO log) throws SQLException {
		
		ContentResolver cr = ctx.getContentResolver();
		
		// Unlike QuickEditBiz.saveLog, there is no duplicate-time check, so each call inserts a
		// row.
		if(log.logId ==0 ){
			log.logId = getMaxId(Constants.Provider.URI_LOG);
		}
		
		cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
		
		//更新客户信息
		CustomerVO customer = null;
		Cursor cursor = ctx.getContentResolver().query(
						Constants.Provider.URI_CUSTOMER, null,
						"COL_ID=?",
						new String[] { log.customerId + "" }, null);
		List<CustomerVO> list = CustomerVO.fromCursor(cursor);
		
		// A missing customer leaves the inserted log in place, and its id is still returned.
		if (list != null && list.size() > 0) {
			customer = list.get(0);
			customer.lastLogId = log.logId;
			customer.lastLogTime = log.dateTime;
			customer.lastLogType = log.typeDesc;
			customer.lastLogContent = log.content;
			// Besides the last-log fields shared with QuickEditBiz, this also stamps
			// lastCheckSmsTime with the log time.
			customer.lastCheckSmsTime = log.dateTime;
			cr.update(Constants.Provider.URI_CUSTOMER, 
					CustomerVO.createContentValue(customer), 
					"COL_ID=?",
					new String[]{customer.customerId+""});
		}
			
		return log.logId;
	}

}
