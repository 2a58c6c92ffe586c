package com.elrotro.media.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloaded stories, content://&lt;package&gt;.story.provider/track: one row a story, keyed
 * by class_id, with the saved file in save_path. Every change is announced on the Uri, which
 * StoryContentProviderMapper observes.
 */
public class StoryContentProvider extends ContentProvider {
    static final String TABLE = "track";
    private SQLiteOpenHelper helper;

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "story.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, class_id TEXT UNIQUE,"
                    + " save_path TEXT, url TEXT, lessions TEXT, class_cover TEXT, class_name TEXT,"
                    + " is_pay INTEGER, description TEXT, update_int INTEGER, update_time TEXT,"
                    + " pkg_name TEXT, play_type TEXT, version INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private boolean isTrack(Uri uri) {
        return TABLE.equals(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isTrack(uri)) return null;
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isTrack(uri)) return null;
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isTrack(uri)) return 0;
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isTrack(uri)) return 0;
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
