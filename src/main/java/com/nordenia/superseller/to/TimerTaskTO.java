/*
 * Extends TimerTaskVO with a customer name; it can only be built from an existing TimerTaskVO.
 */
package com.nordenia.superseller.to;

import com.nordenia.superseller.vo.TimerTaskVO;

/**
 * 
 * 定时服务传输对象
 * 
 * 
 */
public class TimerTaskTO extends TimerTaskVO {
	
	
	public String customerName;
	
	public TimerTaskTO(TimerTaskVO vo) {
		super(vo);
	}
}
