/*
 * Keeps customer records in the ORMLite store in step with their phone numbers (directory rows),
 * their logs and their team's memberCount. Each write runs inside one database transaction.
 * Creating a customer saves the customer and its numbers, imports the SMS history for each number
 * as type-3 logs, and adds a type-4 log naming the team. It then points the customer at that log
 * and raises the team count. Team moves adjust the team counts, set orderChangedStatus from team
 * order and add a type-4 log. Reads build CustomerTO lists filtered by days since the last log or
 * by an upcoming birthday, and parseJsonArr turns JSON into CustomerVO objects.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.CharCase;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.dao.CustomerDao;
import com.nordenia.superseller.dao.DBHelper;
import com.nordenia.superseller.dao.DirectoryDao;
import com.nordenia.superseller.dao.LogDao;
import com.nordenia.superseller.dao.TeamDao;
import com.nordenia.superseller.dao.TimerTaskDao;
import com.nordenia.superseller.to.ContactTO;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.SmsTO;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TimerTaskVO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business layer over five DAOs plus SmsBiz; it uses the ctx and dbHelper it hands to
 * PersistentBiz, and the unqualified getMaxId(String) calls resolve there too.
 */
public class CustomerBiz extends PersistentBiz{

	/**
	 * Each DAO wraps the ORMLite Dao that the helper returns for one entity class; all are built
	 * once in the constructor and shared by every method.
	 */
	private CustomerDao customerDao;
	private TeamDao teamDao;
	private LogDao logDao;
	private DirectoryDao directoryDao;
	private TimerTaskDao timerTaskDao;
	private SmsBiz smsBiz;
	
	public CustomerBiz(Context ctx, OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
		super(ctx, dbHelper);
		@SuppressWarnings("unused")
		DBHelper helper = (DBHelper) dbHelper;
		// Any SQLException from getDao aborts construction and is passed to the caller.
		Dao<CustomerVO, Long> customerDao  = dbHelper.getDao(CustomerVO.class);
		this.customerDao = new CustomerDao(customerDao);
		Dao<TeamVO, Long> teamDao  = dbHelper.getDao(TeamVO.class);
		this.teamDao = new TeamDao(teamDao);
		Dao<LogVO, Long> logDao  = dbHelper.getDao(LogVO.class);
		this.logDao = new LogDao(logDao);
		Dao<DirectoryVO, Long> directoryDao  = dbHelper.getDao(DirectoryVO.class);
		this.directoryDao = new DirectoryDao(directoryDao);
		Dao<TimerTaskVO, Long> timerTaskDao  = dbHelper.getDao(TimerTaskVO.class);
		this.timerTaskDao = new TimerTaskDao(timerTaskDao);
		// SmsBiz reads the SMS history that seeds type-3 logs whenever a number is attached to a
		// customer.
		smsBiz = new SmsBiz(ctx);
	}
	
	/**
	 * A customer whose id is 0 takes customerDao.getMaxId() before saving, while any other id is
	 * saved as given; doing both in one transaction keeps the id pick and the save together.
	 * Returns the id the customer holds after the save.
	 */
	public long save(final CustomerVO customer) throws SQLException {
		long newId = TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Long>() {
					public Long call() throws Exception {
						if(customer.customerId==0)
							customer.customerId = customerDao.getMaxId();
						customerDao.save(customer);
						return customer.customerId;
					}
		        });
		return newId;
	}
	
	/**
	 * Each customer with id 0 gets its own getMaxId call, made after the previous customer was
	 * saved; if any save throws, the whole list is rolled back.
	 */
	public void save(final List<CustomerVO> customers) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						Iterator<CustomerVO> cusIt = customers.iterator();
						while (cusIt.hasNext()) {
							CustomerVO customer = (CustomerVO) cusIt.next();
							if(customer.customerId==0)
								customer.customerId = customerDao.getMaxId();
							customerDao.save(customer);
						}
						return null;
					}
		        });
	}
	
	/**
	 * customerId 0 selects the create path, any other id the update path, which diffs the stored
	 * numbers against directorys by num.
	 */
	public void saveOrUpdate(final CustomerTO customer,final ArrayList<DirectoryVO> directorys) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						GregorianCalendar logCalendar = new GregorianCalendar();
						String logDesc = ctx.getString(R.string.sms);
						// The team map is only read on the create path, to find the customer's
						// team by teamId.
						List<TeamVO> teams = teamDao.getAllTeam();
						HashMap<Long, TeamVO> teamMap = new HashMap<Long, TeamVO>();
						if(teams.size() > 0) {
							for(TeamVO team	: teams) {
								teamMap.put(team.teamId, team);
							}
						}
						if(customer.customerId == 0){
							//new
							customerDao.save(customer);
							Iterator<DirectoryVO> iterator = directorys.iterator();
							while (iterator.hasNext()) {
								DirectoryVO directory= iterator.next();
								// Each directory is linked to whatever customerId the customer
								// holds after the save above.
								directory.customerId = customer.customerId;
								directoryDao.save(directory);
								// Every SMS returned for the number becomes a type-3 log that
								// copies the message's content, date and sysId, with simpleLogDate
								// formatted from that date.
								ArrayList<SmsTO> smses = smsBiz.getAllSMSByNum(directory.num,0);
								for (SmsTO sms : smses) {
									LogVO log = new LogVO();
									// A fresh id is fetched for each log, so logs saved earlier in
									// this loop are already counted.
									log.logId = getMaxId("TAB_LOG");
									log.content = sms.content;
									log.customerId = customer.customerId;
									log.dateTime = sms.date;
									log.sysId = sms.sysId;
									logCalendar.setTimeInMillis(sms.date);
									log.simpleLogDate = Global.formatDate(logCalendar.getTime());
									log.typeCode = 3;//短信
									log.typeDesc = logDesc;
									logDao.save(log);
								}
							}
							//创建一条日志
							TeamVO customerTeam = teamMap.get(customer.teamId);
							LogVO log = new LogVO();
							// This log's id comes from logDao.getMaxId(), while the SMS logs use
							// getMaxId("TAB_LOG").
							log.logId = logDao.getMaxId();
							log.content = "";
							log.customerId = customer.customerId;
							long currentTimeMills = System.currentTimeMillis();
							log.dateTime = currentTimeMills;
							log.sysId = 0;
							logCalendar.setTimeInMillis(currentTimeMills);
							log.simpleLogDate = Global.formatDate(logCalendar.getTime()); 
							log.typeCode = 4;//分类时间
							log.typeDesc = customerTeam.name;
							logDao.save(log);
							//更新客户
							customer.lastLogId = log.logId;
							customer.changeMillTime = currentTimeMills;
							customer.lastLogTime = log.dateTime;
							customerDao.update(customer);
							//更新分类的客户数一项
							customerTeam.memberCount ++;
							teamDao.update(customerTeam);
						}
						else{
							// The customer row is written first; the directory diff below only
							// touches number rows and logs.
							customerDao.update(customer);
							//取出老客户的所有联系方式和新客户的contact比较
							//老客户联系方式老版改变和新增的话,添加进新客户,并且建立这个联系方式对应的短信日志.
							//如果两地的联系方式相等则不改变
							//老联系方式新版没有的话就把它从老的customerId中删除
							ArrayList<DirectoryVO> deprecated = new ArrayList<DirectoryVO>();
							ArrayList<DirectoryVO> added = new ArrayList<DirectoryVO>();
							DirectoryVO condition = new DirectoryVO();
							condition.customerId = customer.customerId;
							// Query by example: only customerId is set, so this returns every
							// stored number of this customer.
							List<DirectoryVO> contacts = directoryDao.findDirectorysByCondition(condition);
							Iterator<DirectoryVO> customerContactIterator = contacts.iterator();
							//过时的
							while (customerContactIterator.hasNext()) {
								boolean isContains = false;
								DirectoryVO customerContact= customerContactIterator.next();
								Iterator<DirectoryVO> iterator = directorys.iterator();
								while (iterator.hasNext()) {
									DirectoryVO directory= iterator.next();
									if(customerContact.num.equals(directory.num)){
										isContains=true;
										break;
									}
								}
								if(!isContains){
									//如果新客户没有这个联系方式的记录则将它从本地电话本中删除
									deprecated.add(customerContact);
								}
							}
							//新增的
							Iterator<DirectoryVO> iterator = directorys.iterator();
							while (iterator.hasNext()) {
								boolean isContains = false;
								DirectoryVO directory= iterator.next();
								customerContactIterator = contacts.iterator();
								while (customerContactIterator.hasNext()) {
									DirectoryVO customerContact = customerContactIterator.next();
									if(directory.num.equals(customerContact.num)){
										isContains=true;
										break;
									}
								}
								if(!isContains){
									//如果老客户没有这个联系方式的记录
									added.add(directory);
								}
							}
							// Deletes happen only after both lists are built, so both comparisons
							// ran against the unchanged stored set.
							Iterator<DirectoryVO> deprecatedIerator = deprecated.iterator();
							while(deprecatedIerator.hasNext()){
								DirectoryVO vo = deprecatedIerator.next();
								//将它从本地电话本中删除
								directoryDao.del(vo);
							}
							Iterator<DirectoryVO> addedIterator = added.iterator();
							while(addedIterator.hasNext()){
								DirectoryVO vo = addedIterator.next();
								// SMS history is imported only for newly added numbers, so numbers
								// kept from before do not get their messages logged a second time.
								directoryDao.save(vo);
								ArrayList<SmsTO> smses = smsBiz.getAllSMSByNum(vo.num,0);
								for (SmsTO sms : smses) {
									LogVO log = new LogVO();
									log.logId = getMaxId("TAB_LOG");
									log.content = sms.content;
									log.customerId = customer.customerId;
									log.dateTime = sms.date;
									log.sysId = sms.sysId;
									logCalendar.setTimeInMillis(sms.date);
									log.simpleLogDate = Global.formatDate(logCalendar.getTime());
									log.typeCode = 3;//短信
									log.typeDesc = logDesc;
									logDao.save(log);
								}
							}
						}
						return null;
					}
		        });
	}
	
	/**
	 * Builds a new customer from a phone contact inside one transaction. It saves the customer,
	 * its number and SMS logs, and a team log, then links the last log and raises the target
	 * team's count.
	 */
	public void saveToCustomerFromContact(final ContactTO contact,final TeamVO targetTeam) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						//添加customer
						CustomerVO customer = new CustomerVO();
						customer.name = contact.name;
						// Text fields are set to empty strings rather than left unset;
						// orderChangedStatus starts at 1 and the birthday type at 0.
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
						// firstText is copied from the contact, while shortText is computed from
						// the name in upper case.
						customer.shortText = StringUtils.converterToShortChar(contact.name, CharCase.UPPER); 
						customer.changeMillTime = System.currentTimeMillis();
						customerDao.save(customer);
						GregorianCalendar logCalendar = new GregorianCalendar();
						String logDesc = ctx.getString(R.string.sms);
						//添加directory和log
						if(contact.num!=null){
							DirectoryVO directory= new DirectoryVO();
							// The new directory's contactId comes from directoryDao.getMaxId().
							directory.contactId = directoryDao.getMaxId();
							directory.customerId = customer.customerId;
							// Every "+86" occurrence is removed, then every non-digit. Example:
							// "+86 (10) 1234-5678" becomes " (10) 1234-5678" and then
							// "1012345678", and the SMS lookup uses that digits-only form.
							directory.num = contact.num.replace("+86", "").replaceAll("\\D", "");
							directoryDao.save(directory);
							ArrayList<SmsTO> smses = smsBiz.getAllSMSByNum(directory.num, 0);
							for (SmsTO sms : smses) {
								LogVO log = new LogVO();
								log.logId = getMaxId("TAB_LOG");
								log.content = sms.content;
								log.customerId = customer.customerId;
								log.dateTime = sms.date;
								log.sysId = sms.sysId;
								logCalendar.setTimeInMillis(sms.date);
								log.simpleLogDate = Global.formatDate(logCalendar.getTime());
								log.typeCode = 3;//短信
								log.typeDesc = logDesc;
								logDao.save(log);
							}
						}
						//添加log
						TeamVO team = teamDao.findTeamById(customer.teamId);
						LogVO log = new LogVO();
						log.logId = logDao.getMaxId();
						log.content = "";
						log.customerId = customer.customerId;
						long currentTimeMills = System.currentTimeMillis();
						log.dateTime = currentTimeMills;
						log.sysId = 0;
						logCalendar.setTimeInMillis(currentTimeMills);
						log.simpleLogDate = Global.formatDate(logCalendar.getTime()); 
						log.typeCode = 4;//分类时间
						log.typeDesc = team.name;
						logDao.save(log);
						//更新customer以关联log
						customer.lastLogId = log.logId;
						customer.changeMillTime = currentTimeMills;
						customer.lastLogTime = log.dateTime;
						customerDao.update(customer);
						//更新分类的客户数一项
						targetTeam.memberCount ++;
						teamDao.update(targetTeam);
						return null;
					}
		        });
	}
	
	/**
	 * Batch form of the single-contact import: one transaction covers every contact, so one
	 * failure rolls back all of them.
	 */
	public void saveToCustomerFromContact(final List<ContactTO> contacts,final TeamVO targetTeam) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						for (ContactTO contact : contacts) {
							//添加customer
							CustomerVO customer = new CustomerVO();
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
							customer.shortText = StringUtils.converterToShortChar(contact.name, CharCase.UPPER); 
							customer.changeMillTime = System.currentTimeMillis();
							customerDao.save(customer);
							// A new calendar and SMS label are created for each contact; both are
							// only used inside this iteration.
							GregorianCalendar logCalendar = new GregorianCalendar();
							String logDesc = ctx.getString(R.string.sms);
							//添加directory和log
							if(contact.num!=null){
								DirectoryVO directory= new DirectoryVO();
								directory.contactId = directoryDao.getMaxId();
								directory.customerId = customer.customerId;
								directory.num = contact.num.replace("+86", "").replaceAll("\\D", "");
								directoryDao.save(directory);
								ArrayList<SmsTO> smses = smsBiz.getAllSMSByNum(directory.num,0);
								for (SmsTO sms : smses) {
									LogVO log = new LogVO();
									log.logId = getMaxId("TAB_LOG");
									log.content = sms.content;
									log.customerId = customer.customerId;
									log.dateTime = sms.date;
									log.sysId = sms.sysId;
									logCalendar.setTimeInMillis(sms.date);
									log.simpleLogDate = Global.formatDate(logCalendar.getTime());
									log.typeCode = 3;//短信
									log.typeDesc = logDesc;
									logDao.save(log);
								}
							}
							//添加log
							TeamVO team = teamDao.findTeamById(customer.teamId);
							LogVO log = new LogVO();
							log.logId = logDao.getMaxId();
							log.content = "";
							log.customerId = customer.customerId;
							long currentTimeMills = System.currentTimeMillis();
							log.dateTime = currentTimeMills;
							log.sysId = 0;
							logCalendar.setTimeInMillis(currentTimeMills);
							log.simpleLogDate = Global.formatDate(logCalendar.getTime()); 
							log.typeCode = 4;//分类时间
							log.typeDesc = team.name;
							logDao.save(log);
							//更新customer以关联log
							customer.lastLogId = log.logId;
							customer.changeMillTime = currentTimeMills;
							customer.lastLogTime = log.dateTime;
							customerDao.update(customer);
						}
						//更新分类的客户数一项
						targetTeam.memberCount += contacts.size();
						teamDao.update(targetTeam);
						return null;
					}
		        });
	}
	
	/**
	 * Deletes the customer row and everything keyed by its customerId in one transaction, then
	 * lowers the customer's team count by one.
	 */
	public void delCustomer(final CustomerVO currentCustomer) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						//删除客户，删除相关日志和联系方式(根据customerId)
						//当前分类--
						customerDao.delById(currentCustomer.customerId);
						//删除相关定时任务
						LogVO logCondition = new LogVO();
						logCondition.customerId = currentCustomer.customerId;
						// Logs are read before logDao.delByCustomer runs because their logIds are
						// needed to delete the timer tasks tied to each log.
						List<LogVO> logList = logDao.findLogsByCondition(logCondition);
						if(logList!=null){
							//删除定时任务
							for(LogVO log : logList){
								timerTaskDao.delByLog(log.logId);
							}
						}
						logDao.delByCustomer(currentCustomer.customerId);
						directoryDao.delByCustomer(currentCustomer.customerId);
						timerTaskDao.delByCustomer(currentCustomer.customerId);
						//删除客户同时要更新team总数
						TeamVO team = teamDao.findTeamById(currentCustomer.teamId);
						team.memberCount --;
						teamDao.update(team);
						return null;
					}
		        });
	}
	
	/**
	 * Deletes only the customer row: logs, numbers, timer tasks and team counts are left as they
	 * are.
	 */
	public void delById(long customerId) throws SQLException{
		customerDao.delById(customerId);
	}
	
	public void delAll() throws SQLException{
		// Empties the whole customer table outside any transaction; the other tables and the team
		// counts are not touched.
		TableUtils.clearTable(this.dbHelper.getConnectionSource(), CustomerVO.class);
	}
	
	public void update(CustomerVO customer) throws SQLException{
		customerDao.update(customer);
	}
	
	//移动客户到再一组,更新orderStatus
	public void changeCustomerTeam(final CustomerVO customer,final TeamVO targetTeam) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						// A null team from findTeamById means the customer had no team yet:
						// nothing is lowered, and orderChangedStatus becomes 1.
						TeamVO customerTeam = teamDao.findTeamById(customer.teamId);
						if(customerTeam != null){
							//已经分组直接减分组内客户数目
							customerTeam.memberCount--;
							teamDao.update(customerTeam);
						}
						//新加入的分组客户数目++
						targetTeam.memberCount ++;
						teamDao.update(targetTeam);
						if(customerTeam == null){
							//移动联系人而不是添加联系人时
							customer.orderChangedStatus = 1;
						}
						else{
							// The status compares team order values. Example: moving from order 3
							// to order 1 gives -1, from 1 to 3 gives 1, and equal orders give 0.
							// Moving within the same team lowers and raises one count, for no net
							// change.
							if(customerTeam.order>targetTeam.order){
								customer.orderChangedStatus = -1;
							}
							else if(customerTeam.order < targetTeam.order){
								customer.orderChangedStatus = 1;
							}
							else{
								customer.orderChangedStatus = 0;
							}
						}
						customer.changeMillTime = System.currentTimeMillis();
						// customerTeam is pointed at the target so the log's typeDesc names the
						// team the customer moves into.
						customerTeam = targetTeam;
						//添加一条分类改变的日志
						GregorianCalendar currentCalendr = new GregorianCalendar();
						long currentTimeMills = currentCalendr.getTimeInMillis();
						LogVO log = new LogVO();
						log.content = "";
						log.customerId = customer.customerId;
						log.dateTime = currentTimeMills;
						log.sysId = 0;
						log.simpleLogDate = Global.formatDate(currentCalendr.getTime());
						log.typeCode = 4;//分类时间
						log.typeDesc = customerTeam.name;
						logDao.save(log);
						//更新客户
						customer.teamId = targetTeam.teamId;
						// lastLogId is read from the log object after logDao.save, so the customer
						// points at the log just written.
						customer.lastLogId = log.logId;
						customer.changeMillTime = currentTimeMills;
						customer.lastLogTime = log.dateTime;
						customerDao.update(customer);
						return null;
					}
		        });
	}
	
	//移动客户到再一组,更新orderStatus
	public void changeCustomerTeam(final List<CustomerTO> customers,final TeamVO targetTeam) throws SQLException{
		TransactionManager.callInTransaction(this.dbHelper.getConnectionSource(), 
		        new Callable<Void>() {
					public Void call() throws Exception {
						// notChangCount counts customers already in the target team; they are
						// skipped entirely and excluded from the target's increase.
						int notChangCount = 0;
						// One timestamp is shared by every log and customer in this batch, so they
						// all carry the same change time.
						long currentTimeMills = System.currentTimeMillis();
						GregorianCalendar logCalendar = new GregorianCalendar();
						logCalendar.setTimeInMillis(currentTimeMills);
						for (CustomerVO vo : customers) {
							TeamVO customerTeam = teamDao.findTeamById(vo.teamId);
							//已在目标分组的客户不变
							if(customerTeam != null && targetTeam.equals(customerTeam)){
								notChangCount++;
								continue;
							}
							if(customerTeam == null){
								vo.orderChangedStatus = 1;
							}
							else if(customerTeam.order > targetTeam.order){
								vo.orderChangedStatus = -1;
							}
							else if(customerTeam.order < targetTeam.order){
								vo.orderChangedStatus = 1;
							}
							else{
								vo.orderChangedStatus = 0;
							}
							vo.changeMillTime = currentTimeMills;
							//去掉前当组的一个成员
							if(customerTeam != null){
								// The old team is reloaded just before its count is lowered, so
								// moving several customers out of the same team lowers its stored
								// count once per customer.
								TeamVO tempTeam = teamDao.findTeamById(customerTeam.teamId);
								tempTeam.memberCount--;
								teamDao.update(tempTeam);
							}
							customerTeam = targetTeam;
							//添加一条分类改变的日志
							LogVO log = new LogVO();
							log.content = "";
							log.customerId = vo.customerId;
							log.dateTime = currentTimeMills;
							log.sysId = 0;
							log.simpleLogDate = Global.formatDate(logCalendar.getTime());
							log.typeCode = 4;//分类时间
							log.typeDesc = customerTeam.name;
							logDao.save(log);
							//更新客户
							vo.teamId = targetTeam.teamId;
							vo.lastLogId = log.logId;
							vo.changeMillTime = currentTimeMills;
							vo.lastLogTime = log.dateTime;
							customerDao.update(vo);
						}
						//将changeCount加到目标分组的customerCount上
						targetTeam.memberCount += customers.size() - notChangCount;
						teamDao.update(targetTeam);
						return null;
					}
		        });
	}
	
	public Long getMaxId() throws SQLException{
		return customerDao.getMaxId();
	}
	
	/**
	 * Wraps the row found for the id in a CustomerTO.
	 */
	public CustomerTO findCustomerById(long customerId) throws SQLException{
		CustomerVO vo = customerDao.findCustomerById(customerId);
		CustomerTO customer = new CustomerTO(vo);
		return customer;
	}
	
	public int getAllCustomerCount() throws SQLException {
		int result = customerDao.getCount();
		return result;
	}
	
	public List<CustomerVO> getAllCustomer() throws SQLException {
		List<CustomerVO> list = customerDao.getAllCustomer();
		return list;
	}
	
	/**
	 * Query by example: only teamId is set on the condition object.
	 */
	public List<CustomerVO> findCustomerVOByTeam(TeamVO team) throws SQLException{
		CustomerVO condition = new CustomerVO();
		condition.teamId = team.teamId;
		List<CustomerVO> list = customerDao.findCustomersByCondition(condition);
		return list;
	}
	
	//通过customer id查询contacts表填充contact数组
	public ArrayList<CustomerTO> findCustomerTOByTeam(TeamVO team,int customerFilterType,@SuppressWarnings("rawtypes") Comparator comparator,int order) throws SQLException{
		// A null team or one with teamId 0 selects every customer instead of one team's members.
		List<CustomerVO> list = new ArrayList<CustomerVO>();
		if((team!=null)&&(team.teamId!=0)){
			list = findCustomerVOByTeam(team);
		}
		else{
			list = getAllCustomer();
		}
		ArrayList<CustomerTO> result = new ArrayList<CustomerTO>();
		GregorianCalendar todayCalendar = Global.getTodayCalendar();
		int todayYear = todayCalendar.get(GregorianCalendar.YEAR);
		int todayMonth = todayCalendar.get(GregorianCalendar.MONTH);
		int todayDay = todayCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		long todayTimeMills = todayCalendar.getTimeInMillis();
		//更新日志时间
		GregorianCalendar lastLogCalendar = new GregorianCalendar();
		for (CustomerVO vo : list) {
			CustomerTO to = new CustomerTO(vo);
			DirectoryVO condition = new DirectoryVO();
			condition.customerId = vo.customerId;
			List<DirectoryVO> direcrotys = directoryDao.findDirectorysByCondition(condition);
			// Any count of numbers other than one is joined with commas. Example: 111 and 222
			// build ",111,222", and substring(1) turns it into "111,222"; an empty list stays "".
			if(direcrotys!=null){
				if (direcrotys.size()!=1) {
					String nums = "";
					for(DirectoryVO direcroty : direcrotys){
						nums += ","+direcroty.num;
					}
					if (nums.length()>0) {
						nums = nums.substring(1);
					}
					to.contactsNums = nums;
				}
				else{
					to.contactsNums = direcrotys.get(0).num;
				}
			}
			// Missing firstText and shortText are derived from the name in upper case, only on the
			// returned object.
			if (to.firstText == null) {
				to.firstText = StringUtils.converterToFirstChar(vo.name, CharCase.UPPER);
			}
			if (to.shortText == null) {
				to.shortText = StringUtils.converterToShortChar(vo.name, CharCase.UPPER);
			}
			//时间更新
			if(to.lastLogId!=0){
				LogVO lastLog = logDao.findLogById(to.lastLogId);
				if(lastLog!=null){
					lastLogCalendar.setTimeInMillis(lastLog.dateTime);
					if (todayYear==lastLogCalendar.get(GregorianCalendar.YEAR)&&todayMonth==lastLogCalendar.get(GregorianCalendar.MONTH)) {
						switch (todayDay - lastLogCalendar.get(GregorianCalendar.DAY_OF_MONTH)){
						case 0:
							lastLog.simpleLogDate = ctx.getString(R.string.today);
							break;
						case 1:
							lastLog.simpleLogDate = ctx.getString(R.string.yesterday);
							break;
						case 2:
							lastLog.simpleLogDate = ctx.getString(R.string.before_yesterday);
							break;
						default:
							break;
						}
					}
					// The whole days since the last log, with integer division truncating.
					// Example: 2.9 days of milliseconds gives 2, which still counts as under 3.
					long interval = (todayCalendar.getTimeInMillis()-lastLog.dateTime)/86400000L;
					// The filter type picks who is kept. Type 0 keeps everyone, banded <3→1,
					// 3–6→2, 7–29→3, ≥30→4. Type 2 keeps interval ≥3, type 3 keeps ≥7 and type 4
					// keeps ≥30, with the same bands. Type 5 keeps birthdays due within 7 days,
					// and any other type keeps no one.
					switch (customerFilterType) {
					case 0:
						if(interval < 3){
							//三天之内
							to.commLevel = 1;
						}
						else if(interval >= 3 && interval < 7){
							//三天至七天
							to.commLevel = 2;
						}
						else if(interval >= 7 && interval < 30){
							//七天至一个月
							to.commLevel = 3;
						}
						//一个月以上
						else {
							to.commLevel = 4;
						}
						result.add(to);
						break;
					case 1:
						// Type 1 adds no customer that has a found last log; only customers
						// without a last log reach the result.
						break;
					case 2:
						if(interval >=3){
							//三天至七天
							if(interval < 7){
								to.commLevel = 2;
							}
							else if(interval >= 7 && interval < 30){
								//一周之后
								to.commLevel = 3;
							}
							//一个月以上
							else {
								to.commLevel = 4;
							}
							result.add(to);
						}
						break;
					case 3:
						if(interval >= 7){
							if(interval < 30){
								//七天至一个月
								to.commLevel = 3;
							}
							//一个月以上
							else {
								to.commLevel = 4;
							}
							result.add(to);
						}
						break;
					case 4:
						//一个月以上
						if(interval >= 30){
							to.commLevel = 4;
							result.add(to);
						}
						break;
					case 5:
						// At least one of the two birthday strings must be non-empty; commLevel is
						// not set on this path.
						if (!(StringUtils.isEmpty(to.solarBirthday)&&StringUtils.isEmpty(to.lunarBirthday))) {
							if (getBirthdayBetween(todayYear, todayTimeMills, to)<=7) {
								result.add(to);
							}
						}
						break;
					default:
						break;
					}
					// Skips the fallback below, which applies only to customers with no last log.
					continue;
				}
				//日志乱了已经找不到
				continue;
			}
			to.commLevel = 4;
			result.add(to);
		}
		// The comparator must accept CustomerTO elements; order 2 reverses the sorted list, and
		// any other value keeps the comparator's order.
		Collections.sort(result,comparator);
		if (order == 2) {
			Collections.reverse(result);
		}
		return result;
	}
	
	
	/**
	 * Same sort-then-reverse rule as the end of findCustomerTOByTeam, applied in place to a list
	 * the caller already holds.
	 */
	public void refreshSort(@SuppressWarnings("rawtypes") List result, @SuppressWarnings("rawtypes") Comparator comparator,int order) {
		Collections.sort(result,comparator);
		if (order == 2) {
			Collections.reverse(result);
		}
	}
	
	/**
	 * Returns the whole days from todayTimeMills to the next birthday, read from the solar string
	 * when defaultBirthdayType is 1 and from the lunar string otherwise.
	 */
	private long getBirthdayBetween(int todayYear,long todayTimeMills,CustomerTO to){
		String[] birthdayDateArr;
		if (to.defaultBirthdayType==1) {
			birthdayDateArr = to.solarBirthday.split("-");
		}
		else{
			birthdayDateArr = to.lunarBirthday.split("-");
		}
		// A string with fewer than two "-" parts yields Long.MAX_VALUE, so the 7-day birthday test
		// fails and the customer is left out.
		if (birthdayDateArr.length < 2) {
			return Long.MAX_VALUE;
		}
		GregorianCalendar birthdayCalendar = new GregorianCalendar();
		birthdayCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		birthdayCalendar.set(GregorianCalendar.MINUTE, 0);
		birthdayCalendar.set(GregorianCalendar.SECOND, 0);
		birthdayCalendar.set(GregorianCalendar.MILLISECOND, 0);
		int birthdayMonth,birthdayDay;
		// Both "M-D" and "Y-M-D" are accepted. Example: "1990-05-20" gives month index 4 (Calendar
		// months count from 0) and day 20. Any part that is not a number throws
		// NumberFormatException, which reaches the caller.
		if (birthdayDateArr.length == 2) {
			birthdayMonth = Integer.parseInt(birthdayDateArr[0])-1;
			birthdayDay = Integer.parseInt(birthdayDateArr[1]);
		}
		else {
			birthdayMonth = Integer.parseInt(birthdayDateArr[1])-1;
			birthdayDay = Integer.parseInt(birthdayDateArr[2]);
		}
		if(to.defaultBirthdayType==1){
			// The solar date is set in the current year; the time fields zeroed above stay at
			// midnight.
			birthdayCalendar.set(todayYear, birthdayMonth, birthdayDay);
		}
		else{
			// Lunar dates are converted to a solar calendar for this year; CalendarUtils takes the
			// month as 1-based, hence the +1.
			birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear,birthdayMonth+1,birthdayDay);
		}
		// A birthday already past this year moves to next year, so the result is never negative.
		// Example: a solar birthday in early January checked in late December is measured to next
		// January.
		if ((birthdayCalendar.getTimeInMillis()-todayTimeMills)<0) {
			if(to.defaultBirthdayType==1){
				birthdayCalendar.add(GregorianCalendar.YEAR, 1);
			}
			else{
				birthdayCalendar = CalendarUtils.sCalendarLundarToSolarCalendar(todayYear+1,birthdayMonth+1,birthdayDay);
			}
		}
		long betweenday = ((birthdayCalendar.getTimeInMillis()-todayTimeMills)/86400000L);
		return betweenday;
	}
	
	/**
	 * Returns null when no customer has this number.
	 */
	public CustomerTO findCustomerByContactNum(String num) throws SQLException{
		CustomerVO vo = customerDao.findCustomerByNum(num);
		CustomerTO to = null;
		if (vo!=null) {
			to = new CustomerTO(vo);
		}
		return to;
	}

	/**
	 * Asks the DAO about the 24-hour span (86400000 ms) that starts at the given calendar's time.
	 * Example: a midnight start covers that whole day.
	 */
	public int getImproveCountAtDate(GregorianCalendar startCalendar) throws SQLException{
		long beginTime = startCalendar.getTimeInMillis();
		long endTime = beginTime + 86400000L;
		return customerDao.getImproveCountAtDate(beginTime, endTime);
	}
	
	/**
	 * Uses the same one-day span as getImproveCountAtDate, starting at the calendar's time.
	 */
	public long findBargainAtDate(GregorianCalendar calendar) throws SQLException{
		long beginTime = calendar.getTimeInMillis();
		long endTime = beginTime + 86400000L;
		return customerDao.findBargainAtDate(beginTime, endTime);
	}

	/**
	 * Entries with no teamId (falling back to "team") are skipped; optLong and optInt give 0 for
	 * absent keys and optString gives "". customerId and lastLogId also fall back to the shorter
	 * keys "customer" and "lastLog". getJSONObject throws JSONException for any element that is
	 * not an object.
	 */
	public List<CustomerVO> parseJsonArr(JSONArray allCustomersArr) throws JSONException{
		List<CustomerVO> list = new ArrayList<CustomerVO>();
		int size = allCustomersArr.length();
		for (int i = 0; i < size; i++) {
			JSONObject json = allCustomersArr.getJSONObject(i);
			long teamId = json.optLong("teamId");
			if(teamId == 0) {
				teamId = json.optLong("team");
			}
			if(teamId != 0 ) {
				CustomerVO customer = new CustomerVO();
				customer.changeMillTime = json.optLong("changeMillTime");
				customer.company = json.optString("company");
				customer.customerId = json.optLong("customerId");
				if(customer.customerId == 0) {
					customer.customerId = json.optLong("customer");
				}
				customer.defaultBirthdayType = json.optInt("defaultBirthdayType");
				customer.family = json.optString("family");
				customer.habit =json.optString("habit");
				customer.lastLogId = json.optLong("lastLogId");
				if(customer.lastLogId == 0) {
					customer.lastLogId = json.optLong("lastLog");
				}
				customer.lastLogTime = json.optLong("lastLogTime");
				customer.lunarBirthday = json.optString("lunarBirthday");
				customer.name = json.optString("name");
				customer.object = json.optString("object");
				customer.orderChangedStatus = json.optInt("orderChangedStatus");
				customer.remark = json.optString("remark");
				customer.solarBirthday = json.optString("solarBirthday");
				customer.teamId = teamId;
				list.add(customer);
			}
		}
		return list;
	}

}
