/*
 * Reads an HTTP reply body as text, can write it to a cache file named by cacheKey, parses it with
 * Gson into clazz and passes the bean to onResponse(T). Every failure goes through onFailure(Call,
 * IOException): network errors, non-success statuses wrapped as ServerException, and read or parse
 * errors wrapped in IOException. That method shows a toast and then calls onFailure(IOException).
 * Both subclass methods run through the main-looper handler, so subclasses may touch views
 * directly.
 */
package com.elrotro.appstore.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.alipay.app.rpc.invoke.IoUtils;
import com.elrotro.appstore.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class TextResponceCallback<T extends BResponceBean> implements Callback, ResponceCallback {
    private Class<T> clazz;
    /**
     * File name under the app cache directory; when null or empty, replies are not cached.
     */
    String cacheKey;

    /**
     * Static and tied to the main looper, so every instance posts its results to the UI thread.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    public TextResponceCallback(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    public TextResponceCallback(@NonNull Class<T> clazz, String cacheKey) {
        this.clazz = clazz;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Logged on the calling thread before work moves to the main thread.
        Logger.e(e, "Exception msg: %s", e.getMessage());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A ServerException toast includes its message, for example "网络异常[Not Found:404]"
                // for a 404 reply.
                if (e instanceof UnknownHostException) {
                    ToastUtils.show("网络不可用，请检查网络设置");
                } else if (e instanceof ServerException) {
                    ToastUtils.show("网络异常[" + e.getMessage() + "]");
                } else {
                    ToastUtils.show("网络异常");
                }
                TextResponceCallback.this.onFailure(e);
            }
        });
    }

    private void cacheRequest(String response) {
        FileOutputStream fos = null;
        try {
            // Opens the file fresh each time, so a later reply for the same key replaces the
            // earlier one.
            fos = new FileOutputStream(new File(StoreApplication.getApplication().getCacheDir().getAbsolutePath() + File.separator + cacheKey));
            byte[] bytes = response.getBytes();
            fos.write(response.getBytes(), 0, bytes.length);

            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Runs whether the write succeeded or failed.
            IoUtils.closeQuietly(fos);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            try {

                // The body can be read only once, so the string r is used for caching, logging and
                // parsing.
                String r = response.body().string();
                if (!TextUtils.isEmpty(cacheKey)) {
                    // The cache is written before parsing, so a reply that then fails to parse is
                    // still cached.
                    cacheRequest(r);
                }
                Logger.json(r);
                final T bean = new Gson().fromJson(r, clazz);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextResponceCallback.this.onResponse(bean);
                    }
                });
            } catch (Exception e) {
                // Any read or parse exception is wrapped and sent down the same failure path as
                // network errors.
                onFailure(call, new IOException(e));
            }
        } else {
            // This path never reads the body, so it is closed here to release the connection.
            response.body().close();
            onFailure(call, new ServerException(response.message() + ":" + response.code()));
        }

    }
}
