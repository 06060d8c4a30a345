/*
 * Defines the app's SQLite schema through ORMLite. On a fresh install, onCreate creates the entity
 * tables, a unique index on TAB_LOG and the raw TAB_SYS_MSG table, then seeds fixed team and
 * email-type rows. When the stored version is older than the one passed to the constructor,
 * onUpgrade applies migrations keyed on that old version. Both seeding paths write through the
 * lazily cached DAO fields at the end of the class, so the matching getter must run before a field
 * is read. ORM failures are logged and reported, not rethrown.
 */
package com.nordenia.superseller.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.superseller.R;
import com.nordenia.superseller.utils.ExceptionUtils;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;
import com.nordenia.superseller.vo.EmailTypeVO;
import com.nordenia.superseller.vo.GoalVO;
import com.nordenia.superseller.vo.LogVO;
import com.nordenia.superseller.vo.MsgVO;
import com.nordenia.superseller.vo.PerformanceVO;
import com.nordenia.superseller.vo.TagVO;
import com.nordenia.superseller.vo.TeamVO;
import com.nordenia.superseller.vo.TemplateVO;
import com.nordenia.superseller.vo.TimerTaskVO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DBHelper extends OrmLiteSqliteOpenHelper{

	/**
	 * Used to load localized team names and remarks during seeding, and passed to ExceptionUtils
	 * when reporting failures.
	 */
	private Context ctx;
	
	
	public DBHelper(Context context) {
		// Android compares this version with the one stored in the database file. A lower stored
		// value routes to onUpgrade with it as oldVersion, so every new schema step needs a
		// matching guard there.
		super(context,"SUPER_SELLER.DB3",null,308);
		this.ctx=context;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Each entity table is created before the raw SQL below, which depends on TAB_LOG
			// existing.
			TableUtils.createTableIfNotExists(connectionSource, CustomerVO.class);
			TableUtils.createTableIfNotExists(connectionSource, DirectoryVO.class);
			TableUtils.createTableIfNotExists(connectionSource, LogVO.class);
			TableUtils.createTableIfNotExists(connectionSource, TeamVO.class);
			TableUtils.createTableIfNotExists(connectionSource, TimerTaskVO.class);
			TableUtils.createTableIfNotExists(connectionSource, GoalVO.class);
			TableUtils.createTableIfNotExists(connectionSource, PerformanceVO.class);
			TableUtils.createTableIfNotExists(connectionSource, EmailTypeVO.class);	
			TableUtils.createTableIfNotExists(connectionSource, TagVO.class);
			TableUtils.createTableIfNotExists(connectionSource, MsgVO.class);
			TableUtils.createTableIfNotExists(connectionSource, TemplateVO.class);
			
			// Rejects a second log row with the same COL_MILL_TIME and COL_TEAM_CODE. onUpgrade
			// builds the same index for older databases after removing duplicates.
			db.execSQL("CREATE UNIQUE INDEX unique_index_log ON TAB_LOG (COL_MILL_TIME,COL_TEAM_CODE);") ;
			
			//初始化
			final ArrayList<TeamVO> initTeams=new ArrayList<TeamVO>();
			
			// Eight teams are seeded with fixed ids 1 to 8. Ids 1 to 6 have teamCode 0 and order 0
			// to 5. Ids 7 and 8 have teamCode and order 100 and 101, so they sort after the
			// others. isSys is 1 only for ids 1, 7 and 8, and only ids 2 to 6 get a remark.
			TeamVO initTeam=new TeamVO();
			initTeam.teamId=1L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_new);
			initTeam.order=0;
			initTeam.isSys=1;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=2L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_contacted);
			initTeam.order=1;
			initTeam.remark=ctx.getString(R.string.message_team_contacted);
			initTeam.isSys=0;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=3L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_showed);
			initTeam.order=2;
			initTeam.remark=ctx.getString(R.string.message_team_showed);
			initTeam.isSys=0;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=4L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_interested);
			initTeam.order=3;
			initTeam.remark=ctx.getString(R.string.message_team_interested);
			initTeam.isSys=0;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=5L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_about_function);
			initTeam.order=4;
			initTeam.remark=ctx.getString(R.string.message_team_about_function);
			initTeam.isSys=0;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=6L;
			initTeam.teamCode=0;
			initTeam.name=ctx.getString(R.string.team_about_price);
			initTeam.order=5;
			initTeam.remark=ctx.getString(R.string.message_team_about_price);
			initTeam.isSys=0;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=7L;
			initTeam.teamCode=100;
			initTeam.name=ctx.getString(R.string.team_successful);
			initTeam.order=100;
			initTeam.isSys=1;
			initTeams.add(initTeam);
			
			initTeam=new TeamVO();
			initTeam.teamId=8L;
			initTeam.teamCode=101;
			initTeam.name=ctx.getString(R.string.team_failure);
			initTeam.order=101;
			initTeam.isSys=1;
			initTeams.add(initTeam);
			
			
			// Seventeen email types with fixed ids 1 to 17. The same list is rebuilt in the 110
			// upgrade branch, so both paths produce the same rows.
			final ArrayList<EmailTypeVO> initEmailTypes=new ArrayList<EmailTypeVO>();
		
			
			EmailTypeVO initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=1L;
			initEmailType.name="sina.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=2L;
			initEmailType.name="163.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=3L;
			initEmailType.name="126.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=4L;
			initEmailType.name="sohu.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=5L;
			initEmailType.name="qq.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=6L;
			initEmailType.name="gmail.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=7L;
			initEmailType.name="yahoo.com.cn";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=8L;
			initEmailType.name="139.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=9L;
			initEmailType.name="tom.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=10L;
			initEmailType.name="189.cn";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=11L;
			initEmailType.name="sohu.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=12L;
			initEmailType.name="yeah.net";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=13L;
			initEmailType.name="eyou.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=14L;
			initEmailType.name="sogou.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=15L;
			initEmailType.name="foxmail.com";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=16L;
			initEmailType.name="sina.cn";
			initEmailTypes.add(initEmailType);
			
			initEmailType=new EmailTypeVO();
			initEmailType.emailTypeId=17L;
			initEmailType.name="aliyun.com";
			initEmailTypes.add(initEmailType);
			
			
			
			
			
			// All inserts run in one transaction. If any create fails, ORMLite rolls back every
			// team and email type and rethrows a SQLException, which the catch below handles.
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
	            public Void call() throws Exception {
	                // The call fills teamDao. The loop reads the field directly, so removing the
	                // call leaves it null on first use.
	                getTeamDao();
	                for (TeamVO team : initTeams) {
	                	
	                	teamDao.create(team);
	    			}
	                
	                // Same requirement as above for emailTypeDao.
	                getEmailTypeDao();
	                for (EmailTypeVO type : initEmailTypes) {
	                	
	                	emailTypeDao.create(type);
	    			}
	                
	                return null;
	            }
	        });
			
		} catch (SQLException e) {
			
			// Only java.sql.SQLException from the ORM calls is caught. A failing db.execSQL throws
			// Android's unchecked SQLException and propagates.
			NLog.e(e);
			ExceptionUtils.reportError(ctx, e);
		}
		
		// Runs after the try block, so TAB_SYS_MSG is still created when table creation or seeding
		// failed with a caught exception.
		String createTableSysMsg="create table TAB_SYS_MSG ( COL_ID integer, COL_TITLE varchar(20), COL_CONTENT varchar(20) )";
		db.execSQL(createTableSysMsg) ;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
		try {
			
			// Only versions 110, 120 and 130 have special steps. Version 110 breaks, so it does
			// not reach the 120/130 statements; it adds COL_TAGS and the same tables itself. Other
			// versions skip the switch and go to the threshold checks below.
			switch (oldVersion) {
				
				case 110:
					
					String sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_MAIL TEXT DEFAULT TEXT;" ;
					db.execSQL(sql) ;
					
					sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_LAST_CHECK_SMS_TIME INTEGER;" ;
					db.execSQL(sql) ;
					
					sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_TAGS TEXT;" ;
					db.execSQL(sql) ;
					
					// Stamps every existing customer with the migration time, so no existing row
					// is left without a COL_LAST_CHECK_SMS_TIME value.
					sql = "UPDATE TAB_CUSTOMER SET COL_LAST_CHECK_SMS_TIME="+System.currentTimeMillis();
					db.execSQL(sql) ;
					
					TableUtils.createTableIfNotExists(connectionSource, PerformanceVO.class);
					// createTable, unlike createTableIfNotExists, throws if the table already
					// exists. This branch therefore expects EmailTypeVO, TemplateVO and MsgVO to
					// be absent in a version-110 database.
					TableUtils.createTable(connectionSource, EmailTypeVO.class) ;
					TableUtils.createTableIfNotExists(connectionSource, TagVO.class);	
					TableUtils.createTable(connectionSource, TemplateVO.class);	
					TableUtils.createTable(connectionSource, MsgVO.class);	
					
					
					// Seeds the same seventeen email types as onCreate, in one transaction, after
					// the table above exists.
					final ArrayList<EmailTypeVO> initEmailTypes = new ArrayList<EmailTypeVO>() ;
					
					EmailTypeVO initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=1L;
					initEmailType.name="sina.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=2L;
					initEmailType.name="163.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=3L;
					initEmailType.name="126.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=4L;
					initEmailType.name="sohu.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=5L;
					initEmailType.name="qq.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=6L;
					initEmailType.name="gmail.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=7L;
					initEmailType.name="yahoo.com.cn";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=8L;
					initEmailType.name="139.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=9L;
					initEmailType.name="tom.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=10L;
					initEmailType.name="189.cn";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=11L;
					initEmailType.name="sohu.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=12L;
					initEmailType.name="yeah.net";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=13L;
					initEmailType.name="eyou.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=14L;
					initEmailType.name="sogou.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=15L;
					initEmailType.name="foxmail.com";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=16L;
					initEmailType.name="sina.cn";
					initEmailTypes.add(initEmailType);
					
					initEmailType=new EmailTypeVO();
					initEmailType.emailTypeId=17L;
					initEmailType.name="aliyun.com";
					initEmailTypes.add(initEmailType);
					
					
					TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
			            public Void call() throws Exception {
			               
			                getEmailTypeDao();
			                for (EmailTypeVO type : initEmailTypes) {
			                	emailTypeDao.create(type);
			    			}
			                
			                return null;
			            }
			        });
					break;
					
				// Versions 120 and 130 share these steps and create the same three tables as the
				// 110 branch.
				case 120:
				case 130:
					
					sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_TAGS TEXT;" ;
					db.execSQL(sql) ;
					
					TableUtils.createTableIfNotExists(connectionSource, TagVO.class);	
					TableUtils.createTable(connectionSource, TemplateVO.class);	
					TableUtils.createTable(connectionSource, MsgVO.class);	
					break;
			}
			
			// The threshold checks are cumulative. For example, oldVersion 120 runs the switch
			// case and then the steps for 301, 302, 306 and 307. oldVersion 305 runs only the 306
			// and 307 steps. oldVersion 307 runs none of them.
			if(oldVersion<301){
				String sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_LOG_TYPE TEXT;" ;
				db.execSQL(sql) ;
			}
			
			// Matches the TAB_SYS_MSG creation in onCreate, so upgraded and fresh databases end
			// with the same table.
			if (oldVersion < 302) {
				String createTableSysMsg = "create table TAB_SYS_MSG ( COL_ID integer, COL_TITLE varchar(20), COL_CONTENT varchar(20) )";
				db.execSQL(createTableSysMsg);
			}
			
			
			if (oldVersion < 306) {
				// Any exception from this ALTER is swallowed, so the duplicate cleanup and index
				// creation still run, for example when the column is already present.
				try {
					String sql = "ALTER TABLE TAB_CUSTOMER ADD COLUMN COL_LOG_CONTENT TEXT;" ;
					db.execSQL(sql) ;
				} catch (Exception e) {
				}
				
				// Duplicate (COL_MILL_TIME, COL_TEAM_CODE) rows must be removed before the unique
				// index is created. For each row read, every other row with the same pair and a
				// smaller COL_ID is deleted.
				Cursor logCursor = db.query("TAB_LOG", new String[] {"COL_MILL_TIME", "COL_TEAM_CODE","COL_ID"}, null, null, null, null, null) ;
				// Worked example: rows with ids 3, 5 and 9 share a pair. Reading 3 deletes
				// nothing, reading 5 deletes 3, and reading 9 deletes 5. Only the highest id per
				// pair remains.
				if (logCursor != null) {
					// Places the cursor before the first row so that the first moveToNext lands on
					// row 0.
					logCursor.moveToPosition(-1);
					while (logCursor.moveToNext()) {  
					  
						long time = logCursor.getLong(0) ;
						// Holds COL_TEAM_CODE despite the variable name.
						int type = logCursor.getInt(1) ;
						long id = logCursor.getLong(2) ; 
						
						// Deleting a row the cursor has not reached yet, or reached already, is
						// harmless. A later delete for the same pair matches nothing or only
						// smaller ids.
						db.delete("TAB_LOG", "COL_MILL_TIME=? and COL_TEAM_CODE=? and COL_ID<?", 
								new String[] {
									String.valueOf(time),
									String.valueOf(type),
									String.valueOf(id)
								}) ;
					}

					// Closed only after all deletes are done, since the loop still reads from it.
					logCursor.close();
				}
				
				// Failures here are swallowed, such as the index already existing, so the later
				// steps still run.
				try {
					db.execSQL("CREATE UNIQUE INDEX unique_index_log ON TAB_LOG (COL_MILL_TIME,COL_TEAM_CODE);") ;
				} catch (Exception e) {
				}
				
			}
			
			
			if (oldVersion < 307) {
				// Existing timer tasks get the column default 0 for COL_EXECUTED.
				String sql = "ALTER TABLE TAB_TIMER_TASK ADD COLUMN COL_EXECUTED TEXT DEFAULT 0   ;" ;
				db.execSQL(sql) ;
			}
			
		} catch (SQLException e) {
			NLog.e(e);
			ExceptionUtils.reportError(ctx, e);
		}
		
	}
	
	/**
	 * DAO cache fields, each filled on the first call to its getter and then reused.
	 */
	private  Dao<CustomerVO, Long> customerDao = null;
	private  Dao<LogVO, Long> logDao = null;
	private  Dao<TeamVO, Long> teamDao = null;
	private  Dao<DirectoryVO, Long> directoryDao = null;
	private  Dao<TimerTaskVO, Long> timerTaskDao = null;
	private  Dao<GoalVO, Long> goalDao = null;
	private  Dao<EmailTypeVO, Long> emailTypeDao = null;
	private  Dao<TagVO, Long> tagDao = null;
	private  Dao<MsgVO, Long> msgDao = null;
	private  Dao<TemplateVO, Long> templateDao = null;
	

	/**
	 * The first call builds the DAO through OrmLiteSqliteOpenHelper.getDao and stores it. Later
	 * calls return the stored instance. Throws SQLException if the DAO cannot be built, leaving
	 * the field null.
	 */
	public  Dao<CustomerVO, Long> getCustomerDao() throws SQLException {
		if (customerDao == null) {
			customerDao = getDao(CustomerVO.class);
		}
		return customerDao;
	}
	
	public  Dao<LogVO, Long> getLogDao() throws SQLException {
		if (logDao == null) {
			logDao = getDao(LogVO.class);
		}
		return logDao;
	}
	
	public  Dao<TeamVO, Long> getTeamDao() throws SQLException {
		if (teamDao == null) {
			teamDao = getDao(TeamVO.class);
		}
		return teamDao;
	}
	
	public  Dao<DirectoryVO, Long> getDirectoryDao() throws SQLException {
		if (directoryDao == null) {
			directoryDao = getDao(DirectoryVO.class);
		}
		return directoryDao;
	}
	
	public  Dao<TimerTaskVO, Long> getTimerTaskDao() throws SQLException {
		if (timerTaskDao == null) {
			timerTaskDao = getDao(TimerTaskVO.class);
		}
		return timerTaskDao;
	}
	
	public  Dao<GoalVO, Long> getGoalDao() throws SQLException {
		if (goalDao == null) {
			goalDao = getDao(GoalVO.class);
		}
		return goalDao;
	}
	
	/**
	 * Also called inside both seeding transactions before emailTypeDao is read directly.
	 */
	public  Dao<EmailTypeVO, Long> getEmailTypeDao() throws SQLException {
		if (emailTypeDao == null) {
			emailTypeDao = getDao(EmailTypeVO.class);
		}
		return emailTypeDao;
	}
	
	public  Dao<TagVO, Long> getTagDao() throws SQLException {
		if (tagDao == null) {
			tagDao = getDao(TagVO.class);
		}
		return tagDao;
	}
	
	public  Dao<MsgVO, Long> getMsgDao() throws SQLException {
		if (msgDao == null) {
			msgDao = getDao(MsgVO.class);
		}
		return msgDao;
	}
	
	/**
	 * Follows the same cache-on-first-call pattern as the other getters.
	 */
	public  Dao<TemplateVO, Long> getTemplateDao() throws SQLException {
		if (templateDao == null) {
			templateDao = getDao(TemplateVO.class);
		}
		return templateDao;
	}

}
