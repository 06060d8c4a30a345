/*
 * Stores contact-directory rows in TAB_CONTACT through an ORMLite DAO, with single and
 * per-customer deletion, whole-row updates and queries. save fills a zero contactId from getMaxId
 * before inserting; getMaxId reads max(COL_ID) and adds one. delByCustomer removes all contact
 * rows whose COL_CUSTOMER_ID equals the given id in one prepared delete.
 */
package com.nordenia.superseller.dao;

import com.nordenia.superseller.vo.DirectoryVO;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class DirectoryDao {

	/**
	 * ORMLite DAO supplied by the caller; all reads and writes in this class go through it.
	 */
	private Dao<DirectoryVO, Long> dao;

	public DirectoryDao(Dao<DirectoryVO, Long> dao) throws SQLException {
		this.dao = dao;
	}
	
	/**
	 * 添加一个电话簿
	 * @param directory
	 * @throws SQLException
	 */
	public void save(DirectoryVO directory) throws SQLException {
		//获得最大的id
		if(directory.contactId==0) {
			// 0 means no key yet. The next key is computed just before create, so it is one above
			// the largest stored id.
			directory.contactId = getMaxId();
		}
		dao.create(directory);
	}
	
	/**
	 * 删除一条联系对象
	 * @param vo
	 * @throws SQLException
	 */
	public void del(DirectoryVO vo) throws SQLException {
		// ORMLite deletes by the object's id field, so the other fields of vo play no part in
		// choosing the row.
		dao.delete(vo);
	}
	
	/**
	 * 删除一条联系对象通过id
	 * @param contactId
	 * @throws SQLException
	 */
	public void delById(long contactId) throws SQLException {
		dao.deleteById(contactId);
	}
	
	/**
	 * 删除多条联系对象
	 * @param customerId
	 * @throws SQLException
	 */
	public void delByCustomer(long customerId)throws SQLException {
		DeleteBuilder<DirectoryVO, Long> delBuilder = dao.deleteBuilder();
		// This is a single delete statement, not a loop over contacts. When no row matches, the
		// table is left unchanged.
		delBuilder.where().eq("COL_CUSTOMER_ID", customerId);
		dao.delete(delBuilder.prepare());
	}
	
	 /**
     * 依据现有directory修改directory记录
     * 
     * @param directory
     * @throws SQLException
     */
    public void update(DirectoryVO directory) throws SQLException {
        dao.update(directory);
    }

  
    /**
     * 获取满足条件的记录列表（非null属性自动为搜索条件）
     * 
     * @param condition
     * @return
     * @throws SQLException
     */
    public List<DirectoryVO> findDirectorysByCondition(DirectoryVO condition) throws SQLException {
    	// Fields at their default values (null, 0, false) are left out of the match, and the
    	// remaining ones are ANDed.
    	List<DirectoryVO> list  = dao.queryForMatchingArgs(condition);	
        return list;
    }
    
    /**
     * 获得所有的联系电话对象
     * @return
     * @throws SQLException
     */
    public List<DirectoryVO> getAllDirectorys() throws SQLException {
    	List<DirectoryVO> list = dao.queryForAll();
    	return list;
    }

	/**获得当前最大的主键加1，若表为空则为1
	 * @return
	 * @throws SQLException
	 */
	public long getMaxId() throws SQLException {
		 //获得当前最大的主键
		 StringBuffer sqlBuilder = new StringBuffer();
		 sqlBuilder.append(" select max(").append("COL_ID");
		 sqlBuilder.append(") ").append("from ").append("TAB_CONTACT");
		 long currentId = 0;
		 GenericRawResults<Long> idResult = dao.queryRaw(sqlBuilder.toString(), 
				 new RawRowMapper<Long>() {
            @Override
            public Long mapRow(String[] columnNames, 
            		String[] resultColumns)throws SQLException {
            	long id = 0;
            	// A null max, which an empty table returns, becomes 0, so getMaxId then returns 1.
            	if(resultColumns[0]!=null) {
            		id = Long.parseLong(resultColumns[0]);
            	}
                return id;
            }
		 });
		
		 List<Long> ids = idResult.getResults();
		 if(ids!=null&&ids.size()>0){  
		 currentId = ids.get(0);
		 }
		
		return currentId+1;
	}
	
}
