/*
 * Imports customers from a JSON array in one content provider batch. Each element yields a
 * customer insert, a directory insert for its phone, a log insert, an update stamping that log on
 * the customer, and an update of team 1's member count. Nothing is written until applyBatch runs,
 * so IDs are offset by the element index to stay distinct within one call. A failed batch surfaces
 * as SQLException.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureBiz extends PersistentBiz {

	public CaptureBiz(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Requires a team row with COL_ID 1, since its name and memberCount are used for every
	 * element; an empty array still runs the team query and applies an empty batch.
	 */
	public void saveToCustomer(JSONArray array) throws SQLException, JSONException {
		
		int size = array.length();
		GregorianCalendar cal = new GregorianCalendar();

		TeamVO personalTeamVO = null;
		Cursor cursor = ctx.getContentResolver().query(
				Constants.Provider.URI_TEAM,
				null,
				"COL_ID=?",
				new String[]{"1"},
				null);

		List<TeamVO> list = TeamVO.fromCursor(cursor);
		if(list != null && list.size() > 0) {
			personalTeamVO = list.get(0);
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		for(int i = 0; i < size; i++) {
			JSONObject temp = array.getJSONObject(i);
			CustomerVO customer = new CustomerVO();
			
			// 生成ID
			customer.customerId = getMaxId(Constants.Provider.URI_CUSTOMER) + i;
			
			// 获取姓名
			customer.name = temp.optString("name");

			// 获取公司
			customer.company = temp.optString("company");

			// 获取家庭
			customer.family = temp.optString("family");

			// 获取爱好
			customer.habit = temp.optString("habit");

			// object and both birthday strings are set to empty, and every imported customer goes
			// to team 1.
			customer.object = "";

			// 获取备注
			customer.remark = temp.optString("remark");

			customer.defaultBirthdayType = 1;
			customer.lunarBirthday = "";
			customer.solarBirthday = "";
			customer.orderChangedStatus = 1;
			customer.teamId = 1;
			
			// 获取首拼以及缩拼
			customer.firstText = StringUtils.converterToFirstChar(customer.name, CharCase.UPPER);
			customer.shortText = StringUtils.converterToShortChar(customer.name, CharCase.UPPER);
			customer.changeMillTime = System.currentTimeMillis();
			customer.email = temp.optString("email");
			
			// This insert comes before the update of the same row below, since the update sets the
			// last-log fields that are only known after the log is built.
			operations.add(ContentProviderOperation
					.newInsert(Constants.Provider.URI_CUSTOMER)
					.withValues(CustomerVO.createContentValue(customer))
					.build());

			// 获取电话
			String num = temp.optString("phone");
			
			DirectoryVO directoryVO = new DirectoryVO();
			// 生成联系人ID
			directoryVO.contactId = getMaxId(Constants.Provider.URI_DIRECTORY) + i;
			directoryVO.customerId = customer.customerId;
			// The phone loses "+86" and then every non-digit, so "+86 123-45" is stored as
			// "12345"; a missing phone key gives an empty string.
			directoryVO.num = num.replace("+86", "").replaceAll("\\D", "");
			
			operations.add(ContentProviderOperation
					.newInsert(Constants.Provider.URI_DIRECTORY)
					.withValues(DirectoryVO.createContentValue(directoryVO))
					.build());

			// 生成日志
			LogVO logVO = new LogVO();

			logVO.logId = getMaxId(Constants.Provider.URI_LOG) + i;
			logVO.content = "";
			logVO.customerId = customer.customerId;
			// Adding i gives each imported log a distinct, increasing time, in array order.
			logVO.dateTime = System.currentTimeMillis() + i;
			cal.setTimeInMillis(logVO.dateTime);
			logVO.simpleLogDate = Global.formatDate(cal.getTime());
			logVO.typeCode = 4;
			logVO.typeDesc = personalTeamVO.name;
			
			operations.add(ContentProviderOperation
					.newInsert(Constants.Provider.URI_LOG)
					.withValues(LogVO.createContentValue(logVO))
					.build());
			
			customer.lastLogId = logVO.logId;
			customer.changeMillTime = logVO.dateTime;
			customer.lastLogTime = logVO.dateTime;
			
			operations.add(ContentProviderOperation
					.newUpdate(Constants.Provider.URI_CUSTOMER)
					.withValues(CustomerVO.createContentValue(customer))
					.withSelection("COL_ID=?", 
							new String[]{customer.customerId + ""})
					.build());
			
			// The count grows in memory, and each element queues a full team update, so after the
			// batch the row holds the original count plus the array length.
			personalTeamVO.memberCount++;
			
			operations.add(ContentProviderOperation
					.newUpdate(Constants.Provider.URI_TEAM)
					.withValues(TeamVO.createContentValue(personalTeamVO))
					.withSelection("COL_ID=?",
							new String[]{personalTeamVO.teamId + ""})
					.build());
		}
		
		// Batch failures are rethrown as SQLException so callers can tell the rows were not saved.
		try {
			// The batch is sent to the authority named in the string, not through a Uri.
			ctx.getContentResolver().applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", operations);
		} catch (RemoteException e) {
			throw new SQLException(e.toString(), e);
		} catch (OperationApplicationException e) {
			throw new SQLException(e.toString(), e);
		}
	}
}
