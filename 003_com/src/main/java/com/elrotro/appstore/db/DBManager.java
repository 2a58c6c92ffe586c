/*
 * Process-wide holder of one writable SQLite database opened through StoreSQLiteOpenHelper.
 * getInstance creates the single manager lazily under a class lock. openDB opens the database on
 * first use and keeps returning that handle until closeDB closes it and clears it, so the next
 * openDB opens a fresh one.
 */
package com.elrotro.appstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {

    private AtomicInteger openCounter = new AtomicInteger();

    private static DBManager INSTANCE;

    private SQLiteDatabase DB;

    private static SQLiteOpenHelper mSqLiteOpenHelper;

    private DBManager(Context context) {
        mSqLiteOpenHelper = new StoreSQLiteOpenHelper(context);
    }

    /**
     * The context is used only on the first call, when the instance is built; later calls return
     * the existing manager and ignore their argument.
     */
    public static final DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new DBManager(context);
            }
        }
        return INSTANCE;
    }

    public synchronized SQLiteDatabase openDB(){
        if(DB == null){
            DB = mSqLiteOpenHelper.getWritableDatabase();
        }
        return DB;
    }

    public synchronized void closeDB(){
        if(DB != null){
            DB.close();
            DB = null;
        }
    }
}
