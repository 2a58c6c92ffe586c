/*
 * Opens one shared SqlJet database file, garden.db, under the libGDX external storage path, and
 * keeps its schema in step with DB_VERSION through the SQLite user version. getHelper opens the
 * file under the class lock, then runs onCreate for a new file or onUpgrade for an older one, each
 * inside its own write transaction. The nine CREATE TABLE statements are built in static
 * initializers. The JVM runs those before any static method here, so the statements are complete
 * when onCreate reads them. The singleton is also an Observable whose notifyObservers marks it
 * changed before every notification.
 */
package cn.mirato.algorithm;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.util.Observable;

import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;

public class SqljetDatabaseOpenHelper extends Observable{

	static String TAG="Sqljet";
	static String DB_NAME="garden.db";
	/**
	 * Target schema version kept in the file's user version. Raising it makes getHelper call
	 * onUpgrade on files stored at a lower value. New files get it directly, together with the
	 * current CREATE statements.
	 */
	static int DB_VERSION=2;
	
	/**
	 * volatile lets the unlocked first check in getInstance see a fully constructed object
	 * published by another thread.
	 */
	static volatile SqljetDatabaseOpenHelper instance;
	/**
	 * One open handle shared by all callers. It is assigned only inside getHelper under the class
	 * lock, and reset to null when opening fails.
	 */
	static SqlJetDb helper;
	
	 /**
	  * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
	  * the inner check stops two threads that both saw null from building two instances.
	  */
	 public static SqljetDatabaseOpenHelper getInstance() {
         if (instance == null) {
                 synchronized (SqljetDatabaseOpenHelper.class) {
                         if (instance == null)
                         instance = new SqljetDatabaseOpenHelper();
                 }
         }
         return instance;
	 }
	
	/**
	 * Returns the shared handle, opening it on first use. The null check, open and migration all
	 * run while holding the class lock, so a second caller waits until they finish. A null result
	 * means opening failed, and the next call starts over.
	 */
	public static final SqlJetDb getHelper(){
		synchronized (SqljetDatabaseOpenHelper.class) {
                if (helper == null) {
                        try {
				            // The path is the external storage root, then the separator, then
				            // DB_NAME, for example root/garden.db.
				            helper = SqlJetDb
		                . open(new File(Gdx.files.getExternalStoragePath()+File.separator+DB_NAME), true);
		            // A value of 0 from getOptions().getUserVersion() is treated as a new file: DB_VERSION is
		            // written first, then the tables are created. A value above DB_VERSION matches
		            // no branch and the file is used unchanged.
		            if (helper.getOptions().getUserVersion() == 0) {
		                // The version is written and committed in its own transaction before
		                // onCreate starts, so onCreate's error path can set it back to 0 in a
		                // later transaction.
		                helper.runTransaction(new ISqlJetTransaction() {
		                    public Object run(
		                            final SqlJetDb db)
		                            throws SqlJetException {
		                        db.getOptions().setUserVersion(DB_VERSION);
		                        return true;
		                    }
		                }, SqlJetTransactionMode.WRITE);
		
		                // Example: a fresh file reads 0 and gets version 2. onCreate then builds
		                // tables that already contain the form column, so no upgrade follows.
		                onCreate(helper);
		
		            } else if (helper.getOptions().getUserVersion() <= DB_VERSION) {
		                // Upgrade only when the stored version is older than DB_VERSION
		            	if(helper.getOptions().getUserVersion() < DB_VERSION){
		            		// Arguments go as (target, stored), matching onUpgrade's (newVersion,
		            		// oldVersion). Example: stored 1 with DB_VERSION 2 calls
		            		// onUpgrade(helper, 2, 1).
		            		onUpgrade(helper, DB_VERSION, helper.getOptions().getUserVersion());
		            	}
		            }
		            
		            log(TAG, "数据库打开成功");
		        } catch (SqlJetException e) {
		            log(TAG, "数据库打开失败："+e.getMessage());
		            // Closing the partly set-up handle and nulling the field means the next
		            // getHelper call reopens the file and reruns the version checks.
		            if (helper != null) {
		                try {
		                    helper.close();
		                } catch (SqlJetException e1) {
		                    log(TAG, "数据库关闭失败："+e1.getMessage());
		                }
		            }
		            helper=null;
		        }
                }
                
        }
        return helper;
	}
	
	/**
	 * Writes newVersion before running any ALTER. Only a target of 2 adds the form columns, so a
	 * higher DB_VERSION needs its own branch. Errors are printed and swallowed, and a failure
	 * rolls the transaction back so the old version stays and the upgrade runs again.
	 */
	static void onUpgrade(SqlJetDb db, int newVersion, int oldVersion){
		log(TAG, "onUpgrade");
		 try {
			 // The version write and the ALTERs share one write transaction, so a rollback undoes
			 // both.
			 db.beginTransaction(SqlJetTransactionMode.WRITE);
			 db.getOptions().setUserVersion(newVersion);
			 if(newVersion == 2){
				 // These four tables are the ones whose CREATE builders also declare form INTEGER
				 // DEFAULT 0; existing rows read 0 for the new column. A column added later must
				 // appear both in its CREATE builder and in a new branch here.
				 db.alterTable("ALTER TABLE rec_ch ADD form INTEGER DEFAULT 0");
				 db.alterTable("ALTER TABLE rec_class ADD form INTEGER DEFAULT 0");
				 db.alterTable("ALTER TABLE rec_wrong ADD form INTEGER DEFAULT 0");
				 db.alterTable("ALTER TABLE learn_log ADD form INTEGER DEFAULT 0");
			 }
		 } catch (SqlJetException e) {
			 e.printStackTrace();
			 try {
				 db.rollback();
			 } catch (SqlJetException e1) {
				 e1.printStackTrace();
			 }
		 }finally{
			try {
				// A successful body leaves the transaction open, and it is committed here. After a
				// rollback the isInTransaction check means no commit is attempted.
				if (db.isInTransaction()) db.commit();
			} catch (SqlJetException e) {
				e.printStackTrace();
			}
		 }
	}
	
	/**
	 * Creates all nine tables. IF NOT EXISTS leaves existing tables as they are. The first error
	 * stops the rest and is logged; the user version is reset to 0 before commit so the tables
	 * are created again on the next open.
	 */
	static void onCreate(SqlJetDb db){
		log(TAG, "onCreate");
		 try {
	         db.beginTransaction(SqlJetTransactionMode.WRITE);
	         // Tables are created in this order. Example: if the third fails, analyze_data and
	         // coin_large are kept by the commit, and on the next open IF NOT EXISTS skips them
	         // while the rest are tried again.
	         db.createTable(CREATE_TABLE_ANALYZE_DATA_SQL.toString());
	         db.createTable(CREATE_TABLE_COIN_SQL.toString());
	         db.createTable(CREATE_TABLE_CLS_COIN_SQL.toString());
	         db.createTable(CREATE_TABLE_LEARN_LOG_SQL.toString());
	         db.createTable(CREATE_TABLE_REC_CH_SQL.toString());
	         db.createTable(CREATE_TABLE_REC_CLS_SQL.toString());
	         db.createTable(CREATE_TABLE_UPDATE_CH_SQL.toString());
	         db.createTable(CREATE_TABLE_UPDATE_CLS_SQL.toString());
	         db.createTable(CREATE_TABLE_REC_WRONG_SQL.toString());
	     } catch (SqlJetException e) {
	         log(TAG, "onCreate 错误："+e.getMessage());
	         try {
	             // Set inside the still-open transaction, so the commit in finally stores version
	             // 0 along with any tables already made.
	             db.getOptions().setUserVersion(0);
	         } catch (SqlJetException e1) {
	             e1.printStackTrace();
	         }
	     }finally {
	         try {
	             // Runs on success and on failure alike. Nothing here rolls back, so tables made
	             // before an error are kept.
	             db.commit();
	         } catch (SqlJetException e) {
	             e.printStackTrace();
	         }
	     }
	}
	
	/**
	 * Falls back to standard output when Gdx.app is null, which is the case when no libGDX
	 * application has been started.
	 */
	static void log(String tag, String msg){
		if(Gdx.app == null){
			System.out.println(msg);
		}else{
			Gdx.app.log(TAG, msg);
		}
	}
	
	/**
	 * Each builder is filled once by the static block after it and read through toString in
	 * onCreate. Every column appended before addDefaultAppend ends with a comma, because that call
	 * adds the final columns and the closing ); follows it.
	 */
	static final StringBuilder CREATE_TABLE_LEARN_LOG_SQL = new StringBuilder();
	static{
		CREATE_TABLE_LEARN_LOG_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_LEARN_LOG_SQL.append("learn_log");
		CREATE_TABLE_LEARN_LOG_SQL.append("(");
		// _id INTEGER PRIMARY KEY makes _id the SQLite rowid alias.
		CREATE_TABLE_LEARN_LOG_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_LEARN_LOG_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_LEARN_LOG_SQL.append("id TEXT NOT NULL,");
		CREATE_TABLE_LEARN_LOG_SQL.append("status INTEGER DEFAULT 0,");
		// UNIQUE on event_id makes an insert fail when that event_id is already in learn_log.
		CREATE_TABLE_LEARN_LOG_SQL.append("event_id TEXT UNIQUE NOT NULL,");
		CREATE_TABLE_LEARN_LOG_SQL.append("description TEXT,");
		CREATE_TABLE_LEARN_LOG_SQL.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
		CREATE_TABLE_LEARN_LOG_SQL.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
		CREATE_TABLE_LEARN_LOG_SQL.append("event TEXT,");
		CREATE_TABLE_LEARN_LOG_SQL.append("score TEXT,");
		// onUpgrade adds the same column to files created at version 1, so the two definitions
		// must match.
		CREATE_TABLE_LEARN_LOG_SQL.append("form INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_LEARN_LOG_SQL);
		CREATE_TABLE_LEARN_LOG_SQL.append(");");
	}
	static final StringBuilder CREATE_TABLE_UPDATE_CLS_SQL = new StringBuilder();
	static{
		CREATE_TABLE_UPDATE_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
		// update_class has no form column, and onUpgrade does not add one.
		CREATE_TABLE_UPDATE_CLS_SQL.append("update_class");
		CREATE_TABLE_UPDATE_CLS_SQL.append("(");
		CREATE_TABLE_UPDATE_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_is_comp INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time LONG,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time_swap LONG,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_coin_can_get INTEGER,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_score_avg INTEGER,");
		// is_need_sync defaults to 1 here and in update_ch, but to 0 in analyze_data.
		CREATE_TABLE_UPDATE_CLS_SQL.append("is_need_sync INTEGER DEFAULT 1,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("modification_time LONG DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_unlock_exp INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_max_exp INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_current_total_exp INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_medal_exp INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_times INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_time INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("freeze INTEGER DEFAULT 0,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("unfreeze_alarm_time LONG,");
		CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times_last INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_UPDATE_CLS_SQL);
		CREATE_TABLE_UPDATE_CLS_SQL.append(");");
	}
	static final StringBuilder CREATE_TABLE_UPDATE_CH_SQL = new StringBuilder();
	static{
	CREATE_TABLE_UPDATE_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
	CREATE_TABLE_UPDATE_CH_SQL.append("update_ch");
	CREATE_TABLE_UPDATE_CH_SQL.append("(");
	CREATE_TABLE_UPDATE_CH_SQL.append("_id INTEGER PRIMARY KEY,");
	CREATE_TABLE_UPDATE_CH_SQL.append("uid TEXT NOT NULL,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_cls_id TEXT NOT NULL,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_id TEXT NOT NULL,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_is_comp INTEGER DEFAULT 0,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_time LONG,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times INTEGER DEFAULT 0,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_coin_can_get INTEGER,");
	CREATE_TABLE_UPDATE_CH_SQL.append("modification_time LONG DEFAULT 0,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_score_highest INTEGER,");
	CREATE_TABLE_UPDATE_CH_SQL.append("is_need_sync INTEGER DEFAULT 1,");
	CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times_last INTEGER DEFAULT 0,");
	addDefaultAppend(CREATE_TABLE_UPDATE_CH_SQL);
	CREATE_TABLE_UPDATE_CH_SQL.append(");");
	}
	/**
	 * This builder creates the table coin_large, which also has a column of that name.
	 */
	static final StringBuilder CREATE_TABLE_COIN_SQL = new StringBuilder();
	static{
		CREATE_TABLE_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_COIN_SQL.append("coin_large");
		CREATE_TABLE_COIN_SQL.append("(");
		CREATE_TABLE_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_COIN_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_COIN_SQL.append("id TEXT NOT NULL,");
		CREATE_TABLE_COIN_SQL.append("coin_large TEXT NOT NULL,");
		CREATE_TABLE_COIN_SQL.append("coin_total INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_COIN_SQL);
		CREATE_TABLE_COIN_SQL.append(");");
	}
	/**
	 * rec_class is one of the four tables onUpgrade alters; it, rec_ch and rec_wrong each carry
	 * play_id.
	 */
	static final StringBuilder CREATE_TABLE_REC_CLS_SQL = new StringBuilder();
	static{
		CREATE_TABLE_REC_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_REC_CLS_SQL.append("rec_class");
		CREATE_TABLE_REC_CLS_SQL.append("(");
		CREATE_TABLE_REC_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_REC_CLS_SQL.append("play_id TEXT NOT NULL,");
		CREATE_TABLE_REC_CLS_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_REC_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
		CREATE_TABLE_REC_CLS_SQL.append("u_be_start_time LONG,");
		CREATE_TABLE_REC_CLS_SQL.append("u_be_end_time LONG,");
		CREATE_TABLE_REC_CLS_SQL.append("u_cls_study_time LONG,");
		CREATE_TABLE_REC_CLS_SQL.append("time LONG DEFAULT 0,");
		CREATE_TABLE_REC_CLS_SQL.append("form INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_REC_CLS_SQL);
		CREATE_TABLE_REC_CLS_SQL.append(");");
	}
	static final StringBuilder CREATE_TABLE_REC_CH_SQL = new StringBuilder();
	static{
		CREATE_TABLE_REC_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_REC_CH_SQL.append("rec_ch");
		CREATE_TABLE_REC_CH_SQL.append("(");
		CREATE_TABLE_REC_CH_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_REC_CH_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_REC_CH_SQL.append("play_id TEXT NOT NULL,");
		CREATE_TABLE_REC_CH_SQL.append("u_cls_id TEXT NOT NULL,");
		CREATE_TABLE_REC_CH_SQL.append("u_ch_id TEXT NOT NULL,");
		CREATE_TABLE_REC_CH_SQL.append("u_be_start_time LONG,");
		CREATE_TABLE_REC_CH_SQL.append("u_be_end_time LONG,");
		CREATE_TABLE_REC_CH_SQL.append("u_be_ch_is_exist INTEGER DEFAULT 0,");
		CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_time LONG DEFAULT 0,");
		CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_times INTEGER DEFAULT 0,");
		CREATE_TABLE_REC_CH_SQL.append("u_ch_score INTEGER,");
		CREATE_TABLE_REC_CH_SQL.append("u_ch_coin INTEGER,");
		CREATE_TABLE_REC_CH_SQL.append("time LONG DEFAULT 0,");
		CREATE_TABLE_REC_CH_SQL.append("form INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_REC_CH_SQL);
		CREATE_TABLE_REC_CH_SQL.append(");");
	}
	static final StringBuilder CREATE_TABLE_REC_WRONG_SQL = new StringBuilder();
	static{
		CREATE_TABLE_REC_WRONG_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_REC_WRONG_SQL.append("rec_wrong");
		CREATE_TABLE_REC_WRONG_SQL.append("(");
		CREATE_TABLE_REC_WRONG_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_REC_WRONG_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_REC_WRONG_SQL.append("play_id TEXT NOT NULL,");
		CREATE_TABLE_REC_WRONG_SQL.append("u_cls_id TEXT NOT NULL,");
		CREATE_TABLE_REC_WRONG_SQL.append("u_ch_id TEXT NOT NULL,");
		CREATE_TABLE_REC_WRONG_SQL.append("study_id TEXT NOT NULL,");
		CREATE_TABLE_REC_WRONG_SQL.append("u_study_wrong_times INTEGER DEFAULT 0,");
		CREATE_TABLE_REC_WRONG_SQL.append("time LONG DEFAULT 0,");
		CREATE_TABLE_REC_WRONG_SQL.append("form INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_REC_WRONG_SQL);
		CREATE_TABLE_REC_WRONG_SQL.append(");");
	}
	/**
	 * This builder creates the table ch_coin.
	 */
	static final StringBuilder CREATE_TABLE_CLS_COIN_SQL = new StringBuilder();
	static{
		CREATE_TABLE_CLS_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_CLS_COIN_SQL.append("ch_coin");
		CREATE_TABLE_CLS_COIN_SQL.append("(");
		CREATE_TABLE_CLS_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_CLS_COIN_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_CLS_COIN_SQL.append("u_cls_id TEXT NOT NULL,");
		CREATE_TABLE_CLS_COIN_SQL.append("u_ch_id TEXT NOT NULL,");
		CREATE_TABLE_CLS_COIN_SQL.append("u_time LONG,");
		CREATE_TABLE_CLS_COIN_SQL.append("u_ch_coin INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_CLS_COIN_SQL);
		CREATE_TABLE_CLS_COIN_SQL.append(");");
	}
	/**
	 * analyze_data is the first table onCreate creates.
	 */
	static final StringBuilder CREATE_TABLE_ANALYZE_DATA_SQL = new StringBuilder();
	static{
		CREATE_TABLE_ANALYZE_DATA_SQL.append("CREATE TABLE IF NOT EXISTS ");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("analyze_data");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("(");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("_id INTEGER PRIMARY KEY,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("uid TEXT NOT NULL,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_id TEXT NOT NULL,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_times INTEGER DEFAULT 0,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_start_time LONG,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_end_time LONG,");
		CREATE_TABLE_ANALYZE_DATA_SQL.append("is_need_sync INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_ANALYZE_DATA_SQL);
		CREATE_TABLE_ANALYZE_DATA_SQL.append(");");
	}
	
	/**
	 * Appends seven columns, obj1 to obj7, with no declared type, which SQLite accepts. obj7 has
	 * no trailing comma, so this call must come last in each column list, right before the closing
	 * );.
	 */
	static void addDefaultAppend(StringBuilder sb){
		sb.append("obj1,");
		sb.append("obj2,");
		sb.append("obj3,");
		sb.append("obj4,");
		sb.append("obj5,");
		sb.append("obj6,");
		sb.append("obj7");
	}

        /**
         * java.util.Observable notifies only while its changed flag is set and clears the flag
         * afterwards. Setting it first means every call passes data to all registered observers.
         */
        @Override
        public void notifyObservers(Object data) {
                setChanged();
                super.notifyObservers(data);
        }

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private SqljetDatabaseOpenHelper() {
		super();
	}
}
