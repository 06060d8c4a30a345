package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.dao.CustomerDao;
import com.nordenia.superseller.dao.TimerTaskDao;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.to.LogTO;
import com.nordenia.superseller.to.TimerTaskTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.TimerTaskVO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:计时器任务
 */
public class TimerTaskBiz extends PersistentBiz {
	/**
	 * 计时器表访问对象
	 */
	private TimerTaskDao timerTaskDao;
	/**
	 * 客户表接口
	 */
	private CustomerDao customerDao;
    public TimerTaskBiz(Context ctx,OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        super(ctx,dbHelper);
		Dao<TimerTaskVO, Long> timerTaskVOLongDao = dbHelper.getDao(TimerTaskVO.class);
		timerTaskDao=new TimerTaskDao(timerTaskVOLongDao);
		Dao<CustomerVO, Long> customerVOLongDao = dbHelper.getDao(CustomerVO.class);
		customerDao=new CustomerDao(customerVOLongDao);
    }

	/**
	 * 保存计时器任务
	 * @param timerTask 计时器任务对象
	 * @return 保存成功的计时器ID
	 * @throws SQLException 抛出数据库异常
	 */
	public long save(final TimerTaskVO timerTask) throws SQLException{
		// Id assignment and the insert share one transaction, so an exception rolls back the
		// write.
		long timerTaskId = TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Long>() {
					public Long call() throws Exception {
						//timerTaskId为0时生成新的ID
						if (timerTask.timerTaskId == 0) {

							timerTask.timerTaskId = timerTaskDao.getMaxId();
						}

						timerTaskDao.save(timerTask);
						return timerTask.timerTaskId;
					}});
		return timerTaskId;
	}


	/**
	 * 批量保存计时器任务
	 * @param timerTasks 计时器任务对象列表
	 * @throws SQLException 抛出数据库异常
	 */
	public void save(final List<TimerTaskVO> timerTasks) throws SQLException {
		// All tasks are written in one transaction; one failure rolls back the whole list.
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Void>() {

					public Void call() throws Exception {
						for (TimerTaskVO timerTask : timerTasks) {

							// Ids already set, such as ones parsed from JSON, are kept; only 0
							// gets a getMaxId value.
							if (timerTask.timerTaskId == 0) {
								timerTask.timerTaskId = timerTaskDao.getMaxId();
							}

							timerTaskDao.save(timerTask);
						}
						return null;
					}
				});
	}

	/**
	 * 保存计时器任务（如果id已存在更新）
	 * @param timerTask 计时器任务对象
	 * @return 保存成功的计时器ID
	 * @throws SQLException 抛出数据库异常
	 */
	public long saveOrUpdate(final TimerTaskVO timerTask) throws SQLException{
        long id = TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Long>() {

					// A timerTaskId of 0 means a new task: it gets a getMaxId value and is
					// inserted. Any other id goes to update, never to insert.
					public Long call() throws Exception {
						//timerTaskId为0时生成新的ID并保存，否则更新
						if (timerTask.timerTaskId == 0) {
							timerTask.timerTaskId = timerTaskDao.getMaxId();
                            timerTaskDao.save(timerTask);
						}else{
                            timerTaskDao.update(timerTask);
                        }

						return timerTask.timerTaskId;
					}
				});
		return id;
	}

	/**
	 * 删除计时器任务
	 * @param timerTaskId 计时器任务ID
	 * @throws SQLException 抛出数据库异常
	 */
	public void delTimerTask(long timerTaskId) throws SQLException {

        // 删除计时器
        timerTaskDao.delById(timerTaskId);
	}
	/**
	 * 根据客户删除生日任务
	 * @param currentCustomer 客户对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void delBirthdayTaskByCustomer(CustomerTO currentCustomer) throws SQLException {
		// Per the field notes in parseJsonArr, type 2 is a care task and repeat 2 is yearly. Only
		// the first match is deleted, so any further matches stay.
		TimerTaskVO condition=new TimerTaskVO();
		condition.timerTaskType= 2;
		condition.repeat=2;
		condition.customerId=currentCustomer.customerId;
		List<TimerTaskVO> list = timerTaskDao.findTimerTaskByCondition(condition);
		if(list.size()>0) {
            timerTaskDao.delByCondition(list.get(0));
        }
	}
	/**
	 * 根据客户删除每天任务
	 * @param currentCustomer 客户对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void delDayTaskByCustomer(CustomerTO currentCustomer) throws SQLException {
		// Repeat 1 is daily. Only the first match is deleted.
		TimerTaskVO condition=new TimerTaskVO();
		condition.timerTaskType= 2;
		condition.repeat=1;
		condition.customerId=currentCustomer.customerId;
		List<TimerTaskVO> list = timerTaskDao.findTimerTaskByCondition(condition);
		if(list.size()>0) {
            timerTaskDao.delByCondition(list.get(0));
        }
	}
	/**
	 * 根据客户删除艾宾浩斯任务
	 * @param currentCustomer 客户对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void delEbbinghausTaskByCustomer(CustomerTO currentCustomer) throws SQLException {
		// Repeat 3 is the Ebbinghaus schedule. Only the first match is deleted.
		TimerTaskVO condition=new TimerTaskVO();
		condition.timerTaskType= 2;
		condition.repeat=3;
		condition.customerId=currentCustomer.customerId;
		List<TimerTaskVO> list = timerTaskDao.findTimerTaskByCondition(condition);
		if(list.size()>0) {
            timerTaskDao.delByCondition(list.get(0));
        }
	}

	/**
	 * 删除所有计时器任务
	 * @throws SQLException 抛出数据库异常
	 */
	public void delAll() throws SQLException {
		TableUtils.clearTable(dbHelper.getConnectionSource(), TimerTaskVO.class);
	}

	/**
	 * 更新计时器任务
	 * @param timerTask 待更新的计时器任务对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void update(final TimerTaskVO timerTask) throws SQLException {
		timerTaskDao.update(timerTask);
	}



	/**
	 * 通过ID查找对应的计时器
	 * @param timerTaskId 计时器任务ID
	 * @return 计时器任务对象
	 * @throws SQLException 抛出数据库异常
	 */
	public TimerTaskVO findTimerTaskById(long timerTaskId) throws SQLException {
		TimerTaskVO timerTask=timerTaskDao.findTimerTaskById(timerTaskId);
		return timerTask;
	}

	/**
	 * 通过日期与时间点查找对应的提醒任务
	 * @param year 任务提醒的年
	 * @param month 任务提醒的月
	 * @param date 任务提醒的日
	 * @param hour 任务提醒的时
	 * @param minute 任务提醒的分
	 * @return 提醒任务列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TimerTaskTO> findRemindByDate(int year, int month, int date, int hour, int minute) throws SQLException {
		// Log reminders (type 1) must match down to the minute, while care tasks (type 2) below
		// match on the day only. Both require remindType 2.
		TimerTaskVO logCondition=new TimerTaskVO();
		logCondition.year=year;
		logCondition.month=month;
		logCondition.date=date;
		logCondition.hour=hour;
		logCondition.minute=minute;
		logCondition.timerTaskType=1;
		logCondition.remindType=2;
		TimerTaskVO careCondition=new TimerTaskVO();
		careCondition.year=year;
		careCondition.month=month;
		careCondition.date=date;
		careCondition.timerTaskType=2;
		careCondition.remindType=2;
		List<TimerTaskVO> vos=new ArrayList<TimerTaskVO>();
		List<TimerTaskTO> result=new ArrayList<TimerTaskTO>();
		// Log reminders are added before care tasks, so the result lists them first.
		List<TimerTaskVO> careList = timerTaskDao.findCare(careCondition);
		List<TimerTaskVO> logList = timerTaskDao.findLogRemind(logCondition);
		vos.addAll(logList);
		vos.addAll(careList);
		if(vos!=null)
		{
			// The customer lookup for every task runs inside one transaction.
			result=TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
					new Callable<List<TimerTaskTO>>() {
						public List<TimerTaskTO> call() throws Exception {
							List<TimerTaskTO> result = new ArrayList<>();
							for (TimerTaskVO vo : vos) {
								TimerTaskTO timerTaskTO = new TimerTaskTO(vo);
								final CustomerVO customer = customerDao.findCustomerById(timerTaskTO.customerId);
								// The customer name is read from the customer table for each task,
								// not stored with the task.
								timerTaskTO.customerName=customer.name;
								result.add(timerTaskTO);
							}
							return result;
						}});
		}
		return result;
	}
	/**
	 * 通过日期查找对应的计时器
	 * @param year 年
	 * @param month 月
	 * @param date 日
	 * @return 计时器任务列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TimerTaskVO> findSMSByDate(int year, int month, int date) throws SQLException {
		TimerTaskVO condition=new TimerTaskVO();
		condition.year=year;
		condition.month=month;
		condition.date=date;
		// remindType 1 selects SMS reminders of any task type.
		condition.remindType=1;
		return timerTaskDao.findTimerTaskByCondition(condition);
	}

	/**
	 * 客户是否拥有关怀
	 * @param currentCustomer 客户对象
	 * @return true:拥有 false：不拥有
	 * @throws SQLException 抛出数据库异常
	 */
	public boolean hasTimerTask(CustomerVO currentCustomer) throws SQLException {
        long count = timerTaskDao.getCountCare(currentCustomer.customerId);
        if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 客户是否拥有提醒
	 * @param currentCustomer 客户对象
	 * @return true:拥有 false：不拥有
	 * @throws SQLException 抛出数据库异常
	 */
	public boolean hasCare(CustomerVO currentCustomer) throws SQLException {
        long count = timerTaskDao.getCountTimerTask(currentCustomer.customerId);
        if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查找客户对应的计时器列表
	 * @param currentCustomer 客户
	 * @return 计时器列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TimerTaskVO> findTimerTaskByCustomer(CustomerTO currentCustomer) throws SQLException {
		TimerTaskVO condition=new TimerTaskVO();
		condition.customerId=currentCustomer.customerId;
		return timerTaskDao.findTimerTaskByCondition(condition);
	}


	/**
	 * 通过日志获取对应的提醒对象
	 * @param currentLog 日志对象
	 * @return 提醒对象
	 * @throws SQLException 抛出数据库异常
	 */
	public TimerTaskVO findTimerTaskByLog(LogTO currentLog) throws SQLException {
	    TimerTaskVO condition=new TimerTaskVO();
	    condition.logId=currentLog.logId;
	    List<TimerTaskVO> list = timerTaskDao.findTimerTaskByCondition(condition);
		// Only the first task linked to the log is returned. When the log has none, the result is
		// null.
		if(list.size()>0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 是否拥有指定日期的任务
	 * @param year 年
	 * @param month 月
	 * @param date 日 */
	public boolean hasTimerTaskAtDate(int year, int month, int date) throws SQLException {
        long count = timerTaskDao.getTimerTaskCountAtDate(year, month, date);
        if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否拥有指定时间的日志提醒(小时分钟)
	 * @param year 年
	 * @param month 月
	 * @param date 日
	 * @param hour 时
	 * @param minute 分
	 */
	public boolean hasTimerTaskAtDate(int year, int month, int date, int hour, int minute) throws SQLException {
        long count = timerTaskDao.getTimerTaskCountAtDate(year, month, date, hour, minute);
        if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有计时器
	 * @throws SQLException 抛出数据库异常
	 */
	public List<TimerTaskVO> getAllTimerTask() throws SQLException {
		List<TimerTaskVO> allTimerTask = timerTaskDao.getAllTimerTask();
		return allTimerTask;
	}

	/**
	 * json数据解析成计时器对象
	 * @param allTeamsArr 计时器的JSONArray数据
	 * @return 计时器对象列表
	 * @throws JSONException 抛出JSON解析异常
	 */
	public List<TimerTaskVO> parseJsonArr(JSONArray allTeamsArr) throws JSONException {
		List<TimerTaskVO> timerTasks = new ArrayList<>();
		int size = allTeamsArr.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = allTeamsArr.getJSONObject(i);
			TimerTaskVO timerTask = new TimerTaskVO();
			// A missing timerTaskId parses as 0, which save later turns into a new id.
			timerTask.timerTaskId = jsonObject.optLong("timerTaskId");	//提示任务ID
			// getString throws JSONException when "content" is missing, so one such object fails
			// the whole parse. Every other field falls back to 0 or "".
			timerTask.content = jsonObject.getString("content");	//内容
			timerTask.logId = jsonObject.optLong("logId");	//关联日志的ID
			timerTask.customerId = jsonObject.optLong("customerId");	//关联客户的ID
			timerTask.remindType = jsonObject.optInt("remindType");	//提醒方式0：无提醒	1：短信提醒2：日志提醒
			timerTask.timerTaskType = jsonObject.optInt("timerTaskType");	//提示任务类型	1：日志提醒2：客户关怀（或短信提醒）
			timerTask.year = jsonObject.optInt("year");	//年
			timerTask.month = jsonObject.optInt("month");	//月
			timerTask.date = jsonObject.optInt("date");	//日
			timerTask.hour = jsonObject.optInt("hour");	//时
			timerTask.minute = jsonObject.optInt("minute");	//分
			timerTask.dateType = jsonObject.optInt("dateType");	//日期类型1:公历2:农历
			timerTask.interval = jsonObject.optInt("interval");	//几天后
			timerTask.repeat = jsonObject.optInt("repeat");	//重复类型1:每天2:每年3：艾宾浩斯
			timerTask.num = jsonObject.optString("num");	//接收短信的联系人电话
			timerTasks.add(timerTask);
		}
		return timerTasks;
	}

	/**
	 * 是否有指定年月日的关怀信息（不包含日志提醒）
	 * @param selectYear 年
	 * @param selectMonth 月
	 * @param day 日
	 * @return true：有 false：没有
	 * @throws SQLException 抛出数据库异常
	 */
	public boolean hasCare(int selectYear, int selectMonth, int day) throws SQLException {
		// This is the same day-level care condition as in findRemindByDate, so the two agree on
		// which days have care.
		TimerTaskVO careCondition=new TimerTaskVO();
		careCondition.year=selectYear;
		careCondition.month=selectMonth;
		careCondition.date=day;
		careCondition.timerTaskType=2;
		careCondition.remindType=2;
        long count = timerTaskDao.findCareCount(careCondition);
        // Logs the date and the count for every check.
        NLog.i("hascare: " + selectYear + "-" + selectMonth + "-" + day + " " + count);
		if(count>0) {
            return true;
        }
		return false;
	}
	/**
	 * 是否有指定年月日时分的日志关怀信息（指定时分）
	 * @param selectYear 年
	 * @param selectMonth 月
	 * @param day 日
     * @param time 时
     * @param minute 分
	 * @return true：有 false：没有
	 * @throws SQLException 抛出数据库异常
	 */
	public boolean hasLogRemind(int selectYear, int selectMonth, int day, int time,int minute) throws SQLException {
		// This is the same minute-level log condition as in findRemindByDate, so the two agree on
		// which minutes have a reminder.
		TimerTaskVO logCondition=new TimerTaskVO();
		logCondition.year=selectYear;
		logCondition.month=selectMonth;
		logCondition.date=day;
        logCondition.hour=time;
        logCondition.minute=minute;
		logCondition.timerTaskType=1;
		logCondition.remindType=2;
        long count = timerTaskDao.findLogRemindCount(logCondition);
        NLog.i("hasLogRemind: " + selectYear + "-" + selectMonth + "-" + day + " "+time+":"+minute+" " + count);
		if(count>0) {
            return true;
        }
		return false;
	}
}
