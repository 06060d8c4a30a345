/*
 * Holds one text message: content, system id, date, number and a typeCode, with constants 1 for
 * send and 2 for received.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 
 * 短信记录
 * 
 * 
 */
public class SmsTO implements Serializable {
	private static final long serialVersionUID = 4892599004617534669L;

	public static final int TYPE_CODE_SEND = 1;
	
	public static final int TYPE_CODE_RECEIVED = 2;

	public String content;
	
	public long sysId;
	
	public long date;
	
	public String num;
	
	public int typeCode;
	


}
