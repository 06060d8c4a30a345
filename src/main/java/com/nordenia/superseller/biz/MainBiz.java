/*
 * Reads and writes the app's own content-provider tables (customers, customer phone numbers in
 * URI_DIRECTORY, teams, logs, performance, tags, system messages, timer tasks) and reads the
 * phone's contacts, call log and SMS store. Adding customers from contacts and moving customers
 * between teams share one write sequence: insert or update the customer row, insert a log row
 * naming the team, write the log's id and time back onto the customer, adjust team memberCount,
 * and add a performance row when the target team's teamCode is 100. Every new row gets its id from
 * getMaxId, inherited from PersistentBiz, just before its insert. Listing goes through
 * findCustomerTOByTeamOrTag, which builds SQL with getFilterString and then filters again in
 * memory by days since the last log. The textDictionary field is state that persists across
 * getContacts calls on the same instance.
 */
package com.nordenia.superseller.biz;

import static com.nordenia.superseller.Constants.Provider.URI_CUSTOMER;
import static com.nordenia.superseller.Constants.Provider.URI_DIRECTORY;
import static com.nordenia.superseller.Constants.Provider.URI_LOG;
import static com.nordenia.superseller.Constants.Provider.URI_PERFORMANCE;
import static com.nordenia.superseller.Constants.Provider.URI_SYS_MSG;
import static com.nordenia.superseller.Constants.Provider.URI_TAG;
import static com.nordenia.superseller.Constants.Provider.URI_TEAM;
import static com.nordenia.superseller.Constants.Provider.URI_TIMER_TASK;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Constants;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.ContactNameComparator;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.SysMsgVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the Context field ctx and getMaxId from PersistentBiz for every provider call and every new
 * row id.
 */
public class MainBiz extends PersistentBiz {
	/** 汉字首字母字典表 */
	public HashMap<String, String> textDictionary = new HashMap<String, String>();

	public MainBiz(Context ctx) {
		super(ctx);
	}

	/**
	 * 得到所有团队
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<TeamVO> getAllTeam(boolean asce) throws SQLException {
		// The sort is fixed to COL_ORDER ascending; TeamVO.fromCursor converts the cursor into the
		// list.
		Cursor cursor = ctx.getContentResolver().query(URI_TEAM, null, null,
				null, "COL_ORDER asc");
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		return list;
	}

	/**
	 * Builds one "?" per customer, so three customers give "COL_CUSTOMER_ID in (?,?,?)". Returns
	 * true when at least one row in URI_DIRECTORY matches.
	 */
	public boolean hasContacts(ArrayList<CustomerTO> choicedCustomers)
			throws SQLException {
		ArrayList<Long> customerIds = new ArrayList<Long>();
		// Only the ids are needed, so each customer contributes one bind argument.
		for (CustomerTO customer : choicedCustomers) {
			customerIds.add(customer.customerId);
		}
		StringBuilder where = new StringBuilder();
		where.append("COL_CUSTOMER_ID in ");
		where.append("(");
		int len = customerIds.size();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				where.append(",");
			}
			where.append("?");
		}
		where.append(")");

		// Ids are bound as strings, matching the "?" placeholders built above one for one.
		String[] selectionArgs = new String[customerIds.size()];
		for (int i = 0; i < len; i++) {
			selectionArgs[i] = "" + customerIds.get(i);
		}
		Cursor cursor = ctx.getContentResolver().query(URI_DIRECTORY,
				new String[] { "COL_ID" }, where.toString(), selectionArgs,
				null);
		// The row count is read before the cursor is closed; only the existence of a match
		// matters, not the rows.
		long count = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return (count > 0);
	}

	/**
	 * 来自联系人增加一个顾客
	 * 
	 * @param targetTeam
	 *            分配的目标团队
	 * @param money
	 *            该联系人成交的金额（针对赢单团队）
	 * @throws SQLException
	 */
	public void saveToCustomerFromContact(ContactTO contact, TeamVO targetTeam,
			double money) throws SQLException {
		// Inserts one customer built from a phone contact, optionally mirrors the number into the
		// system contacts, then writes the first log, bumps the team count and, for teamCode 100,
		// records the given money as performance.
		ContentResolver resolver = ctx.getContentResolver();
		CustomerVO customer = new CustomerVO();
		// The id is taken before the insert so the directory, log and performance rows below can
		// reference it.
		customer.customerId = getMaxId(URI_CUSTOMER);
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
		customer.firstText = contact.firstText;
		// shortText holds the upper-case short-character form of the name produced by StringUtils.
		customer.shortText = StringUtils.converterToShortChar(contact.name,
				CharCase.UPPER);
		customer.changeMillTime = System.currentTimeMillis();
		// The customer is inserted first without log fields; the update further down adds
		// lastLogId and lastLogTime once the log row exists.
		resolver.insert(URI_CUSTOMER, CustomerVO.createContentValue(customer));
		DirectoryVO directory;
		GregorianCalendar logCalendar = new GregorianCalendar();
		// 添加号码到customer
		if (contact.num != null) {
			directory = new DirectoryVO();
			directory.contactId = getMaxId(URI_DIRECTORY);
			directory.customerId = customer.customerId;
			// Stored numbers keep digits only: "+86 123-4567" loses "+86", then every non-digit,
			// giving "1234567".
			directory.num = contact.num.replace("+86", "").replaceAll("\\D", "");
			resolver.insert(URI_DIRECTORY,
					DirectoryVO.createContentValue(directory));
			// The "sync_add" preference, true when unset, decides whether the number is also
			// looked up and, if absent, added to the system contacts.
			boolean syncAdd = Global.getPrefer(ctx).getBoolean("sync_add", true);
			if (syncAdd) {
				//根据号码取raw_contact_id
				long rawId = 0;
		        // Two lookups: PhoneLookup finds a matching stored number, then the Phone table is
		        // queried with that exact stored form to get its raw contact id. rawId stays 0 if
		        // either lookup finds nothing.
		        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
		                Uri.encode(contact.num));
		        Cursor c = resolver.query(uri, new String[] {PhoneLookup.NUMBER}, null, null, null);
		        if (c != null) {
		            // A fresh cursor sits before the first row, so moveToFirst is required before
		            // reading column 0.
		            if (c.getCount() > 0 && !c.isFirst()) {
		                c.moveToFirst();
		                String num = c.getString(0);
		                Cursor c2 = ctx.getContentResolver().query(Phone.CONTENT_URI,
		        				new String[] { Phone.RAW_CONTACT_ID }, Phone.NUMBER + "=?", new String[] { num }, null);
		                if (c2 != null) {
		                    if (c2.getCount() > 0 && !c2.isFirst()) {
		                        c2.moveToFirst();
		                        rawId = c2.getLong(0);
		                    }
		                    c2.close();
		                }
		            }
		            c.close();
		        }
                
		        // Only numbers absent from the system contacts are added, as a three-step batch:
		        // an empty raw contact, a name row and a phone row.
		        if (rawId == 0) {
					//如果raw_contact_id == 0，说明本地联系人中没有找到该顾客，才添加到联系人
					ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(ContactsContract.RawContacts.CONTENT_URI);
					ContentValues values = new ContentValues();
					builder.withValues(values);
					operationList.add(builder.build());
		
					builder = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					// The back reference to operation 0 makes this data row use the raw contact id
					// produced by the first insert in the same batch.
					builder.withValueBackReference(
							StructuredName.RAW_CONTACT_ID, 0);
					builder.withValue(ContactsContract.Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE);
					// The display name is set to the phone number, not to contact.name.
					builder.withValue(StructuredName.DISPLAY_NAME, contact.num);
					operationList.add(builder.build());
		
					builder = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
					builder.withValue(Phone.NUMBER, contact.num);
					builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					builder.withValue(Data.IS_PRIMARY, 1);
					operationList.add(builder.build());
					// A failed batch is logged and reported but not rethrown, so the customer and
					// directory rows already inserted stay in place.
					try {
						ctx.getContentResolver().applyBatch(
								ContactsContract.AUTHORITY, operationList);
					} catch (Exception e) {
						NLog.e(e);
						ExceptionUtils.reportError(ctx, e);
					}
		        }
			}
		}
		// The target team is re-read by id to get its name for the log; if no row is found, no
		// log, count change or performance row is written for this customer.
		Cursor cursor = ctx.getContentResolver().query(URI_TEAM, null,
				"COL_ID=?", new String[] { customer.teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		// 添加第一条日志
		if (list != null && list.size() > 0) {
			TeamVO team = list.get(0);
			LogVO log = new LogVO();
			log.logId = getMaxId(URI_LOG);

			log.content = "";
			log.customerId = customer.customerId;
			long currentTimeMills = System.currentTimeMillis();
			log.dateTime = currentTimeMills;
			logCalendar.setTimeInMillis(currentTimeMills);
			log.simpleLogDate = Global.formatDate(logCalendar.getTime());
			// Type code 4 with the team name as description is the same pair changeCustomerTeam
			// writes.
			log.typeCode = 4;
			log.typeDesc = team.name;
			resolver.insert(URI_LOG, LogVO.createContentValue(log));
			customer.lastLogId = log.logId;
			customer.changeMillTime = currentTimeMills;
			customer.lastLogTime = log.dateTime;
			// The whole customer row is rewritten, now carrying the new log's id and time.
			resolver.update(URI_CUSTOMER,
					CustomerVO.createContentValue(customer), "COL_ID=?",
					new String[] { customer.customerId + "" });
			// The count is taken from the caller's targetTeam object, not the row just read, and
			// the caller's object is changed too.
			targetTeam.memberCount = targetTeam.memberCount + 1;
			resolver.update(URI_TEAM, TeamVO.createContentValue(targetTeam),
					"COL_ID=?", new String[] { targetTeam.teamId + "" });
			// 赢单团队，需要记录到业绩
			if (targetTeam.teamCode == 100) {
				PerformanceVO performance = new PerformanceVO();
				// A performance row is written only for a target team with teamCode 100; money is
				// the amount passed in.
				if (performance.performanceId == 0) {
					performance.performanceId = getMaxId(URI_PERFORMANCE);
				}
				performance.customerId = customer.customerId;
				performance.logId = log.logId;
				performance.money = money;
				performance.time = currentTimeMills;
				resolver.insert(URI_PERFORMANCE,
						PerformanceVO.createContentValue(performance));
			}
		}
	}

	/**
	 * 来自联系人的批量增加顾客
	 * 
	 * @param targetTeam
	 *            分配的目标团队
	 * @throws SQLException
	 */
	public void saveToCustomerFromContact(List<ContactTO> contacts,
			TeamVO targetTeam) throws SQLException {
		// Batch form of the contact import: no system-contact sync, performance money fixed at 0,
		// and the team count updated once after the loop.
		ContentResolver resolver = ctx.getContentResolver();
		CustomerVO customer;
		DirectoryVO directory;
		GregorianCalendar logCalendar = new GregorianCalendar();
		for (ContactTO contact : contacts) {
			customer = new CustomerVO();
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
			customer.firstText = contact.firstText;
			customer.email = "";
			customer.shortText = StringUtils.converterToShortChar(contact.name,
					CharCase.UPPER);
			customer.changeMillTime = System.currentTimeMillis();
			// customerId is filled from getMaxId only while it is still 0; each contact gets its
			// own id because each insert raises the maximum.
			if (customer.customerId == 0) {
				customer.customerId = getMaxId(URI_CUSTOMER);
			}
			resolver.insert(URI_CUSTOMER,
					CustomerVO.createContentValue(customer));
			// 添加号码到customer
			if (contact.num != null) {
				directory = new DirectoryVO();
				directory.contactId = getMaxId(URI_DIRECTORY);
				directory.customerId = customer.customerId;
				// Same digits-only normalisation as the single-contact version.
				directory.num = contact.num.replace("+86", "").replaceAll("\\D",
						"");
				resolver.insert(URI_DIRECTORY,
						DirectoryVO.createContentValue(directory));
			}

			// The team row is read again for every contact, only to supply its name to the log.
			Cursor cursor = resolver.query(URI_TEAM, null, "COL_ID=?",
					new String[] { customer.teamId + "" }, null);
			List<TeamVO> list = TeamVO.fromCursor(cursor);
			// 添加第一条日志
			if (list != null && list.size() > 0) {
				TeamVO team = list.get(0);
				LogVO log = new LogVO();
				log.logId = getMaxId(URI_LOG);

				log.content = "";
				log.customerId = customer.customerId;
				long currentTimeMills = System.currentTimeMillis();
				log.dateTime = currentTimeMills;
				logCalendar.setTimeInMillis(currentTimeMills);
				log.simpleLogDate = Global.formatDate(logCalendar.getTime());
				log.typeCode = 4;
				log.typeDesc = team.name;
				resolver.insert(URI_LOG, LogVO.createContentValue(log));
				customer.lastLogId = log.logId;
				customer.changeMillTime = currentTimeMills;
				customer.lastLogTime = log.dateTime;
				resolver.update(URI_CUSTOMER,
						CustomerVO.createContentValue(customer), "COL_ID=?",
						new String[] { customer.customerId + "" });
				// 赢单团队，需要记录到业绩
				if (targetTeam.teamCode == 100) {
					PerformanceVO performance = new PerformanceVO();
					if (performance.performanceId == 0) {
						performance.performanceId = getMaxId(URI_PERFORMANCE);
					}
					performance.customerId = customer.customerId;
					performance.logId = log.logId;
					performance.money = 0;
					performance.time = currentTimeMills;
					resolver.insert(URI_PERFORMANCE,
							PerformanceVO.createContentValue(performance));
				}
			} else {
				// A missing team row ends the whole method: the current customer and number are
				// already inserted, remaining contacts are skipped and memberCount is not updated.
				return;
			}
		}
		// 一个更新动作
		targetTeam.memberCount = targetTeam.memberCount + contacts.size();
		resolver.update(URI_TEAM, TeamVO.createContentValue(targetTeam),
				"COL_ID=?", new String[] { targetTeam.teamId + "" });
	}

	/**
	 * 改变顾客的团队和分组
	 * 
	 * @param customer
	 * @param targetTeam
	 * @return 新增了一条客户日志，有可能是0（意味添加客户不成功），不为0是成功了
	 * @throws SQLException
	 */
	public long changeCustomerTeam(CustomerVO customer, TeamVO targetTeam)
			throws SQLException {
		// Moves one customer to targetTeam: decrements the old team, increments the target,
		// records the order change, logs the move and rewrites the customer. Returns the new log
		// id, or 0 when the customer's current team row is not found, in which case nothing is
		// written.
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(URI_TEAM, null, "COL_ID=?",
				new String[] { customer.teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		long logId = 0;
		if (list != null && list.size() > 0) {
			TeamVO customerTeam = list.get(0);
			if (customerTeam != null) {
				// 减1
				customerTeam.memberCount = customerTeam.memberCount - 1;
				resolver.update(URI_TEAM,
						TeamVO.createContentValue(customerTeam), "COL_ID=?",
						new String[] { customerTeam.teamId + "" });
			}
			// 加1
			targetTeam.memberCount = targetTeam.memberCount + 1;
			resolver.update(URI_TEAM, TeamVO.createContentValue(targetTeam),
					"COL_ID=?", new String[] { targetTeam.teamId + "" });

			if (customerTeam == null) {
				customer.orderChangedStatus = 1;
			} else {
				// orderChangedStatus compares team order values: from order 3 to order 1 gives -1,
				// from 1 to 3 gives 1, equal orders give 0.
				if (customerTeam.order > targetTeam.order) {
					// 变高了
					customer.orderChangedStatus = -1;
				} else if (customerTeam.order < targetTeam.order) {
					// 变低了
					customer.orderChangedStatus = 1;
				} else {
					customer.orderChangedStatus = 0;
				}
			}
			// After this, customerTeam refers to the target, so the log description below carries
			// the target team's name.
			customerTeam = targetTeam;
			GregorianCalendar currentCalendr = new GregorianCalendar();
			// One calendar supplies both dateTime and simpleLogDate, so the two always describe
			// the same instant.
			long currentTimeMills = currentCalendr.getTimeInMillis();

			LogVO log = new LogVO();
			log.logId = getMaxId(URI_LOG);

			log.content = "";
			log.customerId = customer.customerId;
			log.dateTime = currentTimeMills;
			log.simpleLogDate = Global.formatDate(currentCalendr.getTime());
			log.typeCode = 4;
			log.typeDesc = customerTeam.name;
			resolver.insert(URI_LOG, LogVO.createContentValue(log));
			// teamId changes together with the last-log fields in one update, keeping the customer
			// row consistent with its newest log.
			customer.teamId = targetTeam.teamId;
			customer.lastLogId = log.logId;
			customer.lastLogType = log.typeDesc;
			customer.lastLogContent = log.content;
			customer.changeMillTime = currentTimeMills;
			customer.lastLogTime = log.dateTime;
			resolver.update(URI_CUSTOMER,
					CustomerVO.createContentValue(customer), "COL_ID=?",
					new String[] { customer.customerId + "" });
			// A non-zero result means the log row and customer update were both issued.
			logId = log.logId;
		}
		return logId;
	}

	/**
	 * 批量移动顾客到另一个团队
	 * 
	 * @param customers
	 * @param targetTeam
	 * @throws SQLException
	 */
	public void changeCustomerTeam(List<CustomerTO> customers,
			TeamVO targetTeam) throws SQLException {
		// Batch move of customers to targetTeam. Customers already in the target are counted and
		// skipped; the others get the same status, log and customer update as the single version,
		// plus a zero-money performance row for teamCode 100. The target count is written once at
		// the end.
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor;
		// Counts customers already in the target, so the final increment covers only the ones
		// actually moved.
		int notChangCount = 0;// 没改变数目
		long currentTimeMills = System.currentTimeMillis();
		// logCalendar is set once, so every log in the batch shares the start time's simpleLogDate
		// while dateTime advances per customer.
		GregorianCalendar logCalendar = new GregorianCalendar();
		logCalendar.setTimeInMillis(currentTimeMills);
		// Starting at time 1000 in a tight loop, successive customers get 1001, 1002 and so on,
		// unless the clock has moved further ahead.
		for (CustomerVO vo : customers) {
			// Each customer's log gets its own time: the unique index on (COL_MILL_TIME,
			// COL_TEAM_CODE) would otherwise keep only the last one.
			currentTimeMills = Math.max(currentTimeMills + 1, System.currentTimeMillis());
			// 查顾客所在团队
			cursor = resolver.query(URI_TEAM, null, "COL_ID=?",
					new String[] { vo.teamId + "" }, null);
			List<TeamVO> list = TeamVO.fromCursor(cursor);
			if (list != null && list.size() > 0) {
				TeamVO customerTeam = list.get(0);
				if (customerTeam != null) {
					// Equality is decided by TeamVO.equals; matching customers get no log, status
					// or count change.
					if (targetTeam.equals(customerTeam)) {
						notChangCount = notChangCount + 1;
						continue;
					}
				}
				if (customerTeam == null) {
					vo.orderChangedStatus = 1;
				} else {
					if (customerTeam.order > targetTeam.order) {
						// 变高了
						vo.orderChangedStatus = -1;
					} else if (customerTeam.order < targetTeam.order) {
						// 变低了
						vo.orderChangedStatus = 1;
					} else {
						vo.orderChangedStatus = 0;
					}
				}
				// changeMillTime is set to the same per-customer time used for the log below.
				vo.changeMillTime = currentTimeMills;
				// 对原团队的数量减1
				if (customerTeam != null) {
					// The old team is re-read before each decrement, so several customers leaving
					// the same team each subtract from the stored count rather than from a stale
					// copy.
					Cursor tempCursor = resolver.query(URI_TEAM, null,
							"COL_ID=?",
							new String[] { customerTeam.teamId + "" }, null);
					List<TeamVO> tmpList = TeamVO.fromCursor(tempCursor);
					if (tmpList != null && tmpList.size() > 0) {
						TeamVO tempTeam = tmpList.get(0);
						tempTeam.memberCount = tempTeam.memberCount - 1;
						resolver.update(URI_TEAM,
								TeamVO.createContentValue(tempTeam), "COL_ID=?",
								new String[] { tempTeam.teamId + "" });
					} else {
						// If the old team row cannot be re-read, the method stops: later customers
						// are not moved and the target count is not updated.
						return;
					}
				}
				customerTeam = targetTeam;
				LogVO log = new LogVO();
				log.logId = getMaxId(URI_LOG);
				log.content = "";
				log.customerId = vo.customerId;
				log.dateTime = currentTimeMills;
				// simpleLogDate comes from the batch start time, while dateTime is the
				// per-customer value.
				log.simpleLogDate = Global.formatDate(logCalendar.getTime());
				log.typeCode = 4;
				log.typeDesc = customerTeam.name;
				resolver.insert(URI_LOG, LogVO.createContentValue(log));
				vo.teamId = targetTeam.teamId;
				vo.lastLogId = log.logId;
				vo.lastLogType = log.typeDesc;
				vo.lastLogContent = log.content;
				vo.changeMillTime = currentTimeMills;
				vo.lastLogTime = log.dateTime;
				resolver.update(URI_CUSTOMER, CustomerVO.createContentValue(vo),
						"COL_ID=?", new String[] { vo.customerId + "" });
				// 赢单团队，需要记录到业绩
				if (targetTeam.teamCode == 100) {
					PerformanceVO performance = new PerformanceVO();
					if (performance.performanceId == 0) {
						performance.performanceId = getMaxId(URI_PERFORMANCE);
					}
					performance.customerId = vo.customerId;
					performance.logId = log.logId;
					performance.money = 0;
					performance.time = currentTimeMills;
					resolver.insert(URI_PERFORMANCE,
							PerformanceVO.createContentValue(performance));
				}
			} else {
				// A customer whose current team row is missing ends the batch the same way,
				// skipping the final target update.
				return;
			}
		}
		// 只执行一个update
		targetTeam.memberCount = targetTeam.memberCount
				+ (customers.size() - notChangCount);
		resolver.update(URI_TEAM, TeamVO.createContentValue(targetTeam),
				"COL_ID=?", new String[] { targetTeam.teamId + "" });
	}

	/**
	 * 获得联系人
	 * 
	 * @param directorys
	 *            所有号码
	 */
	public List<ContactTO> getContacts(List<DirectoryVO> directorys) {
		// Collects the customer's stored numbers as quoted SQL literals with each single quote
		// doubled: numbers 123 and 45'6 become ,'123','45''6'.
		StringBuffer whereBuffer = new StringBuffer();
		for (DirectoryVO directory : directorys) {
			if (directory.num != null && directory.num.length() > 0) {
				whereBuffer.append(",").append("'").append(directory.num.replace("'", "''"))
						.append("'");
			}
		}
		// The leading comma is cut off; with no stored numbers no exclusion clause is built.
		String where = whereBuffer.toString();
		if (where.length() > 0) {
			where = where.substring(1);
			// 号码要替换掉+86和-
			where = " replace(replace(replace(data1, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
		}
		List<ContactTO> contacts = new ArrayList<ContactTO>();
		// From Honeycomb on, the provider sorts by SORT_KEY_PRIMARY and the sort key supplies
		// initials; on older releases initials come from StringUtils and the list is sorted in
		// memory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Cursor c = ctx.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME,
							Phone.SORT_KEY_PRIMARY }, where, null,
					Phone.SORT_KEY_PRIMARY);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ContactTO contact = new ContactTO();
						contact.num = c.getString(0);
						contact.name = c.getString(1);
						String firstStr = "";
						// firstStr is set only for names longer than one character; one-character
						// names keep the key "" and so always take the sort-key branch.
						if (contact.name.length() > 1) {
							firstStr = contact.name.substring(0, 1);
						}
						if (textDictionary.containsKey(firstStr)) {
							contact.firstText = textDictionary.get(firstStr);
						} else {
							contact.firstText = "";
							// The sort key's first character becomes firstText and is cached under
							// the name's first character; for name "Anna Lee" with sort key "Anna
							// Lee" that stores "A" under "A". A sort key of one character or less
							// leaves firstText "" and caches nothing.
							firstStr = c.getString(2);
							if (firstStr.length() > 1) {
								contact.firstText = firstStr.substring(0, 1);
								textDictionary.put(contact.name.substring(0, 1),
										contact.firstText);
							}
						}
						// Rows without a number are dropped after the initial is worked out.
						if (contact.num != null && contact.num.length() > 0) {
							contacts.add(contact);
						}
						c.moveToNext();
					}
				}
				c.close();
			}
		} else {
			Cursor c = ctx.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, where,
					null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ContactTO contact = new ContactTO();
						contact.num = c.getString(0);
						contact.name = c.getString(1);
						// This branch takes the first character of every name, so a row needs a
						// non-empty display name.
						String firstStr = contact.name.substring(0, 1);
						if (textDictionary.containsKey(firstStr)) {
							contact.firstText = textDictionary.get(firstStr);
						} else {
							contact.firstText = StringUtils.converterToFirstChar(
									contact.name, CharCase.UPPER);
							textDictionary.put(contact.name.substring(0, 1),
									contact.firstText);
						}
						if (contact.num != null && contact.num.length() > 0) {
							contacts.add(contact);
						}
						c.moveToNext();
					}
				}
			}
			if (c != null) {
				c.close();
			}
			// Older releases get no provider sort order, so ContactNameComparator orders the
			// result here.
			Collections.sort(contacts, new ContactNameComparator());
		}
		return contacts;
	}

	/**
	 * 获得呼叫记录
	 * 
	 * @param currentPage
	 *            当前页
	 * @param directorys
	 *            所有号码
	 */
	public List<ContactTO> getCalls(int currentPage,
			List<DirectoryVO> directorys) {
		// Same exclusion list as getContacts, so calls from numbers already stored as customer
		// numbers are left out.
		StringBuffer whereBuffer = new StringBuffer();
		for (DirectoryVO directory : directorys) {
			if (directory.num != null && directory.num.length() > 0) {
				whereBuffer.append(",").append("'").append(directory.num.replace("'", "''"))
						.append("'");
			}
		}
		String where = whereBuffer.toString();
		if (where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(number, '+86', ''), '-', ''), ' ', '') not in (" + where + ")";
		}
		List<ContactTO> contacts = new ArrayList<ContactTO>();
		ContentResolver resolver = ctx.getContentResolver();

		// Paging goes through the sort order string: page 2 gives " limit 2*PAGE_SIZE,PAGE_SIZE",
		// skipping two full pages and returning the next one; page 0 is the first.
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.DATE, CallLog.Calls.TYPE }, where, null,
				CallLog.Calls.DEFAULT_SORT_ORDER + " limit "
						+ Constants.PAGE_SIZE * currentPage + ","
						+ Constants.PAGE_SIZE);
		// Call times are shown as month-day hour:minute.
		SimpleDateFormat formaer = new SimpleDateFormat("MM-dd HH:mm");
		if (c != null) {
			if (c.getCount() > 0) {
				if (!c.isFirst()) {
					c.moveToFirst();
					GregorianCalendar callCalendar = new GregorianCalendar();
					while (!c.isAfterLast()) {
						ContactTO contact = new ContactTO();
						String name = c.getString(c
								.getColumnIndex(CallLog.Calls.CACHED_NAME));
						String num = c.getString(c
								.getColumnIndex(CallLog.Calls.NUMBER));
						// Without a cached name the number stands in as the name, and the initial
						// is taken from it.
						if (name == null) {
							contact.name = num;
						} else {
							contact.name = name;
						}
						contact.firstText = StringUtils.converterToFirstChar(contact.name, CharCase.UPPER);
						contact.num = num;
						callCalendar.setTimeInMillis(c.getLong(c
								.getColumnIndex(CallLog.Calls.DATE)));
						contact.simpleDate = formaer.format(callCalendar
								.getTime());
						contacts.add(contact);
						c.moveToNext();
					}
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return contacts;
	}

	/**
	 * 获得短信记录
	 * 
	 * @param currentPage
	 *            当前页
	 * @param directorys
	 *            所有号码
	 */
	public List<ContactTO> getSms(int currentPage,
			List<DirectoryVO> directorys) {
		// Same exclusion list built from stored customer numbers, applied here to SMS sender
		// addresses.
		StringBuffer whereBuffer = new StringBuffer();
		for (DirectoryVO directory : directorys) {
			if (directory.num != null && directory.num.length() > 0) {
				whereBuffer.append(",").append("'").append(directory.num.replace("'", "''"))
						.append("'");
			}
		}
		Uri uri = Uri.parse("content://sms");
		ArrayList<ContactTO> contacts = new ArrayList<ContactTO>();
		String where = whereBuffer.toString();
		if (where.length() > 0) {
			where = where.substring(1);
			where = "replace(replace(replace(address, '+86', ''), '-', ''), ' ', '') not in (" + where + ") and ";
		}
		ContentResolver resolver = ctx.getContentResolver();
		// Messages are paged newest first, with the same offset,count scheme as getCalls.
		Cursor c = resolver.query(uri, new String[] { "address", "body", "date" },
			where + " address is not null ", null, " date desc limit "
			+ Constants.PAGE_SIZE * currentPage + "," + Constants.PAGE_SIZE);
		if (c != null) {
			if (c.getCount() > 0) {
				if (!c.isFirst()) {
					c.moveToFirst();
					GregorianCalendar smsCalendar = new GregorianCalendar();
					while (!c.isAfterLast()) {
						String num = c.getString(c
							.getColumnIndexOrThrow("address"));
						// For each message, a Data-table query by phone MIME type and exact
						// address looks up a display name, adding one extra query per message.
						String[] prjection = { Contacts.DISPLAY_NAME };
						String selection = ContactsContract.Data.MIMETYPE
							+ "=? and " + Phone.NUMBER + "=?";
						String[] selectionArgs = new String[] {
							Phone.CONTENT_ITEM_TYPE, num };
						String name = null;
						Cursor c2 = resolver.query(
								ContactsContract.Data.CONTENT_URI, prjection,
								selection, selectionArgs,
								Contacts.DISPLAY_NAME);
						if (c2 != null) {
							if (!c2.isFirst()) {
								c2.moveToFirst();
								if (!c2.isAfterLast()) {
									name = c2.getString(0);
								}
							}
						}
						if (c2 != null) {
							c2.close();
						}
						ContactTO contact = new ContactTO();
						// A missing or empty name falls back to the address.
						if (name == null || "".equals(name)) {
							contact.name = num;
						} else {
							contact.name = name;
						}
						contact.firstText = StringUtils.converterToFirstChar(contact.name, CharCase.UPPER);
						contact.num = c.getString(c
								.getColumnIndexOrThrow("address"));
						contact.smsContent = c.getString(c
								.getColumnIndexOrThrow("body"));
						long time = c.getLong(c.getColumnIndexOrThrow("date"));
						smsCalendar.setTimeInMillis(time);
						// Unlike getCalls, the date goes through Global.formatDate.
						contact.simpleDate = Global
								.formatDate(smsCalendar.getTime());
						// Advancing before the add is harmless because the contact has already
						// been filled from the current row.
						c.moveToNext();
						contacts.add(contact);
					}
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return contacts;
	}

	/**
	 * 获取顾客，分页
	 * 
	 * @param team
	 * @param isShowingTag
	 *            是否根据tag查询
	 * @param tagName
	 *            标签名
	 * @param customerFilterType
	 * @param orderType
	 * @param order
	 *            1，升序，2，降序
	 * @param currentPage
	 *            第一页，第二页，0表示第一页
	 * @throws SQLException
	 */
	public ArrayList<CustomerTO> findCustomerTOByTeamOrTag(TeamVO team,
			boolean isShowingTag, String tagName, int customerFilterType,
			int orderType, int order, String containStr, int currentPage,
			boolean isQueryAll) throws SQLException {
		// Returns one page of customers for a team, a tag or all customers, optionally narrowed by
		// a search string, SQL-filtered by getFilterString, then filtered again and given
		// commLevel in memory.
		ContentResolver resolver = ctx.getContentResolver();
		// One timestamp feeds both the SQL windows and the day intervals below, so both checks use
		// the same moment.
		long currentTime = System.currentTimeMillis();

		String selection = null, sortOrder = null;
		String[] selectionArgs = null;
		List<CustomerVO> list = new ArrayList<CustomerVO>();
		// Tag mode takes priority; without it, a null team or teamId 0 falls through to the
		// all-customers branch.
		if (isShowingTag || (team != null && team.teamId != 0)) {
			if (!isShowingTag) {
				if (!TextUtils.isEmpty(containStr)) {
					// The search string matches name, company, or any number in tab_contact, each
					// as a "%text%" pattern.
					selection = "COL_TEAM_ID=? and (COL_NAME like ?"
							+ "  or " + "col_id in"
							+ " (select col_customer_id from tab_contact where col_number like ?)"
							+ " or COL_COMPANY like ?" + ")";
					selectionArgs = new String[] { "" + team.teamId,
							"%" + containStr + "%", "%" + containStr + "%",
							"%" + containStr + "%" };
					selection = getFilterString(customerFilterType, currentTime,
							selection, true);
				} else {
					selection = "COL_TEAM_ID=?";
					selectionArgs = new String[] { "" + team.teamId };
					selection = getFilterString(customerFilterType, currentTime,
							selection, true);
				}
			} else {
				if (!TextUtils.isEmpty(containStr)) {
					// Tags are matched by substring, so tag "VIP" also matches a COL_TAGS value
					// containing "VIPX".
					selection = "COL_TAGS like ? and (COL_NAME like ?"
							+ " or col_id in" + " (select col_customer_id from tab_contact where col_number like ?)"
							+ " or COL_COMPANY like ?" + ")";
					selectionArgs = new String[] { "%" + tagName + "%",
							"%" + containStr + "%", "%" + containStr + "%",
							"%" + containStr + "%" };
					selection = getFilterString(customerFilterType, currentTime,
							selection, true);
				} else {
					selection = "COL_TAGS like ?";
					selectionArgs = new String[] { "%" + tagName + "%" };
					selection = getFilterString(customerFilterType, currentTime,
							selection, true);
				}
			}
			// 排序
			if (orderType == 1) {
				if (order == 2) {
					sortOrder = "COL_SHORT_TEXT desc";
				} else {
					sortOrder = "COL_SHORT_TEXT asc";
				}
			} else if (orderType == 2) {
				if (order == 2) {
					sortOrder = "COL_LOG_TIME desc";
				} else {
					sortOrder = "COL_LOG_TIME asc";
				}
			}
		} else {
			if (!TextUtils.isEmpty(containStr)) {
				// This clause has no outer parentheses; getFilterString wraps it before adding
				// time conditions.
				selection = "COL_NAME like ? or col_id in (select col_customer_id from tab_contact where col_number like ?) or COL_COMPANY like ?";
				selectionArgs = new String[] { "%" + containStr + "%",
						"%" + containStr + "%", "%" + containStr + "%" };
				selection = getFilterString(customerFilterType, currentTime,
						selection, true);
			} else {
				// With no search text the filter alone forms the selection; for filter types
				// without a clause it stays null and every customer is read.
				selection = getFilterString(customerFilterType, currentTime,
						selection, false);
			}
			// 排序
			if (orderType == 1) {
				if (order == 2) {
					sortOrder = "COL_SHORT_TEXT desc";
				} else {
					sortOrder = "COL_SHORT_TEXT asc";
				}
			} else if (orderType == 2) {
				if (order == 2) {
					sortOrder = "COL_LOG_TIME desc";
				} else {
					sortOrder = "COL_LOG_TIME asc";
				}
			}
		}

		// 生日筛选不分页
		if (customerFilterType != 5) {
			if (!isQueryAll) {
				sortOrder = sortOrder + " limit " + Constants.PAGE_SIZE
						* currentPage + "," + Constants.PAGE_SIZE;
			} else {
				// isQueryAll keeps the page offset but lifts the row count to 100000000.
				sortOrder = sortOrder + " limit " + Constants.PAGE_SIZE
						* currentPage + "," + 100000000;
			}
		}
		Log.d("winson", "selection:" + selection);
		Cursor customerCursor = resolver.query(URI_CUSTOMER, null, selection,
				selectionArgs, sortOrder);
		list = CustomerVO.fromCursor(customerCursor);
		ArrayList<CustomerTO> result = new ArrayList<CustomerTO>();
		GregorianCalendar todayCalendar = Global.getTodayCalendar();
		int todayYear = todayCalendar.get(Calendar.YEAR);
		long todayTimeMills = todayCalendar.getTimeInMillis();
		for (CustomerVO vo : list) {
			CustomerTO to = new CustomerTO(vo);
			// 得到所有联系电话
			List<DirectoryVO> direcrotys = DirectoryVO.fromCursor(resolver
					.query(URI_DIRECTORY, null, "COL_CUSTOMER_ID=?",
							new String[] { vo.customerId + "" }, null));
			if (direcrotys != null) {
				if (direcrotys.size() == 1) {
					to.contactsNums = direcrotys.get(0).num;
				} else {
					String nums = "";
					for (DirectoryVO direcroty : direcrotys) {
						nums = nums + "," + direcroty.num;
					}
					if (nums.length() > 0) {
						nums = nums.substring(1);
					}
					to.contactsNums = nums;
				}
			}
			// Missing initials are derived from the name.
			if (to.firstText == null) {
				to.firstText = StringUtils.converterToFirstChar(vo.name,
						CharCase.UPPER);
			}
			if (to.shortText == null) {
				to.shortText = StringUtils.converterToShortChar(vo.name, CharCase.UPPER);
			}

			// Whole days since the last log by integer division: 2.9 days count as 2.
			long interval = (currentTime - to.lastLogTime)
					/ 86400000L;
			switch (customerFilterType) {
			// Filter 0 returns every row with a level: under 3 days is 1, 3 to 6 is 2, 7 to 29 is
			// 3, 30 or more is 4; 10 days gives 3.
			case 0:
				if (interval < 3) {
					to.commLevel = 1;
				} else if (interval >= 3 && interval < 7) {
					to.commLevel = 2;
				} else if (interval >= 7 && interval < 30) {
					to.commLevel = 3;
				} else {
					to.commLevel = 4;
				}
				result.add(to);
				break;
			// The SQL already limited rows to this window. The interval check repeats it from the
			// same current time.
			case 2:
				if (interval >= 3) {
					if (interval < 7) {
						to.commLevel = 2;
					} else if (interval >= 7 && interval < 30) {
						to.commLevel = 3;
					} else {
						to.commLevel = 4;
					}
					result.add(to);
				}
				break;
			case 3:
				if (interval >= 7) {
					if (interval < 30) {
						to.commLevel = 3;
					} else {
						to.commLevel = 4;
					}
					result.add(to);
				}
				break;
			case 4:
				// Filter 4 uses level 4 for 30 to 99 days and 5 for 100 or more.
				if (interval >= 30) {
					if (interval < 100) {
						to.commLevel = 4;
					} else {
						to.commLevel = 5;
					}
					result.add(to);
				}
				break;
			case 5:
				// Customers with neither birthday set are skipped before any date parsing.
				if (StringUtils.isEmpty(to.solarBirthday)
						&& StringUtils.isEmpty(to.lunarBirthday)) {
					break;
				}
				long betweenday = getBirthdayBetween(todayYear, todayTimeMills, to);
				// Included when the next birthday is at most 7 days away, counting today as 0.
				if (betweenday <= 7) {
					result.add(to);
				}
				break;
			case 6:
				if (interval >= 100) {
					to.commLevel = 5;
					result.add(to);
				}
				break;
			// Filter 7 is restricted in SQL to customers with timer tasks today, so every row is
			// kept. Filter values not listed here, such as 1, add no rows.
			case 7:
				result.add(to);
				break;
			}
		}
		return result;
	}

	/**
	 * Appends a COL_LOG_TIME window or a timer-task subquery for the filter type. isAddOriginal
	 * wraps the existing selection in parentheses and joins it with "and"; other types return the
	 * selection unchanged.
	 */
	private String getFilterString(int customerFilterType, long currentTime,
			String selection, boolean isAddOriginal) {
		Calendar calendar = Calendar.getInstance();
		if (customerFilterType == 2) {
			// 3<x<=7
			calendar.setTimeInMillis(currentTime);
			// Type 2 keeps logs in (now-7 days, now-3 days]; with now at day 10, bigTime is day 7
			// and smallTime day 3.
			calendar.add(Calendar.DATE, -3);
			long bigTime = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, -4);
			long smallTime = calendar.getTimeInMillis();
			if (isAddOriginal) {
				selection = "(" + selection + ")" + " and COL_LOG_TIME > "
						+ smallTime + " and COL_LOG_TIME <= " + bigTime;
			} else {
				selection = "COL_LOG_TIME > " + smallTime
						+ " and COL_LOG_TIME <= " + bigTime;
			}
		} else if (customerFilterType == 3) {
			// 7<x<=30
			calendar.setTimeInMillis(currentTime);
			// Type 3 covers (now-30 days, now-7 days], reached by going back 7 and then 23 more
			// days.
			calendar.add(Calendar.DATE, -7);
			long bigTime = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, -23);
			long smallTime = calendar.getTimeInMillis();
			if (isAddOriginal) {
				selection = "(" + selection + ")" + " and COL_LOG_TIME > "
						+ smallTime + " and COL_LOG_TIME <= " + bigTime;
			} else {
				selection = "COL_LOG_TIME > " + smallTime
						+ " and COL_LOG_TIME <= " + bigTime;
			}
		} else if (customerFilterType == 4) {
			// 30<x<=100
			calendar.setTimeInMillis(currentTime);
			// Type 4 covers (now-100 days, now-30 days].
			calendar.add(Calendar.DATE, -30);
			long bigTime = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, -70);
			long smallTime = calendar.getTimeInMillis();
			if (isAddOriginal) {
				selection = "(" + selection + ")" + " and COL_LOG_TIME > "
						+ smallTime + " and COL_LOG_TIME <= " + bigTime;
			} else {
				selection = "COL_LOG_TIME > " + smallTime
						+ " and COL_LOG_TIME <= " + bigTime;
			}
		} else if (customerFilterType == 6) {
			// x>=100
			calendar.setTimeInMillis(currentTime);
			// Type 6 has only an upper bound: logs at least 100 days old.
			calendar.add(Calendar.DATE, -100);
			long bigTime = calendar.getTimeInMillis();
			if (isAddOriginal) {
				selection = "(" + selection + ")"
						+ " and COL_LOG_TIME <= " + bigTime;
			} else {
				selection = "COL_LOG_TIME <= " + bigTime;
			}
		} else if (customerFilterType == 7) {
			// 今天有任务提醒的顾客
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Today's date comes from System.currentTimeMillis, not from the currentTime argument.
			// Calendar.MONTH is zero-based, so January is compared as 0.
			if (isAddOriginal) {
				selection = "(" + selection + ")" + " and COL_ID in " + "(select COL_CUSTOMER_ID from TAB_TIMER_TASK"
			+ " where COL_YEAR = "+ calendar.get(Calendar.YEAR) + " and COL_MONTH = " + calendar.get(Calendar.MONTH) 
			+ " and COL_DATE = " + calendar.get(Calendar.DATE) + ")";
			} else {
				selection = "COL_ID in " + "(select COL_CUSTOMER_ID from TAB_TIMER_TASK"
			+ " where COL_YEAR = "+ calendar.get(Calendar.YEAR) + " and COL_MONTH = " + calendar.get(Calendar.MONTH) 
			+ " and COL_DATE = " + calendar.get(Calendar.DATE) + ")";
			}			
		}
		return selection;
	}

	/**
	 * 根据id取得团队
	 * 
	 * @param teamId
	 * @return
	 * @throws SQLException
	 */
	public TeamVO findTeamById(long teamId) throws SQLException {
		// Returns the first matching team, or null when none has this id.
		Cursor cursor = ctx.getContentResolver().query(URI_TEAM, null,
				"COL_ID=?", new String[] { teamId + "" }, null);
		List<TeamVO> list = TeamVO.fromCursor(cursor);
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	/**
	 * 排序
	 * 
	 * @param comparator
	 * @param order
	 */
	public void refreshSort(List result, Comparator comparator, int order) {
		// order 2 gives the comparator's order reversed; any other value keeps the comparator's
		// order.
		Collections.sort(result, comparator);
		if (order == 2) {
			Collections.reverse(result);
		}
	}

	/**
	 * 返回距下次生日的天数
	 * 
	 * @param todayYear
	 * @param todayTimeMills
	 * @param to
	 * @return
	 */
	private long getBirthdayBetween(int todayYear, long todayTimeMills,
			CustomerTO to) {
		// defaultBirthdayType 1 uses the solar birthday; any other value uses the lunar one,
		// converted to a solar date for the year.
		String[] birthdayDateArr;
		if (to.defaultBirthdayType == 1) {
			birthdayDateArr = to.solarBirthday.split("-");
		} else {
			birthdayDateArr = to.lunarBirthday.split("-");
		}
		// A birthday without a "-" returns Long.MAX_VALUE, so the 7-day test in the caller never
		// passes.
		if (birthdayDateArr.length < 2) {
			return Long.MAX_VALUE;
		}
		GregorianCalendar birthdayCalendar = new GregorianCalendar();
		// The time of day is zeroed so the day difference is computed from midnight.
		birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		birthdayCalendar.set(Calendar.MINUTE, 0);
		birthdayCalendar.set(Calendar.SECOND, 0);
		birthdayCalendar.set(Calendar.MILLISECOND, 0);
		int birthdayMonth, birthdayDay;
		// 格式为 月-日 或 年-月-日
		if (birthdayDateArr.length == 2) {
			// Calendar months are zero-based, so "03-15" becomes month 2.
			birthdayMonth = Integer.parseInt(birthdayDateArr[0]) - 1;
			birthdayDay = Integer.parseInt(birthdayDateArr[1]);
		} else {
			birthdayMonth = Integer.parseInt(birthdayDateArr[1]) - 1;
			birthdayDay = Integer.parseInt(birthdayDateArr[2]);
		}

		if (to.defaultBirthdayType == 1) {
			birthdayCalendar.set(todayYear, birthdayMonth,
					birthdayDay);
		} else {
			// The lunar conversion takes a one-based month, hence the +1.
			birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(
					todayYear, birthdayMonth + 1,
					birthdayDay);
		}
		// A birthday already past this year moves to next year: solar "03-05" checked on March 10
		// lands about 360 days ahead, while "03-15" gives 5.
		if (birthdayCalendar.getTimeInMillis() - todayTimeMills < 0) {
			if (to.defaultBirthdayType == 1) {
				birthdayCalendar.add(Calendar.YEAR, 1);
			} else {
				birthdayCalendar = CalendarUtils
						.sCalendarLundarToSolarCalendar(todayYear + 1,
								birthdayMonth + 1, birthdayDay);
			}
		}
		// Whole days by integer division; a birthday today gives 0.
		long betweenday = (birthdayCalendar.getTimeInMillis() - todayTimeMills)
				/ 86400000L;
		return betweenday;
	}

	/**
	 * 成交
	 * 
	 * @param performance
	 * @throws SQLException
	 */
	public void savePerformance(PerformanceVO performance) throws SQLException {
		// An id of 0 means unassigned, so the next id is taken from the table; any other id is
		// inserted as given.
		if (performance.performanceId == 0) {
			performance.performanceId = getMaxId(URI_PERFORMANCE);
		}
		ctx.getContentResolver().insert(URI_PERFORMANCE,
				PerformanceVO.createContentValue(performance));
	}

	/**
	 * 获得所有客户手机
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<DirectoryVO> getAllDirectorys() throws SQLException {
		Cursor cursor = ctx.getContentResolver().query(URI_DIRECTORY, null,
				null, null, null);
		return DirectoryVO.fromCursor(cursor);
	}

	/**
	 * 获得所有标签名，在标签管理使用
	 * 
	 * @return
	 * @throws SQLException
	 */
	public ArrayList<String> getAllTagNames() throws SQLException {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = ctx.getContentResolver().query(URI_TAG, null,
				null, null, null);
		List<TagVO> tags = TagVO.fromCursor(cursor);
		// Tag names come back in provider order, one per TagVO.
		for (int i = 0, size = tags.size(); i < size; i++) {
			result.add(tags.get(i).name);
		}
		return result;
	}

	/**
	 * 保存系统提示信息
	 * 
	 * @param vo
	 */
	public void saveSysMsg(SysMsgVO vo) {
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(URI_SYS_MSG, null, "COL_ID=?",
				new String[] { vo.sysMsgId + "" }, null);
		// Inserts only when no message with this id exists, so saving the same message twice
		// leaves one row.
		if (cursor.getCount() == 0) {
			resolver.insert(URI_SYS_MSG, SysMsgVO.createContentValue(vo));
		}
		cursor.close();
	}

	/**
	 * 进入手工试用
	 */
	public void testContacts() {
		// Reads one row of phone numbers and discards it; only the access to the contacts provider
		// takes place.
		ContentResolver resolver = ctx.getContentResolver();
		Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			new String[] { Phone.NUMBER }, null, null, Phone.NUMBER + " asc limit 0,1");
		if (c != null) {
			c.close();
		}
	}

	/**
	 * 进入手工试用
	 */
	public void testSms() {
		// Reads one SMS address and discards it, only touching the SMS provider.
		ContentResolver resolver = ctx.getContentResolver();
		Cursor c = resolver.query(Uri.parse("content://sms"), new String[] { "address" }, null, null,
				 "address asc limit 0,1");
		if (c != null) {
			c.close();
		}
	}

	/**
	 * 进入手工试用
	 */
	public void testCallRecords() {
		// Reads one call-log number and discards it, only touching the call log.
		Cursor cursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
				null, null, CallLog.Calls.NUMBER + " asc limit 0,1");
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 删除进度回调
	 */
	public interface DelCallback {
		/**
		 * current is the 1-based number of customers processed so far and total the list size.
		 */
		public void onUpdateProgress(int current, int total);
	}

	/**
	 * 批量删除顾客
	 */
	public boolean delCustomers(List<CustomerVO> vos, DelCallback callback)
			throws SQLException {
		// Deletes each customer in its own batch, together with its timer tasks, logs and numbers,
		// then decrements its team. Returns false if any batch or team update threw, but keeps
		// going with the remaining customers.
		boolean result = true;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentResolver resolver = ctx.getContentResolver();
		int pos = -1;
		CustomerVO currentCustomer;
		int count = vos.size();
		for (pos = 0; pos < count; pos++) {
			currentCustomer = vos.get(pos);
			// The list is reused, so it is cleared before building each customer's batch.
			operations.clear();
			// 删除顾客
			operations
					.add(ContentProviderOperation
							.newDelete(URI_CUSTOMER)
							.withSelection("COL_ID=?",
									new String[] { currentCustomer.customerId
											+ "" }).build());
			// Log ids are read before the batch runs, because the timer tasks keyed by log id must
			// be queued before the logs are deleted. A failure in this query is outside the try
			// and propagates.
			Cursor cursor = resolver.query(
					URI_LOG,
					null,
					"COL_CUSTOMER_ID=?",
					new String[] { currentCustomer.customerId + "" },
					null);
			List<LogVO> logList = LogVO.fromCursor(cursor);
			if(logList != null){
				for(LogVO log : logList){
					// 删除日志对应的任务提醒
					 operations.add(ContentProviderOperation
					 .newDelete(URI_TIMER_TASK)
					 .withSelection("COL_LOG_ID=?",
					 new String[] { log.logId + "" }) .build());
				}	
			}
			// 全部删除日志
			operations
					.add(ContentProviderOperation
							.newDelete(URI_LOG)
							.withSelection("COL_CUSTOMER_ID=?",
									new String[] { currentCustomer.customerId
											+ "" }).build());
			// 全部删除手机
			operations
					.add(ContentProviderOperation
							.newDelete(URI_DIRECTORY)
							.withSelection("COL_CUSTOMER_ID=?",
									new String[] { currentCustomer.customerId
											+ "" }).build());
			// 全部删除任务提醒
			operations
			.add(ContentProviderOperation
					.newDelete(URI_TIMER_TASK)
					.withSelection("COL_CUSTOMER_ID=?",
							new String[] { currentCustomer.customerId
									+ "" }).build());
			try {
					// The batch targets the app's own provider authority; a failure skips this
					// customer's team decrement and marks the result false.
					resolver.applyBatch("com.nordenia.superseller.CONTENT_PROVIDER", operations);
					Cursor teamCursor = ctx.getContentResolver().query(URI_TEAM,
							null, "COL_ID=?",
							new String[] { currentCustomer.teamId + "" }, null);
					List<TeamVO> list = TeamVO.fromCursor(teamCursor);
					if (list != null && list.size() > 0) {
						TeamVO team = list.get(0);
						// The team count drops only after the deletes have succeeded.
						team.memberCount = team.memberCount - 1;
						resolver.update(URI_TEAM,
								TeamVO.createContentValue(team),
								"COL_ID=?",
								new String[] { team.teamId + "" });
					}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (callback != null) {
					// Progress is reported in finally, so the callback fires once per customer
					// whether or not its delete succeeded.
					callback.onUpdateProgress(pos + 1, count);
				}
			}
		}
		return result;
	}
}
