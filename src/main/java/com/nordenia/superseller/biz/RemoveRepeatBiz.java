/*
 * Finds customers that share a name and merges them. getRepeatCustomers reads every customer,
 * attaches each one's contact numbers and groups customers with the same name, keeping only names
 * that occur at least twice. merge then rebuilds the contact numbers of the kept customers from a
 * supplied list. It removes the other customers together with their logs and timer tasks, lowering
 * their team's member count.
 */
package com.nordenia.superseller.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveRepeatBiz extends PersistentBiz {

	public RemoveRepeatBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 查询所有重复项的客户列表
	 * @throws SQLException
	 */
	public HashMap<String, List<CustomerTO>> getRepeatCustomers()
			throws SQLException {
		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor = cr.query(Constants.Provider.URI_CUSTOMER,
				null,
				null,
				null,
				null);
		List<CustomerVO> customers = CustomerVO.fromCursor(cursor);
		HashMap<String, List<CustomerTO>> customerMap = new HashMap<String, List<CustomerTO>>();
		// 按客户名称进行比较，客户名称相同的即为重复项，并附带其联系号码
		// 同一名称的客户至少有两个才算重复
		int size=customers.size();
		// Each customer is compared with every later one, and each comparison runs a directory
		// query, so n customers cost on the order of n squared queries; names are compared with
		// equals, so they must be non-null.
		for (int i = 0; i < size; i++) {
			List<CustomerTO> rlist = new ArrayList<CustomerTO>();
			CustomerVO c = customers.get(i);

			// 取出每个客户对应的联系方式集合
			DirectoryVO condition = new DirectoryVO();
			condition.customerId = c.customerId;
			Cursor c_cursor = cr.query(Constants.Provider.URI_DIRECTORY,
					null,
					"COL_CUSTOMER_ID=?",
					new String[]{""+c.customerId},
					null);
			
			List<DirectoryVO> directorys = DirectoryVO.fromCursor(c_cursor);

			CustomerTO cto = new CustomerTO(c);

			// Every number is followed by a semicolon, e.g. numbers 123 and 456 give 123;456; and
			// a customer without numbers gets an empty string.
			StringBuffer numBuffer = new StringBuffer();
			for (DirectoryVO directory : directorys) {
				numBuffer.append(directory.num).append(";");
			}

			cto.contactsNums = numBuffer.toString();

			// Only the first customer carrying a name builds its group; once that group of two or
			// more is stored, later customers with the name are skipped here.
			if (!customerMap.containsKey(c.name)) {
				rlist.add(cto);

				for (int j = i + 1; j < size; j++) {
					CustomerVO cc = customers.get(j);

					// 取出每个客户对应的联系方式集合
					DirectoryVO condition1 = new DirectoryVO();
					condition1.customerId = cc.customerId;
					
					Cursor cursor1 = cr.query(Constants.Provider.URI_DIRECTORY,
										null,
										"COL_CUSTOMER_ID=?",
										new String[]{""+cc.customerId},
										null);
					
					List<DirectoryVO> ccdirectorys = DirectoryVO
							.fromCursor(cursor1);

					CustomerTO ccto = new CustomerTO(cc);

					StringBuffer ccnumBuffer = new StringBuffer();
					for (DirectoryVO directory : ccdirectorys) {
						ccnumBuffer.append(directory.num).append(";");
					}

					ccto.contactsNums = ccnumBuffer.toString();

					// 跟第一个比较
					if (c.name.equals(cc.name)) {
						rlist.add(ccto);
					}
				}

				// 至少有两条或两条以上才完成比较之
				if (rlist.size() > 1) {
					customerMap.put(c.name, rlist);
				}
			}
		}
		return customerMap;
	}

	/**
	 * 合并重复项：重建所选客户的联系号码，并删除多余的客户及其记录
	 * @throws SQLException
	 */
	public void merge(List<CustomerVO> choiced,
			List<CustomerVO> delCustomers,
			List<DirectoryVO> directorys)
			throws SQLException {
		// 删除重复项的客户号码联系人
		ContentResolver cr = ctx.getContentResolver();
		// The kept customers' old numbers are all deleted first, so directorys must carry the
		// complete set of numbers to keep, including ones already stored.
		for (CustomerVO customer : choiced) {
			cr.delete(Constants.Provider.URI_DIRECTORY,
					"COL_CUSTOMER_ID=?",
					new String[] { customer.customerId + "" });
		}
		for (DirectoryVO directory : directorys) {
			// Each insert happens before the next getMaxId call, so consecutive new rows get
			// increasing ids, e.g. max 10 gives 11, then 12.
			if(directory.contactId == 0){
				directory.contactId = getMaxId(Constants.Provider.URI_DIRECTORY);
			}
			cr.insert(Constants.Provider.URI_DIRECTORY, DirectoryVO.createContentValue(directory));
		}
		for (CustomerVO customer : delCustomers) {
			// 删除之前把客户所在部门的人数修改
			Cursor cursor = ctx.getContentResolver().query(
					Constants.Provider.URI_TEAM, 
					null,
					"COL_ID=?",
					new String[] { customer.teamId + "" }, 
					null);
			List<TeamVO> list = TeamVO.fromCursor(cursor);
			
			// The team count drops by one per deleted customer, before the customer row goes; a
			// customer whose team row is missing is deleted with no count change.
			if (list != null && list.size() > 0) {
				TeamVO team = list.get(0);
				team.memberCount  --;
				cr.update(Constants.Provider.URI_TEAM,
								TeamVO.createContentValue(team),
								"COL_ID=?",
								new String[] { team.teamId + "" });
			}
			
			// The customer's logs and timer tasks are then removed by COL_CUSTOMER_ID.
			cr.delete(Constants.Provider.URI_CUSTOMER,
					"COL_ID=?",
					new String[] { customer.customerId + "" });
			cr.delete(Constants.Provider.URI_LOG,
					"COL_CUSTOMER_ID=?",
					new String[] { customer.customerId + "" });
			cr.delete(Constants.Provider.URI_TIMER_TASK,
					"COL_CUSTOMER_ID=?",
					new String[] { customer.customerId + "" });
		}
	}
}
