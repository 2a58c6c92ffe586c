/*
 * Holds shared static helpers: a Guava listening executor that wraps AppExecutors.threadPool, a
 * handler bound to the main looper, and a quiet close for cursors.
 */
package com.elrotro.mgarden.utils;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

public class IoUtils {
    static int BUFFER_SIZE = 2048;
    /**
     * The cast runs at class load, so AppExecutors.threadPool must already be an ExecutorService
     * when IoUtils is first used.
     */
    static ListeningExecutorService executor = MoreExecutors.listeningDecorator((ExecutorService) AppExecutors.threadPool);
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                // Any Throwable from close is discarded, so closing never throws, and a null
                // cursor is ignored.
                cursor.close();
            } catch (Throwable e) {
            }
        }
    }
}
