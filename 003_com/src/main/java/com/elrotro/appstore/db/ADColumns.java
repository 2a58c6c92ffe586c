/*
 * Column names and the table-creation SQL for the ad table, whose row id comes from
 * BaseColumns._ID. Other code builds queries from these constants, as AdDownload does when it
 * matches rows on img_url and writes img_path.
 */
package com.elrotro.appstore.db;

import android.provider.BaseColumns;

public class ADColumns implements BaseColumns {
    public static final String TABLE_NAME = "ad";

    public static final String COLUMNS_AD_ID = "id";

    public static final String COLUMNS_IMG_URL = "img_url";

    public static final String COLUMNS_AD_URL = "ad_url";

    public static final String COLUMNS_IMG_PATH = "img_path";

    public static final String COLUMNS_START_TIME = "start_time";

    public static final String COLUMNS_END_TIME = "end_time";

    /**
     * IF NOT EXISTS lets the statement run again without error. img_path is the only text column
     * that may be null, since it is filled in later, and both time columns default to 0.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY,"
            + COLUMNS_AD_ID + " TEXT NOT NULL,"
            + COLUMNS_IMG_URL + " TEXT NOT NULL,"
            + COLUMNS_AD_URL + " TEXT NOT NULL,"
            + COLUMNS_IMG_PATH + " TEXT,"
            + COLUMNS_START_TIME + " LONG DEFAULT 0,"
            + COLUMNS_END_TIME + " LONG DEFAULT 0"
            + ");";
}
