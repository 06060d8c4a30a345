/*
 * Plain holder for one day's number, two flags and its GregorianCalendar, with no behavior of its
 * own.
 */
package com.nordenia.superseller.to;

import java.util.GregorianCalendar;

public class DateInfoTO{
	/** 日期 */
	public int day;
	/** 是否是当前年月 */
	public boolean isCurrentMonth;
	/** 是否有记录 */
	public boolean hasRecords;
	
	public GregorianCalendar calendar;
}
