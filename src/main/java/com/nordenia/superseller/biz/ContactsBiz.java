/*
 * Moves people from the phone's contacts into the app's own customer records, and lists contacts,
 * calls and messages that are not yet customers. The app's data sits in its own content-provider
 * tables: customer, directory (one row per phone number), team, log and performance.
 * saveToCustomerFromContact takes a contact whose num may join several numbers with "%%", as
 * getContacts builds it. A single number goes through saveSingleCustomer; several create one
 * customer, and each number then goes through saveMultiCustomer. Both store a digits-only
 * directory row and can also add the number to the system contacts; the import then writes a log
 * row, updates the team count and may add a performance row. The readers take the stored directory
 * rows, usually from getAllDirectorys, and build a SQL "not in" list from them so that numbers
 * already stored are left out.
 */
package com.nordenia.superseller.biz;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TeamVO;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ContactsBiz extends PersistentBiz {

	public HashMap<String, String> textDictionary = new HashMap<String, String>();

	public ContactsBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 获得所有分组
	 */
	public List<TeamVO> getAllTeam(boolean asce) throws SQLException {
		// Teams always come back in ascending COL_ORDER. TeamVO.fromCursor turns the rows into the
		// list.
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, null, null, "COL_ORDER asc");
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		return list;
	}

	/**
	 * 通讯录中是否存在已经存在的客户
	 *
	 * @param choicedCustomers
	 */
	public boolean hasContacts(ArrayList<CustomerTO> choicedCustomers) throws SQLException {
		// Returns true when at least one directory row belongs to any of the given customers. The
		// cursor returns only COL_ID because only the row count is used.
		ArrayList<Long> customerIds = new ArrayList<Long>();

		for (CustomerTO customerTO : choicedCustomers) {
			customerIds.add(customerTO.customerId);
		}

		StringBuilder sb = new StringBuilder();
		// This builds one placeholder for each customer, e.g. three customers give
		// "COL_CUSTOMER_ID in (?,?,?)". The customer ids are compared with the directory rows' owner.
		sb.append("COL_CUSTOMER_ID in ");
		sb.append("(");
		int len = customerIds.size();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");
		// The ids are bound as strings in the same order as the placeholders. For example, ids 4,
		// 9 and 12 bind as "4", "9" and "12".
		String[] selectionArgs = new String[customerIds.size()];
		for (int i = 0; i < len; i++) {
			selectionArgs[i] = "" + customerIds.get(i);
		}
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY, new String[] { "COL_ID" }, sb.toString(), selectionArgs, null);

		// The count is read before the cursor is closed, because a closed cursor can no longer
		// report it.
		long count = cursor.getCount();
		if (cursor != null)
			cursor.close();
		return count > 0 ? true : false;

	}

	/**
	 * 判断directory表里面是否存在该号码
	 * @param num
	 */
	public boolean checkNum(String num) throws SQLException {
		boolean flag = false;
		String selection = "COL_NUMBER=?";
		// Whitespace and then every non-digit are stripped before the exact match on COL_NUMBER.
		// For example, "+86 10-1234" is looked up as "86101234", because this step does not remove
		// the +86 prefix the way the directory writers do.
		num = num.replaceAll("\\s*", "");
		num = num.replaceAll("\\D", "");
		String[] selectionArgs = new String[] { num };
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY, new String[] { "COL_CUSTOMER_ID" }, selection, selectionArgs, null);
		if (cursor.getCount() > 0) {
			flag = true;
		}
		if (cursor != null)
			cursor.close();
		return flag;
	}

	public void saveToCustomerFromContact(ContactTO contact, TeamVO targetTeam, double money) throws SQLException {
		ContentResolver cr = ctx.getContentResolver();
		// This rewrites num on the caller's object itself. After this step, a "%%" separator is
		// the only thing that marks several numbers.
		contact.num = contact.num.replaceAll("\\s*", "");
		// A contact from getContacts with one phone has no "%%" in num. A contact with two phones
		// has a num such as "111%%222" and goes to the branch below.
		if (!contact.num.contains("%%")) {
			saveSingleCustomer(contact, targetTeam, money, cr);
		} else {
			List<ContactTO> contactTOs = new ArrayList<>();
			CustomerVO customer = new CustomerVO();
			customer.customerId = getMaxId(Constants.Provider.URI_CUSTOMER);
			customer.name = contact.name;
			customer.company = "";
			customer.family = "";
			customer.habit = "";
			customer.object = "";
			customer.remark = "";
			customer.defaultBirthdayType = 0;
			customer.lunarBirthday = "";
			customer.solarBirthday = "";
			customer.orderChangedStatus = 1;
			customer.teamId = targetTeam.teamId;
			// The initial (letter strip) and initials (name sort, search), as the home screen's import stores them.
			customer.shortText = StringUtils.converterToShortChar(contact.name, CharCase.UPPER);
			customer.firstText = StringUtils.converterToFirstChar(contact.name, CharCase.UPPER);
			customer.changeMillTime = System.currentTimeMillis();
			// The customer row is inserted first so that every directory row written by
			// saveMultiCustomer can point at customer.customerId.
			cr.insert(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer));

			// With "111%%222", each number gets its own clone carrying just that number. If
			// cloning fails, that number is skipped and the loop goes on.
			String[] str = contact.num.split("%%");
			for (String num : str) {
				try {
					ContactTO contactTO = (ContactTO) contact.clone();
					contactTO.num = num;
					contactTOs.add(contactTO);
					saveMultiCustomer(customer, contactTO, targetTeam, money, cr);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

			// The team is read back from the provider only to check that it exists. If no row has
			// this id, no log, member count or performance record is written, but the customer and
			// its numbers stay.
			Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, "COL_ID=?", new String[] { customer.teamId + "" }, null);
			List<TeamVO> list = TeamVO.fromCursor(cursor);
			if (list != null && list.size() > 0) {
				TeamVO team = list.get(0);
				// 添加一条业务日志
				GregorianCalendar gc = new GregorianCalendar();

				LogVO log = new LogVO();
				log.logId = getMaxId(Constants.Provider.URI_LOG);
				log.content = "";
				log.customerId = customer.customerId;
				long currentTimeMills = System.currentTimeMillis();
				log.dateTime = currentTimeMills;
				gc.setTimeInMillis(currentTimeMills);
				log.simpleLogDate = Global.formatDate(gc.getTime());
				log.typeCode = 5;
				log.typeDesc = ctx.getResources().getString(R.string.import_add);
				cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
				// The customer row is rewritten with the new log's id, type and time. This makes
				// the import log the customer's latest entry.
				customer.lastLogId = log.logId;
				customer.changeMillTime = currentTimeMills;
				customer.lastLogType = ctx.getString(R.string.import_add);
				customer.lastLogTime = log.dateTime;
				cr.update(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer), "COL_ID=?", new String[] { customer.customerId + "" });

				// 更新目标分组的人数
				targetTeam.memberCount += 1;
				cr.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(targetTeam), "COL_ID=?", new String[] { targetTeam.teamId + "" });

				// 如果移动到了成交分组，要添加一条业绩记录
				if (targetTeam.teamCode == 100) {
					PerformanceVO performance = new PerformanceVO();
					if (performance.performanceId == 0) {
						performance.performanceId = getMaxId(Constants.Provider.URI_PERFORMANCE);
					}
					performance.customerId = customer.customerId;
					performance.logId = log.logId;
					performance.money = money;
					performance.time = currentTimeMills;
					cr.insert(Constants.Provider.URI_PERFORMANCE, PerformanceVO.createContentValue(performance));
				}
			}
		}
	}

	/**
	 * 为已建好的客户保存其中一个号码，必要时同步到系统通讯录
	 */
	private void saveMultiCustomer(CustomerVO customer, ContactTO contact, TeamVO targetTeam, double money, ContentResolver cr) throws SQLException {
		// Numbers already in the directory table are skipped entirely, and so is the
		// system-contacts sync for them. The customer row still exists even if all of its numbers
		// are skipped.
		if (!checkNum(contact.num) && contact.num != null) {
			DirectoryVO directory = new DirectoryVO();
			directory.contactId = getMaxId(Constants.Provider.URI_DIRECTORY);
			directory.customerId = customer.customerId;
			// The stored form drops "+86" and then all non-digits. For example, "+86 10-1234" is
			// stored as "101234", the form the readers' "not in" lists compare against.
			directory.num = contact.num.replace("+86", "").replaceAll("\\D", "");
			cr.insert(Constants.Provider.URI_DIRECTORY, DirectoryVO.createContentValue(directory));
			// The "sync_add" preference defaults to true, so the number is written to the system
			// contacts unless the user has turned this off.
			boolean syncAdd = Global.getPrefer(ctx).getBoolean("sync_add", true);
			if (syncAdd) {
				long rawId = 0;
				// PhoneLookup finds a system contact for this number. Its first stored number is
				// then matched exactly against Phone data1 to get raw_contact_id. rawId stays 0
				// when either query finds nothing.
				Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.num));
				Cursor c = cr.query(lookupUri, new String[] { "number" }, null, null, null);
				if (c != null) {
					// A freshly returned cursor is positioned before the first row, so isFirst is
					// false, and moveToFirst lands on the first match.
					if (c.getCount() > 0 && !c.isFirst()) {
						c.moveToFirst();
						String num = c.getString(0);
						Cursor c2 = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { "raw_contact_id" }, "data1=?", new String[] { num }, null);
						if (c2 != null && c2.getCount() > 0 && !c2.isFirst()) {
							c2.moveToFirst();
							rawId = c2.getLong(0);
						}
						if (c2 != null)
							c2.close();
					}
					c.close();
				}
				// 系统通讯录中没有该号码时新建一个联系人
				if (rawId == 0) {
					// The batch makes an empty raw contact and then a name row and a phone row.
					// Back reference 0 fills both rows' raw_contact_id with the id from the first
					// insert. The name row holds the number itself as the display name.
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
					ContentValues values = new ContentValues();
					builder.withValues(values);
					ops.add(builder.build());
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", 0);
					builder.withValue("mimetype", "vnd.android.cursor.item/name");
					builder.withValue("data1", contact.num);
					ops.add(builder.build());
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference("raw_contact_id", 0);
					builder.withValue("data1", contact.num);
					builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
					builder.withValue("is_primary", 1);
					ops.add(builder.build());
					// A failed batch is logged and reported but not rethrown. The local customer
					// and directory rows already written are kept.
					try {
						cr.applyBatch("com.android.contacts", ops);
					} catch (Exception e) {
						NLog.e(e);
						ExceptionUtils.reportError(ctx, e);
					}
				}
			}
		}
	}

	/**
	 * 保存只有一个号码的联系人为客户
	 */
	private void saveSingleCustomer(ContactTO contact, TeamVO targetTeam, double money, ContentResolver cr) throws SQLException {
		// The number is normalised in the same way as in checkNum. If it is already stored,
		// nothing is created: no customer, log or count change.
		if (!checkNum(contact.num.replaceAll("\\s*", "").replaceAll("\\D", ""))) {
			// Nothing in this method changes this value, so it stays -1. Because of that, the
			// original-team step below is skipped and the target count is simply raised by one.
			long originalTeamId = -1;
			CustomerVO customer = new CustomerVO();
			customer.customerId = getMaxId(Constants.Provider.URI_CUSTOMER);
			customer.name = contact.name;
			customer.company = "";
			customer.family = "";
			customer.habit = "";
			customer.object = "";
			customer.remark = "";
			customer.defaultBirthdayType = 0;
			customer.lunarBirthday = "";
			customer.solarBirthday = "";
			customer.orderChangedStatus = 1;
			customer.teamId = targetTeam.teamId;
			customer.shortText = StringUtils.converterToShortChar(contact.name, CharCase.UPPER);
			customer.firstText = StringUtils.converterToFirstChar(contact.name, CharCase.UPPER);
			customer.changeMillTime = System.currentTimeMillis();
			cr.insert(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer));
			GregorianCalendar gc = new GregorianCalendar();
			// A null num still produces a customer, its log and the team update, just with no
			// directory row and no sync.
			if (contact.num != null) {
				DirectoryVO directory = new DirectoryVO();
				directory.contactId = getMaxId(Constants.Provider.URI_DIRECTORY);
				directory.customerId = customer.customerId;
				directory.num = contact.num.replace("+86", "").replaceAll("\\D", "");
				cr.insert(Constants.Provider.URI_DIRECTORY, DirectoryVO.createContentValue(directory));
				boolean syncAdd = Global.getPrefer(ctx).getBoolean("sync_add", true);
				if (syncAdd) {
					long rawId = 0;
					Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.num));
					Cursor c = cr.query(lookupUri, new String[] { "number" }, null, null, null);
					if (c != null) {
						if (c.getCount() > 0 && !c.isFirst()) {
							c.moveToFirst();
							String num = c.getString(0);
							Cursor c2 = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { "raw_contact_id" }, "data1=?", new String[] { num }, null);
							if (c2 != null && c2.getCount() > 0 && !c2.isFirst()) {
								c2.moveToFirst();
								rawId = c2.getLong(0);
							}
							if (c2 != null)
								c2.close();
						}
						c.close();
					}
					// 系统通讯录中没有该号码时新建一个联系人
					if (rawId == 0) {
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
						ContentValues values = new ContentValues();
						builder.withValues(values);
						ops.add(builder.build());
						builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withValueBackReference("raw_contact_id", 0);
						builder.withValue("mimetype", "vnd.android.cursor.item/name");
						builder.withValue("data1", contact.num);
						ops.add(builder.build());
						builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withValueBackReference("raw_contact_id", 0);
						builder.withValue("data1", contact.num);
						builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
						builder.withValue("is_primary", 1);
						ops.add(builder.build());
						try {
							cr.applyBatch("com.android.contacts", ops);
						} catch (Exception e) {
							NLog.e(e);
							ExceptionUtils.reportError(ctx, e);
						}
					}
				}
			}

			// This is the same existence check as in the multi-number path. A missing team row
			// leaves a customer with no log, no count update and no performance record.
			Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, "COL_ID=?", new String[] { customer.teamId + "" }, null);
			List<TeamVO> list = TeamVO.fromCursor(cursor);
			if (list != null && list.size() > 0) {
				TeamVO team = list.get(0);
				// 添加一条业务日志
				LogVO log = new LogVO();
				log.logId = getMaxId(Constants.Provider.URI_LOG);
				log.content = "";
				log.customerId = customer.customerId;
				long currentTimeMills = System.currentTimeMillis();
				log.dateTime = currentTimeMills;
				gc.setTimeInMillis(currentTimeMills);
				log.simpleLogDate = Global.formatDate(gc.getTime());
				log.typeCode = 5;
				log.typeDesc = ctx.getResources().getString(R.string.import_add);
				cr.insert(Constants.Provider.URI_LOG, LogVO.createContentValue(log));
				customer.lastLogId = log.logId;
				customer.changeMillTime = currentTimeMills;
				customer.lastLogTime = log.dateTime;
				customer.lastLogType = ctx.getString(R.string.import_add);
				cr.update(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(customer), "COL_ID=?", new String[] { customer.customerId + "" });

				// 先更新原分组的人数
				TeamVO originalTeam = null;
				if (originalTeamId != -1) {
					Cursor originalTeamCursor = ctx.getContentResolver().query(Constants.Provider.URI_TEAM, null, "COL_ID=?", new String[] { originalTeamId + "" }, null);
					List<TeamVO> originalTeamList = TeamVO.fromCursor(originalTeamCursor);
					if (originalTeamList != null && originalTeamList.size() > 0) {
						originalTeam = originalTeamList.get(0);
						originalTeam.memberCount--;
						cr.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(originalTeam), "COL_ID=?", new String[] { originalTeam.teamId + "" });
					}
				}

				// 再更新目标分组的人数
				if (originalTeamId == targetTeam.teamId) {
					targetTeam.memberCount = originalTeam.memberCount + 1;
				} else {
					targetTeam.memberCount++;
				}
				cr.update(Constants.Provider.URI_TEAM, TeamVO.createContentValue(targetTeam), "COL_ID=?", new String[] { targetTeam.teamId + "" });

				// 如果移动到了成交分组，要添加一条业绩记录
				if (targetTeam.teamCode == 100) {
					PerformanceVO performance = new PerformanceVO();
					if (performance.performanceId == 0) {
						performance.performanceId = getMaxId(Constants.Provider.URI_PERFORMANCE);
					}
					performance.customerId = customer.customerId;
					performance.logId = log.logId;
					performance.money = money;
					performance.time = currentTimeMills;
					cr.insert(Constants.Provider.URI_PERFORMANCE, PerformanceVO.createContentValue(performance));
				}
			}
		}
	}

	/**
	 * current counts from 1 and size is the list length. For example, with three contacts the
	 * calls are (1,3), (2,3) and (3,3).
	 */
	public interface Callback {
		void onProgressUpdate(int current, int size);
	}

	/**
	 * @param contacts
	 * @param callback
	 */
	public void saveToCustomerFromContact(List<ContactTO> contacts, TeamVO targetTeam, Callback callback) throws SQLException {

		// Each contact is imported in turn with a money value of 0. Any performance record created
		// for a team with teamCode 100 therefore has 0 money.
		ContentResolver cr = ctx.getContentResolver();
		GregorianCalendar gc = new GregorianCalendar();

		final int size = contacts.size();
		int index = 1;

		for (ContactTO contact : contacts) {
			saveToCustomerFromContact(contact, targetTeam, 0);

			if (callback != null) {
				// Progress is reported after each contact's save has finished, so the last call
				// means every save has returned.
				callback.onProgressUpdate(index++, size);
			}

		}
	}

	/**
	 * Builds one ContactTO per system contact, holding all of that contact's unstored numbers
	 * joined with "%%". This is the format the import method splits back apart.
	 */
	public List<ContactTO> getContacts(List<DirectoryVO> directorys, String containStr) {
		ContentResolver cr = ctx.getContentResolver();
		StringBuffer stringBuffer = new StringBuffer();
		for (DirectoryVO direct : directorys) {
			if (!(direct.num == null || direct.num.length() == 0)) {
				// Stored numbers are quoted straight into the SQL text. For example, directory
				// numbers "111" and "222" give ",'111','222'".
				stringBuffer.append(",").append("'").append(direct.num).append("'");
			}
		}
		String where = stringBuffer.toString();

		// The leading comma is cut off. The column is compared after SQL removes "+86", "-" and
		// spaces, so "+86 111" matches a stored "111".
		if (where.length() > 0) {
			where = where.substring(1);
			where = " replace(replace(replace(data1, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
		}

		List<ContactTO> contacts = new ArrayList<ContactTO>();
		// A person can have several raw contacts sharing one contact id. The set keeps each id
		// once, in the order the ids were first seen.
		LinkedHashSet<Long> contactId = new LinkedHashSet<Long>();
		String[] nameSelectionArgs = null;

		if (!TextUtils.isEmpty(containStr)) {
			nameSelectionArgs = new String[] { "%" + containStr + "%" };
		}

		// With no search text the selection is null, so every raw contact is read. Otherwise
		// display_name must contain the text.
		Cursor names = cr.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
				nameSelectionArgs == null ? null : "display_name like ?",
				nameSelectionArgs, null);
		while(names.moveToNext()){
			contactId.add(names.getLong(0));
		}
		if (names != null) {
			names.close();
		}

        // One Phone query runs per contact. Its selection combines the "not in" filter with
        // contact_id, so only that contact's unstored numbers come back.
        for(Object id : contactId.toArray()){
            String queryWhere = "";
            if (where.length() > 0) {
                queryWhere = where + " and " ;
            }
            queryWhere = queryWhere  + " contact_id =? ";
     		String[] selectionArgs = new String[] { id.toString() };
			Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY , Phone.CONTACT_ID},
                    queryWhere, selectionArgs, Phone.SORT_KEY_PRIMARY); // 构建完where字符串再查询联系人中心
            // A contact whose numbers are all already stored returns no rows and is left out of
            // the result.
            if (c != null && c.getCount()>0) {
				ContactTO contact = new ContactTO();
				contact.num="";
				while (c.moveToNext()) {
					// Each number is cleaned and given a "%%" prefix. Name, sort text and id are
					// taken from the last row, which are the same for every row of one contact.
					contact.num +=  "%%" + c.getString(0).replaceAll("\\s*", "").replace("+86", "").replaceAll("\\D", "");
					contact.name = c.getString(1);
					contact.firstText = StringUtils.convertChineseToPinyin(c.getString(2));
					contact.id = c.getLong(3);
				}

				if (c != null) {
					c.close();
				}

				// This cuts the first "%%". For example, "%%111%%222" becomes "111%%222".
				contact.num = contact.num.substring(2);
				contact.num = contact.num.replace("//s*", "");
				contacts.add(contact);
			} else if (c != null) {
				c.close();
			}
		}

		return contacts;
	}

	/**
	 * 获取通讯录中全部联系人，并且不包含已经在顾客中心存在的
	 */
	public List<ContactTO> getContacts2(List<DirectoryVO> directorys, String containStr) {
		StringBuffer stringBuffer = new StringBuffer();
		for (DirectoryVO direct : directorys) {
			if (!(direct.num == null || direct.num.length() == 0)) {
				stringBuffer.append(",").append("'").append(direct.num).append("'");
			}
		}
		String where = stringBuffer.toString();
		String[] selectionArgs = null;

		if (where.length() > 0) {
			where = where.substring(1);
			where = " replace(replace(replace(data1, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
		}

		// The name filter is added with "and" when the number filter exists, and stands alone when
		// it does not.
		if (!TextUtils.isEmpty(containStr)) {
			if (where.length() > 0) {
				where = where + " and ";
			}
			where = where + "display_name like ? ";
			selectionArgs = new String[] { "%" + containStr + "%" };
		}

		List<ContactTO> contacts = new ArrayList<ContactTO>();
		Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY , Phone.CONTACT_ID},
				where, selectionArgs, Phone.SORT_KEY_PRIMARY); // 构建完where字符串再查询联系人中心
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();// 为遍历做准备，移动到第一条
			while (!c.isAfterLast()) {
				ContactTO contact = new ContactTO();
				String ss = c.getString(0).replaceAll("\\s*", "");
				ss = ss.replace("+86", "");
				ss = ss.replaceAll("\\D", "");
				contact.num = ss;
				contact.name = c.getString(1);
				contact.id = c.getLong(3);
				contact.firstText = StringUtils.convertChineseToPinyin(c.getString(2));
				// Rows whose number has no digits at all are dropped.
				if (ss != null && ss.length() > 0) {
					ss = ss.replace("//s*", "");
					contact.num = ss;
					contacts.add(contact);
				}
				c.moveToNext();
			}
			if (c != null) {
				c.close();
				c = null;
			}

		} else if (c != null) {
			c.close();
		}
		return contacts;
	}

	/**
	 * 获取当前页面通话记录
	 *
	 * @param currentPage
	 */
	public List<ContactTO> getCalls(int currentPage, List<DirectoryVO> directorys, String containStr) {

		StringBuffer stringBuffer = new StringBuffer();
		for (DirectoryVO direct : directorys) {
			if (!(direct.num == null || direct.num.length() == 0)) {
				stringBuffer.append(",").append("'").append(direct.num).append("'");
			}
		}
		String where = stringBuffer.toString();

		if (where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(number, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
		}

		String[] selectionArgs = null;
		if (!TextUtils.isEmpty(containStr)) {
			if (where.length() > 0) {
				where = where + " and ";
			}
			where = where + "name like ? ";
			selectionArgs = new String[] { "%" + containStr + "%" };
		}

		List<ContactTO> contacts = new ArrayList<ContactTO>();
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = cr.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE }, where,
				selectionArgs, CallLog.Calls.DATE + " DESC limit " + (Constants.PAGE_SIZE * currentPage) + "," + Constants.PAGE_SIZE);
		SimpleDateFormat formaer = new SimpleDateFormat("MM-dd HH:mm");
		if (null != c && c.getCount() > 0 && !(c.isFirst())) { // 如果是第一次，则必须把游标移动到第一条纪录上
			c.moveToFirst();
			GregorianCalendar gc = new GregorianCalendar();
			while (!c.isAfterLast()) {
				ContactTO contact = new ContactTO();
				String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				num = num.replaceAll("\\s*", "");
				num = num.replaceAll("\\D", "");
				// Calls with no cached name are shown by their digits-only number.
				if (name == null)
					contact.name = num;
				else
					contact.name = name;
				contact.firstText = StringUtils.converterToFirstChar(contact.name, CharCase.UPPER);
				contact.num = num.replace("//s*", "");
				gc.setTimeInMillis(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
				// Dates are shown as month-day hour:minute in the device's default time zone.
				contact.simpleDate = formaer.format(gc.getTime());
				contacts.add(contact);
				c.moveToNext();
			}
		}
		if (c != null) {
			c.close();
			c = null;
		}
		return contacts;
	}

	/**
	 * 获取短信方法2
	 */
	public List<ContactTO> getSms2(int currentPage ,List<DirectoryVO> directorys, String containStr){
		StringBuffer stringBuffer = new StringBuffer();
		for (DirectoryVO direct : directorys) {
			if (!(direct.num == null || direct.num.length() == 0)) {
				stringBuffer.append(",").append("'").append(direct.num).append("'");
			}
		}

		Uri uri = Uri.parse("content://sms");
		List<ContactTO> contacts = new ArrayList<ContactTO>();
		// 只查询地址不在客户中心的短信
		String where = stringBuffer.toString();
		if (where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(address, '+86', ''), '-', ''), ' ', '') not in (" + where + ") and ";
		}
		final ContentResolver cr = ctx.getContentResolver();
		Cursor cursor;
		cursor = cr.query(uri,
				new String[]{"address", "body", "date"},
				where + " address is not null ",
				null, " date desc limit " + (Constants.PAGE_SIZE * currentPage) + "," + Constants.PAGE_SIZE);
		if(cursor != null && cursor.getCount() > 0 && !(cursor.isFirst())) { // 如果是第一次，则必须把游标移动到第一条纪录上
			cursor.moveToFirst();
			GregorianCalendar gc = new GregorianCalendar();
			while(!cursor.isAfterLast()){
				String address = cursor.getString(cursor.getColumnIndexOrThrow("address")); //获取电话号码
				String[] projection = { ContactsContract.Data.DISPLAY_NAME };
				String selection = Phone.MIMETYPE + "=? and " + Phone.NUMBER + "=?";
				String[] selectionArgs = { Phone.CONTENT_ITEM_TYPE, address };
				// Each message makes one Data query for an exact number match. This only works
				// when the address is stored in the same form as the contact's number.
				Cursor c2 = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, ContactsContract.Data.DISPLAY_NAME);
				String name = null;
				if(c2!=null&&!(c2.isFirst())) {
					c2.moveToFirst();
					if (!c2.isAfterLast()) {
						name= c2.getString(0);
					}
				}
				if (c2 != null)
					c2.close();
				ContactTO smsTO = new ContactTO();
				if(name != null && !"".equals(name)) {
					smsTO.name = name;
				} else{
					smsTO.name = address;
				}
				smsTO.firstText = StringUtils.converterToFirstChar(smsTO.name, CharCase.UPPER);
				smsTO.num = cursor.getString(cursor.getColumnIndexOrThrow("address")).replace("\\s*", "").replaceAll("\\D", "");
				smsTO.smsContent = cursor.getString(cursor.getColumnIndexOrThrow("body"));
				long time = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
				gc.setTimeInMillis(time);
				smsTO.simpleDate = Global.formatDate(gc.getTime());
				cursor.moveToNext();
				// As in getSms, the search text must appear in the name shown.
				if(uri != null && (TextUtils.isEmpty(containStr) || smsTO.name.contains(containStr)))
					contacts.add(smsTO);
				if (c2 != null)
					c2.close();
			}
		}
		if (cursor != null)
			cursor.close();
		return contacts;
	}

	/**
	 * 获取短信 返回 smslist
	 *
	 * @param directorys
	 *            该电话本下联系人
	 */
	public List<ContactTO> getSms(int currentPage ,List<DirectoryVO> directorys, String containStr) {

		StringBuffer stringBuffer = new StringBuffer();
		for (DirectoryVO direct : directorys) {
			if (!(direct.num == null || direct.num.length() == 0)) {
				stringBuffer.append(",").append("'").append(direct.num).append("'");
			}
		}
		List<ContactTO> contacts = new ArrayList<ContactTO>();
		String where = stringBuffer.toString();
		if (where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(data1, '+86', ''), '-', ''), ' ', '') not in (" + where + ") ";
		}

		String[] selectionArgs = null;
		if (!TextUtils.isEmpty(containStr)) {
			if (where.length() > 0) {
				where = where + " and ";
			}
			where = where + " display_name like ? ";
			selectionArgs = new String[] { "%" + containStr + "%" };
		}

		List<ContactTO> allContactTO = new ArrayList<ContactTO>();
		final ContentResolver cr = ctx.getContentResolver();
		// 获取所有不存在在顾客中心的联系人
		String[] projection = { Phone.DISPLAY_NAME , Phone.NUMBER };
		// This reads every phone row that is not stored, filtered by display name, along with a
		// lightly cleaned number used both to build the list of message addresses and to match
		// names to them.
		Cursor c = cr.query(Phone.CONTENT_URI, projection, where, selectionArgs, null);
		while (c.moveToNext()) {
			ContactTO contactTO = new ContactTO();
			contactTO.name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
			contactTO.num = c.getString(c.getColumnIndex(Phone.NUMBER)).replace("+86", "").replace("-", "").replace(" ","");
			allContactTO.add(contactTO);
		}

		if (c != null) {
			c.close();
			c = null;
		}


		// Without matching contacts there are no addresses to ask for, so an empty list is
		// returned before the SMS provider is queried.
		if(allContactTO.size() == 0){
			return contacts;
		}

		// This second pass drops contacts whose digit form equals a stored number. The rest are
		// quoted into an "in" list of the addresses to fetch.
		StringBuffer stringBuffer2 = new StringBuffer();
		Iterator iterator = allContactTO.iterator();
		while (iterator.hasNext()) {
			ContactTO at = (ContactTO) iterator.next();
			String num = at.num.replaceAll("\\s*", "");
			num = num.replaceAll("\\D", "");
			boolean stored = false;
			for (DirectoryVO direct : directorys) {
				if (num.equals(direct.num)) {
					stored = true;
				}
			}
			if (stored) {
				iterator.remove();
			} else {
				stringBuffer2.append(",").append("'").append(num).append("'");
			}
		}
		try {
			String addwhere = stringBuffer2.toString();
			if (addwhere.length() > 0) {
				addwhere = addwhere.substring(1);
				addwhere = "replace(replace(replace(address, '+86', ''), '-', ''), ' ', '') in (" + addwhere + ") and ";
			}
			GregorianCalendar gc = new GregorianCalendar();
			Uri uri = Uri.parse("content://sms");
			Cursor cursor;
			cursor = cr.query(uri,
					new String[]{"address", "body", "date"},
					addwhere + " address is not null ",
					null, " date desc limit " + (Constants.PAGE_SIZE * currentPage) + "," + Constants.PAGE_SIZE);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactTO contactTO = new ContactTO();
					contactTO.num = cursor.getString(cursor.getColumnIndexOrThrow("address")).replace("+86", "").replace("-", "").replace(" ","");
					contactTO.smsContent = cursor.getString(cursor.getColumnIndexOrThrow("body"));
					long time = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
					gc.setTimeInMillis(time);
					contactTO.simpleDate = Global.formatDate(gc.getTime());
					// The name comes from a contact whose cleaned number equals the address. If
					// several contacts match, the last one in the list wins.
					for (ContactTO ct:allContactTO) {
						if(ct.num.equals(contactTO.num)){
							contactTO.name = ct.name;
						}
					}
					// A message with no matching contact is shown under its number.
					if (TextUtils.isEmpty(contactTO.name)) {
						contactTO.name = contactTO.num;
						contactTO.name = contactTO.name.replace("//s*", "");
					}
					contacts.add(contactTO);
				}
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			MobclickAgent.reportError(ctx, e);
		}

		return contacts;
	}

	/**
	 * 获取所有号码记录
	 */
	public List<DirectoryVO> getAllDirectorys() throws SQLException {
		// Returns every directory row. This is the list the readers above take as directorys, and
		// it supplies their exclusion lists.
		Cursor cursor = ctx.getContentResolver().query(Constants.Provider.URI_DIRECTORY, null, null, null, null);
		return DirectoryVO.fromCursor(cursor);
	}

}
