package com.elrotro.appstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store's database: the start-screen ads (table {@code ad}).
 */
public class StoreSQLiteOpenHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "store.db";
    static final int DB_VERSION = 1;

    public StoreSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ADColumns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
