package com.elrotro.media.utils;

import java.util.Locale;

public class TextUtils {
    /** Milliseconds as "mm:ss", e.g. 125000 gives "02:05". */
    public static String convertTimeMillis(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
