/*
 * Loads a cached server response from a file named by cacheKey in the app cache directory and
 * parses it as JSON into the given BResponceBean subclass. The file read and the parse run on
 * AsyncTask's shared thread pool. The outcome is handed back through OnCacheCallback on the main
 * thread.
 */
package com.elrotro.appstore.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alipay.app.rpc.invoke.IoUtils;
import com.google.gson.Gson;
import com.elrotro.appstore.network.bean.BResponceBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CacheRequestUtils {

    public interface OnCacheCallback {
        void onFail();
        void onSucceed(BResponceBean bResponceBean);
    }

    /**
     * This handler is bound to the main looper, so every callback below runs on the UI thread
     * regardless of which pool thread did the work.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    public static void fromCacheGetRequest(@NonNull final Context context, @NonNull final String cacheKey,
                                           @NonNull final OnCacheCallback onCacheCallback, @NonNull final Class<? extends BResponceBean> clazz) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + cacheKey);
                // A missing path, or one that is a directory, fails at once without opening
                // anything.
                if (!file.exists() || file.isDirectory()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCacheCallback.onFail();
                        }
                    });
                    return ;
                }
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(file);
                    byte[] data = new byte[1024];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int len;
                    // Copies the whole file in 1 KB chunks; a 2,500-byte file takes reads of 1024,
                    // 1024 and 452 bytes before read returns -1.
                    while (-1 != (len = fis.read(data))) {
                        bytes.write(data, 0, len);
                    }
                    final BResponceBean bean = new Gson().fromJson(bytes.toString("UTF-8"), clazz);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCacheCallback.onSucceed(bean);
                        }
                    });
                } catch (Exception e) {
                    // Any read error or malformed JSON ends here and is reported through onFail,
                    // so the caller hears through one of the two callbacks.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCacheCallback.onFail();
                        }
                    });
                } finally {
                    IoUtils.closeQuietly(fis);
                }
            }
        });
    }
}
