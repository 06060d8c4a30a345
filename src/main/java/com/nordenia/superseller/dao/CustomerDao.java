/*
 * Persists customer records in TAB_CUSTOMER through an ORMLite DAO, with create, delete, update,
 * lookups and counts. save fills in a key itself from getMaxId when the record's id is 0, so a new
 * record gets one more than the largest stored id. findCustomerByNum joins TAB_CONTACT to
 * TAB_CUSTOMER to turn a number into a customer id, then loads the full record through
 * findCustomerById. The two date-range methods run prepared count queries instead of loading
 * entities.
 */
package com.nordenia.superseller.dao;

import com.nordenia.superseller.vo.CustomerVO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class CustomerDao {
	/**
	 * ORMLite DAO keyed by Long, supplied by the caller; every method delegates to it, and this
	 * class keeps no other state.
	 */
	private Dao<CustomerVO, Long> dao;

	public CustomerDao(Dao<CustomerVO, Long> dao) {
		this.dao = dao;
	}

	/**
	 * 添加一个新的customer
	 * @param customer
	 * @throws SQLException
	 */
	public void save(CustomerVO customer) throws SQLException {
		//获得最大的id
		if(customer.customerId==0) {
			// An id of 0 marks the record as having no key yet, and the key must be set before
			// create; e.g. with ids up to 41 stored, the new customer gets 42. Non-zero ids are
			// inserted as given.
			customer.customerId = getMaxId();
		}
		dao.create(customer);
	}
	
	/**
	 * 依据主键删除
	 * @param customerId
	 * @throws SQLException
	 */
	public void delById(long customerId) throws SQLException {
		dao.deleteById(customerId);
	}
	
	/**
	 * 依据现有customer修改customer记录
	 * @param customer
	 * @throws SQLException
	 */
	public void update(CustomerVO customer) throws SQLException {
		dao.update(customer);
	}
	
	/**
	 * 依据给定的customerId查找customer记录
	 * @param customerId
	 * @throws SQLException
	 * @return 
	 */
	public CustomerVO findCustomerById(long customerId) throws SQLException {
		 CustomerVO vo = dao.queryForId(customerId);
		return vo;
	}
	
	/**
	 * 获取满足条件的customer记录列表（condition非null属性自动为搜索条件）
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	public List<CustomerVO> findCustomersByCondition(CustomerVO condition) throws SQLException {
		// ORMLite matches on each field that is not at its default value and ANDs them, so numeric
		// fields left at 0 and false booleans are skipped, not matched against 0.
		List<CustomerVO> list = dao.queryForMatchingArgs(condition);		
		return list;
	}
	
	/**
	 * 根据号码（电话，伙伴笔为accountNo；qq,微信为id号），找到对应客户，若有返回该customer，否则返回null
	 * @param num
	 * @return
	 * @throws SQLException
	 */
	public CustomerVO findCustomerByNum(String num) throws SQLException {
		StringBuffer sqlBuffer = new StringBuffer();
		// Only the customer key is selected; the full row is loaded afterwards by
		// findCustomerById.
		sqlBuffer.append("select tab_customer.").append("COL_ID");
		sqlBuffer.append(" from ").append("TAB_CONTACT").append(" tab_contact");
		sqlBuffer.append(", ").append("TAB_CUSTOMER").append(" tab_customer");
		// The number is bound as a query argument (the trailing num parameter), not pasted into
		// the SQL text.
		sqlBuffer.append(" where tab_contact.").append("COL_NUMBER").append("=?");
		sqlBuffer.append(" and tab_contact.").append("COL_CUSTOMER_ID");
		sqlBuffer.append("=").append(" tab_customer.").append("COL_ID");
		// limit 0,1 keeps at most one row, so a number shared by several contacts resolves to a
		// single customer.
		sqlBuffer.append(" limit 0,1");

		GenericRawResults<Long> results = dao.queryRaw(sqlBuffer.toString(), new RawRowMapper<Long>() {
		    @Override
		    public Long mapRow(String[] columnNames,
		                       String[] resultColumns) throws SQLException {
		    	long id = 0;
		    	// A null column maps to 0 instead of reaching Long.parseLong.
		    	if(resultColumns[0]!=null) {
		    		id = Long.parseLong(resultColumns[0]);
		    	}
		    	
		        return id;
		    }
		},  num);
		
		CustomerVO vo = null;
	
		List<Long> ids = results.getResults();
		// With no matching contact, vo stays null; otherwise a second query loads the customer,
		// and that result is itself null when no row has the id.
		if(ids.size()!=0)
		{
			long id = ids.get(0).longValue();
			vo = findCustomerById(id);
		}
		
		
		return vo;
	}
	
	/**
	 * 返回customer表的记录总数
	 * @return
	 * @throws SQLException
	 */
	public int getCount() throws SQLException {
		// countOf returns a long; the cast narrows it to int.
		return (int)dao.countOf();
	}
	
	/**
	 * 获得所有的客户记录
	 * @return
	 * @throws SQLException
	 */
	public  List<CustomerVO> getAllCustomer() throws SQLException
	{
		List<CustomerVO> list = dao.queryForAll();		
		return list;
	}
	
	/**
	 * 从开始时间到结束时间订单状态提升的客户数
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws SQLException
	 */
	public int getImproveCountAtDate(long beginTime, long endTime) throws SQLException{
		
		QueryBuilder<CustomerVO, Long> queryBuilder = dao.queryBuilder();
		// setCountOf turns the select into a count. BETWEEN includes both ends, so a change at
		// exactly endTime is counted.
		queryBuilder.setCountOf(true).where()
		.eq("COL_ORDER_CHANGE_STATUS", 1)
		.and()
		.between("COL_CHANGE_TIME",
				beginTime, endTime);
		
		return (int)dao.countOf(queryBuilder.prepare());
	}
	/**
	 * 获得最大id加1
	 * @return
	 * @throws SQLException
	 */
	public long getMaxId() throws SQLException {
		StringBuffer sqlBuilder = new StringBuffer();
		// On an empty table, max(COL_ID) returns one row holding null. The mapper turns that into
		// 0, so the first id handed out is 1.
		sqlBuilder.append(" select max(").append("COL_ID").append(") ");
		sqlBuilder.append("from ").append("TAB_CUSTOMER");
		long currentId = 0;
		GenericRawResults<Long> idResult = dao.queryRaw(sqlBuilder
				.toString(), new RawRowMapper<Long>() {
			@Override
			public Long mapRow(String[] columnNames, String[] resultColumns)
					throws SQLException {
				long id = 0;
				if(resultColumns[0]!=null) {
					id = Long.parseLong(resultColumns[0]);
				}
				return id;
			}
		});

		List<Long> ids = idResult.getResults();
		if (ids != null && ids.size() > 0) {
			currentId = ids.get(0);
		}

		// Example: a largest stored id of 41 gives 42.
		return currentId + 1;
	}
	
	/**
	 * 得到要求在某一时间段内的捡漏客户的数量
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws SQLException
	 */
	public long findBargainAtDate(long beginTime, long endTime) throws SQLException{
		
		QueryBuilder<CustomerVO, Long> queryBuilder = dao.queryBuilder();
		// Same count as getImproveCountAtDate, but it filters on a team id of 7 instead of the
		// change status.
		queryBuilder.setCountOf(true).where()
		.eq("COL_TEAM_ID", 7)
		.and()
		.between("COL_CHANGE_TIME",
				beginTime, endTime);
		
		return dao.countOf(queryBuilder.prepare());
	}
}
