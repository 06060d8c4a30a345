/*
 * Holds one call-log entry; it is Serializable so CheckLastCallService can put it in an Intent
 * extra, and its duration, number, date and ioTypeCode steer that service's branches.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 
 * 通话记录
 * 
 * 
 */
public class CallLogTO implements Serializable {
	private static final long serialVersionUID = 4892599004617534669L;

	public long sysId;

	public String num;

	public long date;

	public int ioTypeCode;
	
	public int duration;

	@Override
	public String toString() {
		return "CallLogTO [sysId=" + sysId + ", num=" + num + ", date="
				+ date + ", ioTypeCode=" + ioTypeCode + "]";
	}

	
}
