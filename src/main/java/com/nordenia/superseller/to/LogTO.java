/*
 * Extends LogVO with display fields derived from its dateTime. The copying constructor formats
 * that time through CalendarUtils as MM-dd, yyyy-MM-dd and HH:mm in the default time zone, and
 * takes week from DAY_OF_WEEK. getVO copies the core fields back, storing simpleDate as
 * simpleLogDate.
 */
package com.nordenia.superseller.to;

import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.vo.LogVO;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * 日志传输对象
 *
 */
public class LogTO extends LogVO  {
	
	private static final long serialVersionUID = 3121106201291708196L;
	
	// 简易日期格式:MM-dd
	public String simpleDate;
	
	// 常规日期格式:yyyy-MM-dd
	public String commDate;
	
	// 时间
	public String time;
	
	// 周几 日 一 二 三 四 五 六  1 2  3 4 5 6 7
	public int week;
	
	public String typeName;
	
	public double money;
	
	/**
	 * This constructor leaves every derived field unset.
	 */
	public LogTO() {
		super();
	}
	
	public LogTO( LogVO vo){
		super(vo);
		GregorianCalendar c= new GregorianCalendar();
		c.setTimeInMillis(vo.dateTime);
		this.simpleDate=CalendarUtils.formatDate(c, "MM-dd");
		this.commDate=CalendarUtils.formatDate(c, "yyyy-MM-dd");
		this.time=CalendarUtils.formatDate(c, "HH:mm");
		this.week=c.get(Calendar.DAY_OF_WEEK);
	}
	
	public  LogVO getVO(){
		LogVO vo= new LogVO();
		vo.content=this.content;
		vo.customerId=this.customerId;
		vo.dateTime=this.dateTime;
		vo.logId=this.logId;
		vo.typeCode=this.typeCode;
		vo.typeDesc=this.typeDesc;
		vo.simpleLogDate=this.simpleDate;
		return vo;
	}
}
