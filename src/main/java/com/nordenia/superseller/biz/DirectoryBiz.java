/*
 * Stores and looks up phone-number records tied to customers, through a DirectoryDao built in the
 * constructor from the shared ORMLite helper's DAO for DirectoryVO. Both save paths run inside a
 * transaction on the helper's connection source, take contactId from the DAO's getMaxId and
 * normalize num before writing. parseJsonArr turns a JSON array into unsaved records, which
 * callers can then pass to the list save.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.dao.DirectoryDao;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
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
 * Description:电话簿
 */
public class DirectoryBiz extends PersistentBiz
{
	/**
	 * 电话簿表访问对象
	 */
	private DirectoryDao directoryDao;
    public DirectoryBiz(Context ctx,OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        super(ctx,dbHelper);
		Dao<DirectoryVO, Long> directoryVOLongDao = dbHelper.getDao(DirectoryVO.class);
		directoryDao=new DirectoryDao(directoryVOLongDao);
    }

	/**
	 * 保存电话
	 * @param directory 电话对象
	 * @return 保存成功的电话簿表ID
	 * @throws SQLException 抛出数据库异常
	 */
	public long save(final DirectoryVO directory)  throws SQLException{
		long contactId = TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Long>() {
					public Long call() throws Exception {
						//contactId为0时生成新的ID
						if (directory.contactId == 0) {

							// A new id is taken only when contactId is 0; a nonzero id passed by
							// the caller is kept and saved as is.
							directory.contactId = directoryDao.getMaxId();
						}

						// Every "+86" is removed, then every non-digit, so "+86 138-0013 8000"
						// becomes "13800138000". A null num throws here, and the transaction is
						// rolled back before anything is saved.
						directory.num = directory.num.replace("+86", "").replaceAll("\\D", "");
						directoryDao.save(directory);
						return directory.contactId;
					}});
		return contactId;
	}





	/**
	 * 批量保存电话
	 * @param directorys 电话对象列表
	 * @throws SQLException 抛出数据库异常
	 */
	public void save(final List<DirectoryVO> directorys)  throws SQLException{
		TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
				new Callable<Void>() {
					public Void call() throws Exception {
						for(DirectoryVO directory:directorys)
						{
							// Unlike the single save, this overwrites contactId on every item,
							// even one that already had an id.
							directory.contactId=directoryDao.getMaxId();

							directory.num=directory.num.replace("+86", "").replaceAll("\\D", "");
							directoryDao.save(directory);
						}
						return null;
					}});
	}

	/**
	 * 根据客户ID删除电话
	 * @param customer 客户对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void delByCustomer(CustomerVO customer) throws SQLException {
		directoryDao.delByCustomer(customer.customerId);
	}

	/**
	 * 清除所有电话
	 * @throws SQLException 抛出数据库异常
	 */
	public void dellAll() throws SQLException {
		// Empties the whole table for every customer, not just one.
		TableUtils.clearTable(dbHelper.getConnectionSource(), DirectoryVO.class);
	}

	/**
	 * 更新电话
	 * @param directory 待更新的电话对象
	 * @throws SQLException 抛出数据库异常
	 */
	public void update(final DirectoryVO directory) throws SQLException {
		directoryDao.update(directory);
	}


	/**
	 * 获取所有电话
	 * @return 所有的电话列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<DirectoryVO> getAllDirectorys()  throws SQLException {
		List<DirectoryVO> allDirectorys = directoryDao.getAllDirectorys();
		return allDirectorys;
	}

	/**
	 * 查找客户对应的电话
	 * @param currentCustomer	客户
	 * @return 客户的电话列表
	 * @throws SQLException 抛出数据库异常
	 */
	public List<DirectoryVO> findDirectorysByCustomer(CustomerVO currentCustomer) throws SQLException {

		// Only customerId is set on the condition; every other field keeps its default value.
		DirectoryVO condition=new DirectoryVO();
		condition.customerId=currentCustomer.customerId;
		return directoryDao.findDirectorysByCondition(condition);
	}

	/**
	 * JSON数据解析成对象
	 * @param allLogsArr 电话的JSONArray数据
	 * @return 电话对象列表
	 * @throws JSONException 抛出JSON解析异常
	 */
	public List<DirectoryVO> parseJsonArr(JSONArray allLogsArr) throws JSONException {
		List<DirectoryVO> directorys=new ArrayList<DirectoryVO>();
		int size=allLogsArr.length();
		for(int i=0;i<size;i++)
		{
			JSONObject jsonObject=allLogsArr.getJSONObject(i);
			//customerId缺失时改读customer字段
			long customerId=jsonObject.optLong("customerId");
			// optLong gives 0 when the key is missing or not a number, so 0 means there was no
			// usable customerId.
			if(customerId==0)
			{
				customerId=jsonObject.optLong("customer");
			}
			// Entries that have neither key are dropped, so the list can be shorter than the
			// array.
			if(customerId!=0)
			{
				DirectoryVO directoryVO=new DirectoryVO();
				// A missing contactId stays 0, so the single save would give the record a new id.
				directoryVO.contactId=jsonObject.optLong("contactId");
				directoryVO.customerId=customerId;
				directoryVO.num=jsonObject.optString("num");
				directorys.add(directoryVO);
			}
		}
		return  directorys;
	}
}
