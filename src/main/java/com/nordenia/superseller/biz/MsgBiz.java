/*
 * Backs the message screens: it lists the distinct recipient usernames from stored messages and
 * builds customer id/name pairs for a picker. Its send method posts a push message as form
 * parameters over HTTP, first appending the selected customer's name, company and numbers to the
 * text. When the server reports success in both code and msg, send stores the message locally as
 * sent.
 */
package com.nordenia.superseller.biz;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.SpinnerValuePairTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.MsgVO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class MsgBiz extends PersistentBiz {

	public MsgBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * The TreeSet removes duplicate usernames and sorts the rest in ascending String order. Every
	 * stored username must be non-null, because a null can't be compared.
	 */
	public ArrayList<String> getAllNames() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_MSG,
				null, null, null, null); 
		List<MsgVO> msgs = MsgVO.fromCursor(cursor);
		
		ArrayList<String> names = new ArrayList<String>();
		for (MsgVO msg : msgs) {
			names.add(msg.username);
		}
		
		ArrayList<String> tmpList = new ArrayList<String>();
		tmpList.addAll(new TreeSet<String>(names)) ;
		
		return tmpList;
	}

	/**
	 * Pairs come back in the provider's row order, one per customer.
	 */
	public ArrayList<SpinnerValuePairTO> getAllCustomerPairs() throws SQLException {
		Cursor customerCursor = ctx.getContentResolver().query(Constants.Provider.URI_CUSTOMER, null, null, null, null);
		
		List<CustomerVO> customers = CustomerVO.fromCursor(customerCursor);
		ArrayList<SpinnerValuePairTO> results = new ArrayList<SpinnerValuePairTO>();
		for (CustomerVO customer : customers) {
			SpinnerValuePairTO to = new SpinnerValuePairTO(customer.customerId, customer.name);
			results.add(to);
		}
		
		return results;
	}

	/**
	 * The connection's output stream is opened before the parameters are built. The finally block
	 * then closes the writer and disconnects on every path, including when the request or the JSON
	 * parsing throws.
	 */
	public JSONObject send(String username, String content, long customerId, String bindedUsername) throws IOException, SAXException, ParserConfigurationException, JSONException, SQLException {
		URL url = new URL("https://push.example/xsbb/API/jpush.aspx?mth=send");
		HttpURLConnection conn = getSendConnection(url);

		OutputStream bos = new BufferedOutputStream(conn.getOutputStream());
		Writer writer = new OutputStreamWriter(bos, "UTF-8");
		try {
		
			// A customerId of 0 means no customer details are appended. For example, with numbers
			// 111 and 222 the text "hi" becomes "hi( Shop Co No. 111,No. 222 )".
			if (customerId != 0) {
				CustomerVO customer = null;
				List<CustomerVO> list = CustomerVO.fromCursor(ctx.getContentResolver().query(Constants.Provider.URI_CUSTOMER,
						null, "COL_ID=?", 
						new String[]{customerId + ""}, null));
				if (list != null && list.size() > 0) {
					customer = list.get(0);
				} 
				List<DirectoryVO> directorys = DirectoryVO.fromCursor(ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY,
						null, "COL_CUSTOMER_ID=?",
						new String[]{customerId + ""}, null));
			
				String num = "";
				for (DirectoryVO directory : directorys) {
					num += ",No. " + directory.num;
				}
			
				String name = customer == null ? "" : customer.name;
				String company = customer == null || customer.company == null ? "" : customer.company;
				// The leading comma is removed only when at least one number was added. With no
				// numbers, num stays empty.
				if (num.length() > 1) {
					num = num.substring(1);
				}
				content += "( " + name + " " + company + " " + num + " )";
			}
		
			// The push payload carries the text as message, the sender's bound username as title,
			// and the send time in milliseconds as extras.
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("message", content);
			jsonContent.put("title", bindedUsername);
			jsonContent.put("extras", System.currentTimeMillis());
		
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("receiver_value", username);
			params.put("msg_type", String.valueOf(2));
			params.put("msg_content", jsonContent.toString());
			params.put("platform", "android");
			String arg = createParams(params);
			writer.write(arg);
			writer.flush();
			writer.close();
		
			// The message is saved only when both code and msg are 0. The stored content includes
			// the appended customer details, and type 1 marks it as sent.
			JSONObject response = getJsonResponse(conn);
			int code = response.optInt("code");
			if (code == 0) {
				int status = response.optInt("msg");
				if (status == 0) {// send success
					MsgVO msg = new MsgVO();
					msg.username = username;
					msg.content = content;
					msg.msgId = getMaxId(Constants.Provider.URI_MSG);
					msg.time = System.currentTimeMillis();
					msg.type = 1;// 1: sent
				
					ctx.getContentResolver().insert(Constants.Provider.URI_MSG, MsgVO.createContentValue(msg));
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		
			return response;
		} finally {
			writer.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
