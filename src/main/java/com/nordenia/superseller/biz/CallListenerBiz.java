/*
 * Looks up the customer who owns a phone number, through a subquery from the customer table into
 * TAB_CONTACT's COL_NUMBER column, and returns the first match or null.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.vo.CustomerVO;

import java.util.List;

public class CallListenerBiz extends ContentBiz {

	public CallListenerBiz(Context ctx) {
		super(ctx);
	}
	
	/**从客户表里查找信息**/
	public CustomerVO findCustomerByNum(String number) {
		
		CustomerVO customerVO = null; 
		// The number loses "+86" and all whitespace before matching; a null number throws
		// NullPointerException here.
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_CUSTOMER, 
				null,
				"COL_ID in (select COL_CUSTOMER_ID from TAB_CONTACT where COL_NUMBER = ?)",
				new String[]{number.replace("+86", "").replaceAll("\\s", "")},
				null);

		if(cursor != null) {
			List<CustomerVO> list = CustomerVO.fromCursor(cursor);
			if(list != null && list.size() > 0) {
				customerVO = list.get(0);
			}
		}
		return customerVO;
	}
}
