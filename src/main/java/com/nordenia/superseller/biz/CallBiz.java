/*
 * Reads the device call log through the platform CallLog provider. One path returns the first
 * answered call at or after a given time. The other returns a page of calls as ContactTO items,
 * leaving out numbers already held as directory entries. getCalls gathers those numbers from
 * DirectoryVO objects and passes them to getCallsFromSys, which builds the exclusion clause and
 * the paging limit.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.CallLogTO;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.DirectoryVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class CallBiz extends ContentBiz{

	public CallBiz(Context ctx) {
		super(ctx);
	}
	
	/**查找上一次有效的呼叫**/
	public CallLogTO findLastValidCall(long offHookTime) {
		
		CallLogTO to = null;
		ContentResolver resolver = ctx.getContentResolver();
		Cursor c = resolver.query(
				CallLog.Calls.CONTENT_URI,
				new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE}, 
				CallLog.Calls.DURATION + " > 0 and " + CallLog.Calls.DATE + " >= " + offHookTime, 
				null, 
				CallLog.Calls.DEFAULT_SORT_ORDER);

		if(c != null && c.getCount() > 0) {
			// A freshly returned cursor sits before the first row, so isFirst is false and the
			// first row is read.
			if(!c.isFirst()) {
				c.moveToFirst();
				to = new CallLogTO();
				to.sysId = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
				to.num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				to.date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				to.ioTypeCode = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
			}
		}
		if(c != null) {
			c.close();
		}
		return to;
	}
	
	public List<ContactTO> getCallsFromSys(int currentPage, List<String> list) {
		
		// One placeholder per excluded number, so three numbers give ",?,?,?", trimmed below to
		// "?,?,?".
		StringBuffer sb = new StringBuffer();
		for(String temp : list) {
			sb.append(",").append("?");
		}
		
		String where = sb.toString();
		String[] whereArgs = null;
		// An empty list leaves where and whereArgs null, so no call is excluded.
		if(where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(number, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
			whereArgs = list.toArray(new String[list.size()]);
		}
		
		List<ContactTO> list1 = new ArrayList<ContactTO>();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor c = resolver.query(
				CallLog.Calls.CONTENT_URI, 
				new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.DATE, CallLog.Calls.TYPE}, 
				where,
				whereArgs, 
				CallLog.Calls.DEFAULT_SORT_ORDER + " limit " + Constants.PAGE_SIZE * currentPage + "," + Constants.PAGE_SIZE);

		SimpleDateFormat formaer = new SimpleDateFormat("MM-dd HH:mm");

		if(c != null && c.getCount() > 0) {
			if(!c.isFirst()) {
				
				c.moveToFirst();
				GregorianCalendar cal = new GregorianCalendar();
				while(!c.isAfterLast()) {
					
					ContactTO to = new ContactTO();
					String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
					// Calls without a cached contact name show the raw number as the name and its
					// first letter.
					if(name == null) {
						to.name = num;
					}else {
						to.name = name;
					}
					to.firstText = StringUtils.converterToFirstChar(to.name, CharCase.UPPER);
					to.num = num;
					cal.setTimeInMillis(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
					to.simpleDate = formaer.format(cal.getTime());
					list1.add(to);
					
					c.moveToNext();
				}
			}
		}
		
		if(c != null) {
			c.close();
		}

		return list1;
	}
	
	/**
	 * Entries whose num is null or empty are skipped, so they exclude nothing.
	 */
	public List<ContactTO> getCalls(int currentPage, List<DirectoryVO> directorys) {
		
		List<String> list = new ArrayList<String>();
		for(DirectoryVO temp : directorys) {
			if(temp.num != null && temp.num.length() > 0) {
				list.add(temp.num);
			}
		}

		List<ContactTO> list1 = getCallsFromSys(currentPage, list);
		return list1;
	}
}
