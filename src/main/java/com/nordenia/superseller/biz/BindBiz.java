/*
 * Sends login and registration requests to a remote user service as URL-encoded HTTPS POST bodies,
 * using the inherited getConnection and getResponse. Each method returns early with the session id
 * from Global when one is already held. Otherwise it writes the form in UTF-8, reads the
 * ResponseTO from the connection and disconnects in a finally block.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.to.ResponseTO;
import com.nordenia.superseller.to.UserTO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BindBiz extends PersistentBiz {
		   
	public BindBiz(Context ctx){
		super(ctx);
	}
	
	/**
	 * With a cached session id, no request is made and the result carries only that id. Otherwise
	 * the username and password are posted as UN and UP through createParams, and rt is replaced
	 * by what getResponse builds.
	 */
	@Override
	public ResponseTO login(UserTO user) throws IOException, SAXException,
			ParserConfigurationException {
		ResponseTO rt = new ResponseTO();
		
		String sessionId = Global.getSessionId();
		if(sessionId != null){
			rt.sessionId = sessionId;
		} else {
			URL url = new URL("https://api.sales-service.example/user.ashx?ac=login&cmprs=1");
			HttpURLConnection conn = getConnection(url);
			   
	        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
	        Writer writer = new OutputStreamWriter(out, "UTF-8");
	
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("UN", user.username);
	        params.put("UP", user.password);

	        try {
	            String arg = createParams(params);
	            writer.write(arg);
	            writer.flush();
	            writer.close();
	   
	            rt = getResponse(conn);
	        } finally {
	            writer.close();
	            if (conn != null)
	                conn.disconnect();
	        }
		}

		return rt;
	}

	/**
	 * Shares login's session shortcut, but posts loginname, loginpwd and a fixed registertype of
	 * 3, building the body itself.
	 */
	@Override
	public ResponseTO registe(UserTO user) throws IOException, SAXException,
			ParserConfigurationException {
		ResponseTO rt = new ResponseTO();
		
		String sessionId = Global.getSessionId();
		if(sessionId != null){
			rt.sessionId = sessionId;
		} else {
			URL url = new URL("https://api.sales-service.example/user.ashx?ac=register&cmprs=1");
			HttpURLConnection conn = getConnection(url);
			   
	        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
	        Writer writer = new OutputStreamWriter(out, "UTF-8");
	
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("loginname", user.username);
	        params.put("loginpwd", user.password);
	        params.put("registertype", String.valueOf(3));
	
	        // 拼接URL编码的表单参数, 去掉末尾的"&"
	        StringBuilder sb = new StringBuilder();
	        // Each value goes through URLEncoder, which throws on null, so username and password
	        // must be set. Example: "a b" and "x" give loginname=a+b&loginpwd=x&registertype=3&,
	        // with the pair order set by HashMap iteration.
	        if (params != null && !params.isEmpty()) {
	            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
	            while (it.hasNext()) {
	                Map.Entry<String, String> e = it.next();
	                sb.append(e.getKey());
	                sb.append("=");
	                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
	                sb.append("&");
	            }
	        }
	        try {
	            // Cutting the final character drops the trailing "&". The map always holds three
	            // entries here, so the builder is never empty.
	            String arg = sb.substring(0, sb.length() - 1);
	            writer.write(arg);
	            writer.flush();
	            writer.close();
	   
	            rt = getResponse(conn);
	        } finally {
	            writer.close();
	            if (conn != null)
	                conn.disconnect();
	        }
		}
		
		return rt;
	}
}
