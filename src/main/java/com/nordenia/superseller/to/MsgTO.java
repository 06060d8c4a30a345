/*
 * Extends MsgVO with a date string; getVO copies content, msgId, time, type and username into a
 * new MsgVO, leaving date behind.
 */
package com.nordenia.superseller.to;

import com.nordenia.superseller.vo.MsgVO;

public class MsgTO extends MsgVO {

	private static final long serialVersionUID = 2978700721380956887L;
	
	public String date;

	public MsgTO( ) {
		super();
	}

	public MsgTO( MsgVO vo){
		super(vo);
	}
	
	public MsgVO getVO(){
		MsgVO vo= new MsgVO();
		vo.content=this.content;
		vo.msgId=this.msgId;
		vo.time=this.time;
		vo.type=this.type;
		vo.username=this.username;
		return vo;
	}
}
