/*
 * Defines the tables of the log.sqlite database and opens it through SQLiteOpenHelper at version
 * 1. Each CREATE TABLE statement is assembled once, in a static StringBuilder filled by its own
 * static block. onCreate executes those strings only when the database file is first created.
 * Every table ends with the same seven untyped spare columns, added by a shared helper. onUpgrade
 * is empty, so edits to these statements reach only databases created afterwards.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    public LogDatabaseHelper(Context context) {
        // Database file name, default cursor factory and schema version 1. Opening is deferred
        // until the provider first asks for a database.
        super(context, "log.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when log.sqlite does not yet exist. Every statement uses IF NOT EXISTS, so
        // running one for a table already present does nothing instead of failing.
        db.execSQL(analyze_data.toString());
        db.execSQL(coin_large.toString());
        db.execSQL(baby_info.toString());
        db.execSQL(ch_coin.toString());
        db.execSQL(update_ch.toString());
        db.execSQL(update_class.toString());
        db.execSQL(learn_log.toString());
        db.execSQL(rec_ch.toString());
        db.execSQL(rec_class.toString());
        db.execSQL(rec_wrong.toString());
        db.execSQL(coin_large.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Appends the spare columns obj1..obj7 shared by every table.
     */
    static void appendPlaceholderColumns(StringBuilder log) {
        // The columns carry no type, so SQLite gives them BLOB affinity. The final column has no
        // trailing comma, so each caller ends its own last column with a comma and appends ");"
        // right after this call.
        log.append("obj1,");
        log.append("obj2,");
        log.append("obj3,");
        log.append("obj4,");
        log.append("obj5,");
        log.append("obj6,");
        log.append("obj7");
    }


    /**
     * The CREATE TABLE text is built once at class load and read through toString by onCreate.
     */
    static final StringBuilder update_class = new StringBuilder();

    static {
        update_class.append("CREATE TABLE IF NOT EXISTS ");
        update_class.append("update_class");
        update_class.append("(");
        // INTEGER PRIMARY KEY makes _id an alias of the rowid, which is the value insert returns
        // and the provider appends to row URIs.
        update_class.append("_id INTEGER PRIMARY KEY,");
        update_class.append("uid TEXT NOT NULL,");
        update_class.append("u_cls_id TEXT NOT NULL,");
        update_class.append("u_cls_is_comp INTEGER DEFAULT 0,");
        // LONG is not a SQLite keyword type. It gets NUMERIC affinity, so millisecond values are
        // stored as integers.
        update_class.append("u_cls_total_time LONG,");
        update_class.append("u_cls_total_time_swap LONG,");
        update_class.append("u_cls_total_times INTEGER DEFAULT 0,");
        update_class.append("u_cls_coin_can_get INTEGER,");
        update_class.append("u_cls_score_avg INTEGER,");
        // This default matters for init-path inserts, which do not set the flag themselves.
        update_class.append("is_need_sync INTEGER DEFAULT 1,");
        // The 0 default holds only for rows written outside the provider, which stamps this column
        // on every insert and update.
        update_class.append("modification_time LONG DEFAULT 0,");
        update_class.append("u_cls_unlock_exp INTEGER DEFAULT 0,");
        update_class.append("u_cls_max_exp INTEGER DEFAULT 0,");
        update_class.append("u_cls_current_total_exp INTEGER DEFAULT 0,");
        update_class.append("u_cls_medal_exp INTEGER DEFAULT 0,");
        update_class.append("last_freeze_times INTEGER DEFAULT 0,");
        update_class.append("last_freeze_time INTEGER DEFAULT 0,");
        update_class.append("freeze INTEGER DEFAULT 0,");
        update_class.append("unfreeze_alarm_time LONG,");
        update_class.append("u_cls_total_times_last INTEGER DEFAULT 0,");
        appendPlaceholderColumns(update_class);
        update_class.append(");");
    }

    static final StringBuilder update_ch = new StringBuilder();

    static {
        update_ch.append("CREATE TABLE IF NOT EXISTS ");
        update_ch.append("update_ch");
        update_ch.append("(");
        update_ch.append("_id INTEGER PRIMARY KEY,");
        // Inserts lacking uid or the id columns fail, so the provider's insert returns null.
        update_ch.append("uid TEXT NOT NULL,");
        update_ch.append("u_cls_id TEXT NOT NULL,");
        update_ch.append("u_ch_id TEXT NOT NULL,");
        update_ch.append("u_ch_is_comp INTEGER DEFAULT 0,");
        update_ch.append("u_ch_total_time LONG,");
        update_ch.append("u_ch_total_times INTEGER DEFAULT 0,");
        update_ch.append("u_ch_coin_can_get INTEGER,");
        update_ch.append("modification_time LONG DEFAULT 0,");
        update_ch.append("u_ch_score_highest INTEGER,");
        update_ch.append("is_need_sync INTEGER DEFAULT 1,");
        update_ch.append("u_ch_total_times_last INTEGER DEFAULT 0,");
        appendPlaceholderColumns(update_ch);
        update_ch.append(");");
    }

    static final StringBuilder rec_class = new StringBuilder();

    static {
        rec_class.append("CREATE TABLE IF NOT EXISTS ");
        rec_class.append("rec_class");
        rec_class.append("(");
        rec_class.append("_id INTEGER PRIMARY KEY,");
        // Filled with a random UUID by the provider when the caller leaves it out.
        rec_class.append("play_id TEXT NOT NULL,");
        rec_class.append("uid TEXT NOT NULL,");
        rec_class.append("u_cls_id TEXT NOT NULL,");
        rec_class.append("u_be_start_time LONG,");
        rec_class.append("u_be_end_time LONG,");
        rec_class.append("u_cls_study_time LONG,");
        // Defaults to 0 on insert. The provider sets it to the current time only on update.
        rec_class.append("time LONG DEFAULT 0,");
        appendPlaceholderColumns(rec_class);
        rec_class.append(");");
    }

    static final StringBuilder rec_ch = new StringBuilder();

    static {
        rec_ch.append("CREATE TABLE IF NOT EXISTS ");
        rec_ch.append("rec_ch");
        rec_ch.append("(");
        rec_ch.append("_id INTEGER PRIMARY KEY,");
        rec_ch.append("uid TEXT NOT NULL,");
        rec_ch.append("play_id TEXT NOT NULL,");
        rec_ch.append("u_cls_id TEXT NOT NULL,");
        rec_ch.append("u_ch_id TEXT NOT NULL,");
        rec_ch.append("u_be_start_time LONG,");
        rec_ch.append("u_be_end_time LONG,");
        rec_ch.append("u_be_ch_is_exist INTEGER DEFAULT 0,");
        rec_ch.append("u_ch_wrong_time LONG DEFAULT 0,");
        rec_ch.append("u_ch_wrong_times INTEGER DEFAULT 0,");
        rec_ch.append("u_ch_score INTEGER,");
        rec_ch.append("u_ch_coin INTEGER,");
        rec_ch.append("time LONG DEFAULT 0,");
        appendPlaceholderColumns(rec_ch);
        rec_ch.append(");");
    }

    static final StringBuilder rec_wrong = new StringBuilder();

    static {
        rec_wrong.append("CREATE TABLE IF NOT EXISTS ");
        rec_wrong.append("rec_wrong");
        rec_wrong.append("(");
        rec_wrong.append("_id INTEGER PRIMARY KEY,");
        rec_wrong.append("uid TEXT NOT NULL,");
        rec_wrong.append("play_id TEXT NOT NULL,");
        rec_wrong.append("u_cls_id TEXT NOT NULL,");
        rec_wrong.append("u_ch_id TEXT NOT NULL,");
        rec_wrong.append("study_id TEXT NOT NULL,");
        rec_wrong.append("u_study_wrong_times INTEGER DEFAULT 0,");
        rec_wrong.append("time LONG DEFAULT 0,");
        appendPlaceholderColumns(rec_wrong);
        rec_wrong.append(");");
    }

    static final StringBuilder ch_coin = new StringBuilder();

    static {
        ch_coin.append("CREATE TABLE IF NOT EXISTS ");
        ch_coin.append("ch_coin");
        ch_coin.append("(");
        ch_coin.append("_id INTEGER PRIMARY KEY,");
        ch_coin.append("uid TEXT NOT NULL,");
        ch_coin.append("u_cls_id TEXT NOT NULL,");
        ch_coin.append("u_ch_id TEXT NOT NULL,");
        ch_coin.append("u_time LONG,");
        // The provider rejects inserts with an amount of 0 or less, but its update path does not
        // check the amount.
        ch_coin.append("u_ch_coin INTEGER DEFAULT 0,");
        appendPlaceholderColumns(ch_coin);
        ch_coin.append(");");
    }

    static final StringBuilder analyze_data = new StringBuilder();

    static {
        analyze_data.append("CREATE TABLE IF NOT EXISTS ");
        analyze_data.append("analyze_data");
        analyze_data.append("(");
        analyze_data.append("_id INTEGER PRIMARY KEY,");
        analyze_data.append("uid TEXT NOT NULL,");
        analyze_data.append("u_be_click_id TEXT NOT NULL,");
        analyze_data.append("u_be_click_times INTEGER DEFAULT 0,");
        analyze_data.append("u_be_click_start_time LONG,");
        analyze_data.append("u_be_click_end_time LONG,");
        // Unlike the update tables, this table defaults to not needing sync, and the provider
        // never stamps the flag.
        analyze_data.append("is_need_sync INTEGER DEFAULT 0,");
        appendPlaceholderColumns(analyze_data);
        analyze_data.append(");");
    }

    static final StringBuilder coin_large = new StringBuilder();

    static {
        coin_large.append("CREATE TABLE IF NOT EXISTS ");
        coin_large.append("coin_large");
        coin_large.append("(");
        coin_large.append("_id INTEGER PRIMARY KEY,");
        coin_large.append("uid TEXT NOT NULL,");
        // Here id and the coin_large column itself are both required text.
        coin_large.append("id TEXT NOT NULL,");
        coin_large.append("coin_large TEXT NOT NULL,");
        coin_large.append("coin_total INTEGER DEFAULT 0,");
        appendPlaceholderColumns(coin_large);
        coin_large.append(");");
    }

    static final StringBuilder learn_log = new StringBuilder();

    static {
        learn_log.append("CREATE TABLE IF NOT EXISTS ");
        learn_log.append("learn_log");
        learn_log.append("(");
        learn_log.append("_id INTEGER PRIMARY KEY,");
        learn_log.append("uid TEXT NOT NULL,");
        learn_log.append("id TEXT NOT NULL,");
        learn_log.append("status INTEGER DEFAULT 0,");
        // UNIQUE makes a second insert with the same event_id fail, rather than adding a duplicate
        // row.
        learn_log.append("event_id TEXT UNIQUE NOT NULL,");
        learn_log.append("description TEXT,");
        // The default is evaluated per insert: strftime('%s', ...) turns the local wall-clock time
        // into a count of seconds, stored as text.
        learn_log.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
        learn_log.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");
        learn_log.append("event TEXT,");
        learn_log.append("score TEXT,");
        appendPlaceholderColumns(learn_log);
        learn_log.append(");");
    }

    static final StringBuilder baby_info = new StringBuilder();

    static {
        baby_info.append("CREATE TABLE IF NOT EXISTS ");
        baby_info.append("baby_info");
        baby_info.append("(");
        baby_info.append("_id INTEGER PRIMARY KEY,");
        // uid is UNIQUE, so each uid has one row. A second insert with the same uid returns -1 and
        // the provider gives back null, so changes go through update.
        baby_info.append("uid TEXT NOT NULL UNIQUE,");
        baby_info.append("name TEXT,");
        baby_info.append("nickname TEXT,");
        // Uses -1 when no sex value is supplied.
        baby_info.append("sex INTEGER DEFAULT -1,");
        baby_info.append("portrait TEXT,");
        baby_info.append("createTime LONG,");
        baby_info.append("birthday LONG,");
        baby_info.append("modify LONG,");
        baby_info.append("b_modify LONG,");
        baby_info.append("coin_total LONG DEFAULT 0,");
        baby_info.append("address INTEGER DEFAULT 0,");
        baby_info.append("today_is_signin INTEGER DEFAULT 0,");
        appendPlaceholderColumns(baby_info);
        baby_info.append(");");
    }
}
