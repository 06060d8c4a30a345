/*
 * Collects the outcome of one request: a parsed JSON object or array, a cookie, a status code and
 * a bad-response flag with its error message.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * JSON应答传输对象
 * 
 */
public class JSONResponseTO implements Serializable{
	
	private static final long serialVersionUID = -6867879870197255555L;

	public JSONObject json;
	
	public JSONArray jsonArr;
	
	public String cookie;
	
	public boolean isBadResponse;
	
	public String errorMsg;
	
	public int statusCode;
}
