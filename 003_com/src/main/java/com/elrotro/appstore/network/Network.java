/*
 * Keeps one OkHttpClient for the process, made lazily by getInstance, and sends asynchronous form
 * POSTs and GETs with it. doPost adds type_id to the caller's map, builds a form body and resolves
 * the path through ServerSetting.url, while both GETs use the URI as given. The file GET adds a
 * Range header so a download resumes from the byte count its callback reports. Each method
 * enqueues the call and returns the Call so the caller can cancel it; results arrive on the
 * callback.
 */
package com.elrotro.appstore.network;

import android.content.Context;

import com.elrotro.appstore.Constant;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Network {
    OkHttpClient mHttpClient;
    /**
     * The shared instance handed out by getInstance.
     */
    static Network instance;

    public static Network getInstance(Context context) {
        if (instance == null) {
            synchronized (Network.class) {
                instance = new Network(context);
            }
        }

        return instance;
    }

    void setupOkHttpClient() {
        // Read and write timeouts are left at the builder's defaults; only the connect timeout is
        // set.
        mHttpClient = new OkHttpClient.Builder()
                .followRedirects(true)   //允许重定向
                .retryOnConnectionFailure(true) //连接失败重试
                .connectionPool(new ConnectionPool(3, 60, TimeUnit.SECONDS))  //连接池对象，最多空闲3个连接，keep-alive 为1分
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private Context context;

    private Network(Context context) {
        // Keeping the application context means the long-lived singleton does not hold the
        // Activity or Service passed in.
        this.context = context.getApplicationContext();
        setupOkHttpClient();
    }

    public Call doPost(String uri, Map<String, String> params, TextResponceCallback callback) {
        if (params != null) {
            // Changes the caller's map in place; a null map gets no type_id and the POST carries
            // an empty form body.
            params.put("type_id", Constant.TYPE_ID);
        }

        Logger.i("请求地址：%s", uri);

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            Logger.d(params);
            Set<String> keys = params.keySet();
            for (String key : keys) {
                bodyBuilder.add(key, params.get(key));
            }
        }
        Request request = new Request.Builder()
                .url(com.elrotro.mgarden.utils.netutils.ServerSetting.url(uri))
                .post(bodyBuilder.build())
                .build();
        Call call = mHttpClient.newCall(request);
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        call.enqueue(callback);

        return call;
    }

    public Call doGet(String uri, TextResponceCallback callback) {

        Logger.i("请求地址：%s", uri);

        Request request = new Request.Builder()
                .url(uri)
                .get()
                .build();
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    public Call doGet(String uri, FileResponceCallback callback) {
        Logger.i("请求地址：%s", uri);
        Request.Builder mBuilder = new Request.Builder()
                .url(uri).get();

        // 断点续传：从已下载的位置继续请求
        long current = callback.getCurrent();
        // With current = 1024 the header is "bytes=1024-", which asks for everything from that
        // byte on; 0 fetches the whole file.
        if (0 < current) {
            mBuilder.addHeader("Range", "bytes=" + current + "-");
        }

        Call call = mHttpClient.newCall(mBuilder.build());
        call.enqueue(callback);
        return call;
    }
}
