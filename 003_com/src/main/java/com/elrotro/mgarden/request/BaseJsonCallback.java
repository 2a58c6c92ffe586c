/*
 * Turns OkHttp's background callbacks into main-thread callbacks that give subclasses a
 * Gson-parsed response bean. onResponse reads the body, may write it to a cache file, parses it
 * into responseClass and, when its result field is -1, queues a logout. Every outcome then goes
 * through notifyResult, which posts to the main looper and either calls onSuccess or calls
 * onNetworkError and shows a toast chosen by the exception type.
 */
package com.elrotro.mgarden.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.error.HttpStatusException;
import com.elrotro.mgarden.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

public abstract class BaseJsonCallback<T extends BResponceBean> implements Callback {

    /**
     * One handler shared by all instances. Posting to it moves work off OkHttp's worker thread
     * onto the UI thread, where toasts and subclass code run.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Gson parses the body into this type, so it must match the JSON the endpoint returns.
     */
    private Class<T> responseClass;
    private String cacheKey = "";

    public BaseJsonCallback(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * Runs on the main thread. It also receives beans whose result is -1, after the logout has
     * already been queued.
     */
    public abstract void onSuccess(T responseBean);

    public void onNetworkError(IOException e) {
        // 子类需要的话可以重写该方法
    }

    /**
     * onResponse also routes here, for non-2xx statuses and for any read or parse exception.
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.e(e, "Exception msg: %s", e.getMessage());
        notifyResult(e);
    }

    /**
     * Takes either an IOException or a parsed bean, and casts anything else to T without a check.
     * A zero delay still queues the work behind earlier posts on this handler, so callbacks keep
     * the order in which they were posted.
     */
    private void notifyResult(final Object result) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result instanceof IOException) {
                    onNetworkError((IOException) result);
                    // The subclass override runs before the toast.
                    if (result instanceof UnknownHostException) {
                        ToastUtils.show("网络不可用，请检查网络设置");
                    } else if (result instanceof HttpStatusException) {
                        ToastUtils.show("网络异常[" + ((HttpStatusException) result).getMessage() + "]");
                    } else {
                        ToastUtils.show("网络异常");
                    }
                } else {
                    onSuccess((T) result);
                }
            }
        }, 0);

    }

    /**
     * Writes the raw body into the app cache directory under the name cacheKey, but only when
     * cacheKey is non-empty. Write errors are printed and swallowed, so caching never turns a good
     * response into a failure.
     */
    private void cacheResponse(String respData) {
        if (!TextUtils.isEmpty(cacheKey)) {
            try {
                com.google.common.io.Files.write(
                        respData.getBytes(),
                        new File(StoreApplication.application.getCacheDir().getAbsolutePath() + File.separator + cacheKey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response.isSuccessful()) {
            try {
                // string() consumes the body, so the same text is reused for logging, caching and
                // parsing.
                String respData = response.body().string();
                Logger.i(respData);
                cacheResponse(respData);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                T responseBean = gson.fromJson(respData, responseClass);
                // Gson yields null for an empty body, which makes this line throw. The catch below
                // turns that, and any JSON error, into a network failure.
                if (responseBean.getResult() == -1) {
                    // This is posted on the same handler before notifyResult, so logout runs
                    // before onSuccess sees the bean.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StoreApplication.application.logout();
                        }
                    }, 0);
                }
                notifyResult(responseBean);
            } catch (Exception e) {
                onFailure(call, new IOException(e));
            }
        } else {
            // The message reads, for example, "Not Found:404", and the toast shows it inside
            // brackets.
            HttpStatusException err = new HttpStatusException(response.message() + ":" + response.code());
            // The body is never read on this path, so it is closed here to release the connection.
            response.body().close();
            onFailure(call, err);
        }
    }

}
