/*
 * Opens app-private SharedPreferences, either under a caller-chosen name or under one fixed shared
 * name.
 */
package app.metrics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility used to get {@link SharedPreferences}.
 *
 */
public class PrefsUtil {

    public static SharedPreferences getPrefs(Context context, String persistentName) {
        return context.getSharedPreferences(persistentName, Context.MODE_PRIVATE);
    }

    /**
     * Get general preferences
     */
    public static SharedPreferences getGeneralPrefs(Context context) {
        // Every caller gets the same file because the name is constant.
        return context.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
    }
}
