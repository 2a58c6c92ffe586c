/*
 * Thin wrappers over one private SharedPreferences file named "settings", which the other helpers
 * use for uid, token, avatar URL and location. The writers use commit, so they block until the
 * value is stored and return whether the write succeeded.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsUtils {
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string.
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns every entry in the settings file, keyed by name.
        return settings.getAll();
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns the commit result, which is false when the write to storage failed.
        return settings.edit().remove(key).commit();
    }
}
