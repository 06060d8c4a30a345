/*
 * Builds a 42-cell Monday-first month grid: getDateList puts one timestamp per day between -1
 * padding cells, and parseDayOfMonth reads a cell's day number back.
 */
package com.nordenia.superseller.view.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *   日期辅助类
 *
 */
public class DateUtil {

	/**
	 * 返回星期
	 */
	public static int getFirstDayWeek(Calendar c){
		// Day 0 rolls back to the previous month's last day, so this returns that day's weekday
		// (Sunday is 1) and leaves c moved there.
		c.set(Calendar.DAY_OF_MONTH, 0);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * 获取某年某月的天数列表
	 */
	public static List<Long> getDateList(int year, int month){
		List<Long> data = new ArrayList<Long>();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 0);
		int weekStart = getFirstDayWeek(c);
		// Example: if the 1st is a Wednesday, the day before is a Tuesday (3), which gives two
		// leading -1 cells.
		for(int i=1;i<weekStart;i++){
			data.add(-1L);
		}
		Calendar tmp = Calendar.getInstance();
		tmp.set(Calendar.YEAR, year);
		tmp.set(Calendar.MONTH, month);
		tmp.set(Calendar.DAY_OF_MONTH, 1);
		
		Calendar tmp2 = Calendar.getInstance();
		tmp2.set(Calendar.YEAR, year);
		tmp2.set(Calendar.MONTH, month);
		tmp2.set(Calendar.DAY_OF_MONTH, 1);
		tmp2.set(Calendar.DAY_OF_MONTH, tmp2.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		for(int i=0;i<tmp2.get(Calendar.DAY_OF_MONTH);i++){
			// c starts on the day before the 1st, so the first add gives the 1st.
			c.add(Calendar.DAY_OF_MONTH, 1);
			data.add(c.getTimeInMillis());
		}
		// The grid is six weeks of seven cells; at most 6 pads plus 31 days is 37, so the list
		// always ends with 42 entries.
		int total = 42;
		int lengthData = data.size();
		if(data.size()<total){
			for(int i=0;i<total-lengthData;i++){
				data.add(-1L);
			}
		}
		return data;
	}
	
	/**
	 * 解析天
	 */
	public static int parseDayOfMonth(long time){

		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		// A -1 placeholder is formatted like any other instant, so callers must filter
		// placeholders out first.
		return Integer.parseInt(sdf.format(new Date(time)));
	}


	
}
