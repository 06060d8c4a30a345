/*
 * Serializable account record for sign-in and registration, holding username, password,
 * darkPassword and a numeric remoteId.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 *
 * 登陆注册用户实体类
 *
 *
 */
public class UserTO implements Serializable  {

	private static final long serialVersionUID = -3653117082455326761L;

	public String username;

	public String password;

	public String darkPassword;

	public long remoteId;

	@Override
	public String toString() {
		return "UserTO [username=" + username + ", password=" + password
				+ ", darkPassword=" + darkPassword + ", remoteId=" + remoteId
				+ "]";
	}

}
