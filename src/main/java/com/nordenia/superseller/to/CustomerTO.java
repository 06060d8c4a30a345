/*
 * Extends CustomerVO with a contactsNums string and a commLevel, alongside five COMM_LEVEL
 * constants numbered 1 to 5. getVO copies the base fields back into a fresh CustomerVO, dropping
 * both additions.
 */
package com.nordenia.superseller.to;

import com.nordenia.superseller.vo.CustomerVO;

/**
 * 
 * 联系人信息
 *
 */
public class CustomerTO  extends CustomerVO  {
	
	private static final long serialVersionUID = -5253840754505082379L;
	
	public String contactsNums;
	
	public static final int COMM_LEVEL_GOOD = 1;
	
	public static final int COMM_LEVEL_NORMAL = 2;
	
	public static final int COMM_LEVEL_WARNING = 3;

	public static final int COMM_LEVEL_BAD = 4;
	
	public static final int COMM_LEVEL_WORST = 5;

	public int commLevel;
	
	public CustomerTO() {
		super();
	}
	
	public CustomerTO(CustomerVO vo){
		super(vo);
	}
	
	/**
	 * Fields are assigned, not deep-copied, so object-typed values end up shared between this
	 * object and the returned one.
	 */
	public CustomerVO getVO(){
		CustomerVO vo = new CustomerVO();
		vo.company = this.company;
		vo.customerId = this.customerId;
		vo.family     = this.family;
		vo.habit      = this.habit;
		vo.name       = this.name;
		vo.object     = this.object;
		vo.remark     = this.remark;
		vo.solarBirthday=this.solarBirthday;
		vo.lunarBirthday=this.lunarBirthday;
		vo.defaultBirthdayType=this.defaultBirthdayType;
		vo.lastLogId=this.lastLogId;
		vo.lastLogTime=this.lastLogTime;
		vo.lastLogType=this.lastLogType;
		vo.lastLogContent=this.lastLogContent;
		vo.changeMillTime=this.changeMillTime;
		vo.orderChangedStatus=this.orderChangedStatus;
		vo.firstText=this.firstText;
		vo.shortText=this.shortText;
		vo.lastCheckSmsTime=this.lastCheckSmsTime;
		vo.teamId=this.teamId;
		vo.tags=this.tags;
		return vo;
	}
}
