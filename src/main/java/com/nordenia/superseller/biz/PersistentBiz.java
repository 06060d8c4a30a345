/*
 * Shared base for the business classes: it holds the Android context (and optionally an ORMLite
 * helper) that subclasses use for ContentResolver queries, and supplies the HTTP plumbing for
 * remote calls. A remote call builds a POST connection with getConnection, writes a form body
 * built by createParams, then reads the reply with getResponse (XML into a ResponseTO) or
 * getJsonResponse (text into a JSONObject). Both readers follow 301, 302 and 307 by reopening the
 * Location URL. getMaxId gives subclasses the next row id for a content URI, and login and registe
 * skip the network entirely when Global already holds a session id.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.to.ResponseTO;
import com.nordenia.superseller.to.UserTO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PersistentBiz {
	protected Context ctx;
	/**
	 * Set only by the two-argument constructor; it stays null for each subclass shown here that
	 * calls super(ctx).
	 */
	protected OrmLiteSqliteOpenHelper dbHelper;
	
	protected PersistentBiz(Context ctx) {
		this.ctx = ctx;
	}

	protected PersistentBiz(Context ctx, OrmLiteSqliteOpenHelper dbHelper) {
		this.ctx = ctx;
		this.dbHelper = dbHelper;
	}

	/**
	* 初始化返回对象ResponseTO
	* @param conn
	* @param root
	* @return
	*/
	public ResponseTO initResponseTO(HttpURLConnection conn,
			Element root) {
		ResponseTO response = new ResponseTO();
		// A null root (a non-200 reply or no stream) yields a null result rather than an empty
		// ResponseTO, so callers must null-check.
		if (root != null) {
			// getAttribute returns an empty string for a missing attribute, so a reply without a
			// numeric code attribute makes parseInt throw NumberFormatException.
			response.responseCode = Integer.parseInt(root
					.getAttribute("code"));
			response.responseMsg = root.getAttribute("msg");
			String cookieVal = conn.getHeaderField("Set-Cookie");
			if (cookieVal != null) {
				// Keeps only the cookie's name=value pair, e.g. "SID=abc; Path=/" becomes
				// "SID=abc"; a header with no semicolon is kept whole.
				int semi = cookieVal.indexOf(";");
				response.sessionId = semi >= 0 ? cookieVal.substring(0, semi) : cookieVal;
			}
			// The first child may be a whitespace text node rather than an element, depending on
			// how the reply is formatted.
			response.singelNode = root.getFirstChild();
			response.childrenNode = root.getChildNodes();
		} else {
			response = null;
		}
		return response;
	}

	/**
	* 创建HttpURLConnection，POST方式
	* @param url
	* @return
	* @throws java.io.IOException
	*/
	protected HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn = null;
		conn = (HttpURLConnection) url.openConnection();
		// 请求方式
		conn.setRequestMethod("POST");
		// Unlike getSendConnection, this sets the form Content-Type and an explicit Host header.
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Host", "api.sales-backend.example");
		// 连接超时
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream is called, which login and registe do
		// right after this returns.
		conn.setDoOutput(true);
		return conn;
	}
	
	/**
	* 创建HttpURLConnection，POST方式
	* @param url
	* @return
	* @throws java.io.IOException
	*/
	protected HttpURLConnection getSendConnection(URL url) throws IOException {
		// Same setup as getConnection but without the Content-Type and Host headers, so the caller
		// decides how the body is encoded.
		HttpURLConnection conn = null;
		conn = (HttpURLConnection) url.openConnection();
		// 请求方式
		conn.setRequestMethod("POST");
		// 连接超时
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		return conn;
	}

	/**
	* 得到响应对象
	* @param conn
	* @return
	* @throws java.io.IOException
	* @throws org.xml.sax.SAXException
	* @throws javax.xml.parsers.ParserConfigurationException
	*/
	protected ResponseTO getResponse(HttpURLConnection conn)
			throws IOException, SAXException, ParserConfigurationException {
		Element root = null;
		if (conn != null) {
			// getResponseCode sends the request, so any body must already be written and closed
			// before this call.
			int responseCode = conn.getResponseCode();
			// 跟随重定向并返回重定向后的响应结果
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == 307) {
				// The redirect target is fetched on a fresh connection with default settings (GET,
				// no body, none of the timeouts above) and handled by a recursive call.
				String location = conn.getHeaderField("location");
				URL url = new URL(location);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				return getResponse(httpConn);
			}
			// Any other status, including other 2xx codes, leaves root null and so gives a null
			// ResponseTO.
			if (responseCode == 200) {
				InputStream inputStream = null;
				try {
					inputStream = conn.getInputStream();
				} catch (Exception e) {
					inputStream = conn.getInputStream();
				}
				if (inputStream != null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 禁止DOCTYPE，防止外部实体注入
					try {
						// setFeature throws ParserConfigurationException when the parser lacks
						// this feature; the fallback still allows a DOCTYPE but leaves entity
						// references unexpanded.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						factory.setExpandEntityReferences(false);
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document;
					try {
						document = builder.parse(inputStream);
					} finally {
						// The stream is closed whether or not parsing succeeds.
						inputStream.close();
					}
					root = document.getDocumentElement();
				}
			}
		}
		// The Set-Cookie header is read from this same connection.
		return initResponseTO(conn, root);
	}
	
	/**
	 * 获取返回的json对象
	 * @param conn
	 * @return
	 * @throws java.io.IOException
	 * @throws org.xml.sax.SAXException
	 * @throws javax.xml.parsers.ParserConfigurationException
	 */
	protected JSONObject getJsonResponse(HttpURLConnection conn)
	throws IOException, SAXException, ParserConfigurationException, JSONException{
		JSONObject json = null;
		if (conn != null) {
			int responseCode = conn.getResponseCode();
			// 跟随重定向并返回重定向后的响应结果
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == 307) {
				String location = conn.getHeaderField("location");
				URL url = new URL(location);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				// Same redirect handling as getResponse.
				return getJsonResponse(httpConn);
			}
			if (responseCode == 200) {
				GZIPInputStream gis = null;
				InputStream is = null;
				try {
					// The cast succeeds only if the connection hands back a GZIPInputStream;
					// otherwise the ClassCastException is caught and the plain stream is read.
					gis = (GZIPInputStream) conn.getInputStream();
					is = gis;
				} catch (Exception e) {
					is = conn.getInputStream();
				}
				if (is != null) {
					StringBuilder strBld = new StringBuilder();
					// The body is decoded as GB2312, and readLine drops line breaks, so the lines
					// are joined with no separator.
					BufferedReader br = new BufferedReader(new InputStreamReader(is, "gb2312"));
					String str = null;
					while ((str = br.readLine()) != null)
				            strBld.append(str);
					String sim = strBld.toString();
					// Turns escaped slashes back into plain ones, e.g. a\/b becomes a/b.
					sim = sim.replaceAll("\\\\/", "/");
				        // A body of exactly null yields a null result instead of a JSONException.
				        if(!"null".equals(sim)) {
				            json = new JSONObject(sim);
				        }
				}
			}
		}
		return json;
	}
	
	/**
	 * 创建发送请求参数
	 * @param params
	 * @return
	 */
	protected String createParams(HashMap<String, String> params){
		StringBuilder sb = new StringBuilder();
		// Entries come out in HashMap iteration order, each as key=value followed by &, e.g.
		// {UN=a, UP=b} may give UN=a&UP=b& before the trim.
		if (params != null && !params.isEmpty()) {
			Set<Map.Entry<String, String>> entrys = params.entrySet();
			for (Iterator<Map.Entry<String, String>> itr = entrys.iterator(); itr
					.hasNext();) {
				Map.Entry<String, String> e = itr.next();
				sb.append(e.getKey()).append("=").append(e.getValue());
				sb.append("&");
			}
		}
		// Drops the trailing &; a null or empty map leaves the builder empty, so substring(0, -1)
		// throws StringIndexOutOfBoundsException, and callers must pass at least one entry.
		return sb.substring(0, (sb.length() - 1));
	}
	
	/**
	 * 获取ID的新增最大值
	 * @param uri		表的uri
	 * @return
	 * @throws SQLException
	 */
	protected long getMaxId(Uri uri) throws SQLException{
		long id = 0l;
		// Selects only the aggregate max(COL_ID); the loop keeps the last row's value, read as an
		// int.
		Cursor cur = ctx.getContentResolver().query(uri, 
				new String[]{"max(COL_ID)"}, null, null, null);
		if(cur != null){
			while(cur.moveToNext()){
				id = cur.getInt(0);
			}
			cur.close();
		}
		// Returns one past the maximum, e.g. max 41 gives 42; a null cursor gives 1.
		return id + 1;
	}
	
	/**
	 * 登录
	 * @param userTO
	 * @return
	 * @throws java.io.IOException
	 */
	public ResponseTO login(UserTO userTO) throws IOException,SAXException,ParserConfigurationException{
		ResponseTO response = new ResponseTO();
		
		// A stored session short-circuits the call: the returned ResponseTO gets only that session
		// id, and no other field is set here.
		String sessionId = Global.getSessionId();
		if(sessionId != null){
			response.sessionId = sessionId;
		}else {
			URL url = new URL("https://api.sales-backend.example/"
					+ "user.ashx?ac=login&cmprs=1");
			HttpURLConnection conn = getConnection(url);
			// The body goes out UTF-8 encoded; closing the writer closes the request stream, which
			// has to happen before getResponse asks for the status code.
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(os, "UTF-8");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("UN", userTO.username);
			params.put("UP", userTO.password);
			String arg = createParams(params);
			writer.write(arg);
			writer.flush();
			writer.close();
			// 响应对象
			response = getResponse(conn);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}
	
	/**
	 * 注册
	 * @param userTO
	 * @return
	 * @throws java.io.IOException
	 */
	public ResponseTO registe(UserTO userTO) throws IOException,SAXException,ParserConfigurationException{
		ResponseTO response = new ResponseTO();
		
		// Same session shortcut as login, so no register request is sent while a session id is
		// held.
		String sessionId = Global.getSessionId();
		if(sessionId != null){
			response.sessionId = sessionId;
		}else {
			URL url = new URL("https://api.sales-backend.example/"
					+ "user.ashx?ac=register&cmprs=1");
			HttpURLConnection conn = getConnection(url);
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			Writer writer = new OutputStreamWriter(os, "UTF-8");
			HashMap<String, String> params = new HashMap<String, String>();
			// Field names differ from login's UN and UP; registertype is sent as the string 3.
			params.put("loginname", userTO.username);
			params.put("loginpwd", userTO.password);
			params.put("registertype", String.valueOf(3));
			String arg = createParams(params);
			writer.write(arg);
			writer.flush();
			writer.close();
			// 响应对象
			response = getResponse(conn);
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return response;
	}
}
