package com.nordenia.superseller.to;

/**
 * 
 * 权限
 *
 */
public class PermissionTO {
	
	
	/* 获取联系人权限 */
	public boolean getContacts=false;
	/* 获取短信权限 */
	public boolean getSms=false;
	/* 获取记录权限 */
	public boolean getCallRecords=false;
	
}
