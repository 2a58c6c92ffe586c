/*
 * Exposes a SQLite log database to other components through content URIs. Each table path is
 * mapped by a static UriMatcher to an integer code, and query, insert, update and delete switch on
 * that code to pick the table. All provider instances share one static LogDatabaseHelper created
 * in onCreate, so every data call relies on onCreate having run first. Writes stamp bookkeeping
 * columns into the caller's ContentValues before writing: the sync flag, modification or record
 * time, and a generated play_id. Observers are then notified on the table URI with an "update" or
 * "delete" suffix, or on the new row's URI. The "init" paths write the two update tables without
 * forcing the sync flag.
 */
package com.elrotro.mgarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class LogContentProvider extends ContentProvider {

    /**
     * Shared by every instance of this provider in the process; null until the first onCreate.
     */
    static LogDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the first instance builds the helper, so all instances open the same log.sqlite.
        // Building it does not open the file; that happens on the first get*Database call.
        if (null == dbHelper) {
            dbHelper = new LogDatabaseHelper(getContext());
        }
        // Always true at this point, because the field was either just assigned or already set.
        return null != dbHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, arguments and sort order go straight to SQLite, with no GROUP BY
        // or HAVING.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // Only the eight plain table paths are readable. The init codes 100 and 110 fall to
        // default and throw. So do row URIs such as .../rec_ch/5, because no "#" pattern is
        // registered.
        switch (uriMatcher.match(uri)) {
            case 10:
                cursor = db.query("update_class", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 11:
                cursor = db.query("update_ch", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 12:
                cursor = db.query("rec_class", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 13:
                cursor = db.query("rec_ch", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 21:
                cursor = db.query("rec_wrong", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 20:
                cursor = db.query("ch_coin", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 14:
                cursor = db.query("analyze_data", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 8:
                cursor = db.query("baby_info", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every readable table reports the same directory MIME type. The init paths are not
        // listed, so they throw here as well.
        switch (uriMatcher.match(uri)) {
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 20:
            case 21:
                return "vnd.android.cursor.dir/com.elrotro.provider";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A rowId of -1 means no row was written. SQLiteDatabase.insert returns -1 on a constraint
        // failure, for example a missing uid or a duplicate baby_info uid.
        long rowId;
        // Set only by the init paths, to skip the notification on the init URI itself.
        boolean doSync = false;
        // values must be non-null. Most branches put keys into it in place, so the caller's object
        // ends up with the added columns.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                values.put("is_need_sync", 1);//default need sync
                // Overwrites any modification_time the caller supplied with the current time in
                // milliseconds.
                values.put("modification_time", System.currentTimeMillis());
                rowId = db.insert("update_class", null, values);
                if (-1L != rowId) {
                    // Sends the same <table>/update notification that update() sends, so one
                    // observer hears both inserts and edits. For example, a successful insert on
                    // .../update_class notifies .../update_class/update here, then
                    // .../update_class and .../update_class/7 below.
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
                }
                break;
            case 11:
                values.put("is_need_sync", 1);//default need sync
                values.put("modification_time", System.currentTimeMillis());
                rowId = db.insert("update_ch", null, values);
                if (-1L != rowId) {
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
                }
                break;
            case 12:
                // A random UUID is generated only when the caller gives no play_id. This satisfies
                // the NOT NULL play_id column in all three record tables, and a caller-supplied id
                // lets several rows share one play_id.
                if (!values.containsKey("play_id"))
                    values.put("play_id", UUID.randomUUID().toString());
                rowId = db.insert("rec_class", null, values);
                break;
            case 13:
                if (!values.containsKey("play_id"))
                    values.put("play_id", UUID.randomUUID().toString());
                rowId = db.insert("rec_ch", null, values);
                break;
            case 21:
                if (!values.containsKey("play_id"))
                    values.put("play_id", UUID.randomUUID().toString());
                rowId = db.insert("rec_wrong", null, values);
                break;
            case 20:
                // A coin row needs a positive u_ch_coin. A missing key, 0 or -3 all leave rowId at
                // -1, so nothing is written, nothing is notified and null is returned.
                if (!values.containsKey("u_ch_coin") || values.getAsInteger("u_ch_coin") <= 0) {
                    rowId = -1;
                    break;
                }
                rowId = db.insert("ch_coin", null, values);
                break;
            case 14:
                rowId = db.insert("analyze_data", null, values);
                break;
            case 8:
                rowId = db.insert("baby_info", null, values);
                break;
            // Writes the same table as code 10, but is_need_sync is not forced. The schema default
            // of 1 applies unless the caller supplies a value.
            case 100:
                values.put("modification_time", System.currentTimeMillis());
                rowId = db.insert("update_class", null, values);
                doSync = true;
                break;
            case 110:
                values.put("modification_time", System.currentTimeMillis());
                rowId = db.insert("update_ch", null, values);
                doSync = true;
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        Uri newUri = null;
        // _id is an INTEGER PRIMARY KEY, so rowId equals the new row's _id. For example, rowId 7
        // on .../rec_ch returns .../rec_ch/7.
        if (-1L != rowId) {
            if (!doSync) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            // Every successful insert gets a row-level notification, including the init paths, for
            // example .../update_ch/init/3.
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, rowId), null);
            newUri = ContentUris.withAppendedId(uri, rowId);
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows;
        // The init paths are not handled and throw. A null selection removes every row of the
        // matched table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                rows = db.delete("update_class", selection, selectionArgs);
                break;
            case 11:
                rows = db.delete("update_ch", selection, selectionArgs);
                break;
            case 12:
                rows = db.delete("rec_class", selection, selectionArgs);
                break;
            case 13:
                rows = db.delete("rec_ch", selection, selectionArgs);
                break;
            case 21:
                rows = db.delete("rec_wrong", selection, selectionArgs);
                break;
            case 20:
                rows = db.delete("ch_coin", selection, selectionArgs);
                break;
            case 14:
                rows = db.delete("analyze_data", selection, selectionArgs);
                break;
            case 8:
                rows = db.delete("baby_info", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        // Observers are told only when at least one row went away, on <uri>/delete. For example,
        // removing 3 rec_wrong rows notifies .../rec_wrong/delete, while removing 0 rows sends
        // nothing.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("delete").build(), null);
        }
        return rows;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                // Any update through the plain update-table paths marks the rows for sync, even if
                // the caller passed is_need_sync 0. To store 0, a caller must go through the init
                // path (code 100 or 110), which only stamps the time.
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                rows = db.update("update_class", values, selection, selectionArgs);
                break;
            case 11:
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                rows = db.update("update_ch", values, selection, selectionArgs);
                break;
            case 12:
                // Record tables get their time column refreshed on every update, replacing any
                // caller value. The schema default of 0 is what an inserted row holds until then.
                values.put("time", System.currentTimeMillis());
                rows = db.update("rec_class", values, selection, selectionArgs);
                break;
            case 13:
                values.put("time", System.currentTimeMillis());
                rows = db.update("rec_ch", values, selection, selectionArgs);
                break;
            case 21:
                values.put("time", System.currentTimeMillis());
                rows = db.update("rec_wrong", values, selection, selectionArgs);
                break;
            case 20:
                rows = db.update("ch_coin", values, selection, selectionArgs);
                break;
            case 14:
                rows = db.update("analyze_data", values, selection, selectionArgs);
                break;
            case 8:
                rows = db.update("baby_info", values, selection, selectionArgs);
                break;
            // Stamps modification_time but leaves is_need_sync as the caller sent it, or unchanged
            // when absent.
            case 100:
                values.put("modification_time", System.currentTimeMillis());
                rows = db.update("update_class", values, selection, selectionArgs);
                break;
            case 110:
                values.put("modification_time", System.currentTimeMillis());
                rows = db.update("update_ch", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }

        // The suffix is appended to the incoming URI, so an init update notifies
        // .../update_class/init/update.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(), null);
        }

        return rows;
    }

    /**
     * Serves files under "/assets/" from the app's assets.
     */
    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        try {
            // For example, a path of "/assets/img/a.png" becomes the asset name "img/a.png".
            if (uri.getPath().startsWith("/assets/")) {
                // openFd works only on assets stored uncompressed. An IOException, whether from a
                // missing or a compressed asset, falls through to the base class. The base class
                // goes through openFile, which is not overridden here, and so throws
                // FileNotFoundException.
                return getContext().getAssets().openFd(uri.getPath().replace("/assets/", ""));
            }
        } catch (IOException e) {
        }
        return super.openAssetFile(uri, mode);
    }

    // Uri matcher to determine the type of the query
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // This static block runs when the class loads, before any instance method, even though it
        // appears last. Codes 10/100 and 11/110 share tables, and only exact paths match because
        // no wildcard segment is registered.
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "rec_class", 12);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "rec_ch", 13);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "rec_wrong", 21);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "ch_coin", 20);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "analyze_data", 14);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "update_class", 10);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "update_ch", 11);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "update_ch/init", 110);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "update_class/init", 100);
        uriMatcher.addURI("com.elrotro.appstore.rz.provider", "baby_info", 8);
    }
}
