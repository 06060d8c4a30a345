/*
 * Serializable holder pairing a numeric team id with its team name.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 
 * 多角色管理--团队管理对象
 * 
 * 
 */
public class MicMgrTeamTO implements Serializable {

	private static final long serialVersionUID = 2100451608515362282L;
	
	public long teamId;

	public String teamName;
}
