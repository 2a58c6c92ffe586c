package com.elrotro.appstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrotro.appstore.Constant;

/**
 * The store's settings, all in one preferences file ({@link Constant#SHARD_PREFERENCE_NAME}).
 */
public class PreferencesUtils {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constant.SHARD_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored int, or -1 when there is none. */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
