/*
 * Builds form-encoded or multipart POST requests and sends them through one shared OkHttp client,
 * with the same URL-encoded User-Agent header on every request. When a params map is given,
 * addCommonParams first adds device, channel and location fields into that same map, and its
 * entries then become the body fields. Each method then either blocks for the Response or enqueues
 * the call with a callback. The static block configures the client and the header once, when the
 * class is first used.
 */
package com.elrotro.mgarden.request;

import android.os.Build;
import android.text.TextUtils;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.utils.DeviceIds;
import com.elrotro.mgarden.utils.LocationHelper;
import com.elrotro.mgarden.utils.DeviceInfoUtils;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.orhanobut.logger.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequests {

    /**
     * A single client, so all requests share its connection pool, timeouts and hostname verifier.
     */
    static OkHttpClient client;
    static String userAgent = "";

    static {

        // 三个 20 秒超时
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .hostnameVerifier(NetClient.hostnameVerifier)
                .followRedirects(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        // URL-encoding keeps model or product names with spaces or non-ASCII characters valid as a
        // header value, which OkHttp would otherwise reject. If encoding fails, userAgent stays
        // empty.
        try {
            userAgent = URLEncoder.encode(Build.MODEL + "_" + Build.PRODUCT + "_" + Build.VERSION.SDK_INT + "_2.7.8_68", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until the server answers, so it must run off the main thread. The
     * caller owns the returned Response and must close it. A non-2xx status is returned rather
     * than thrown.
     */
    public static Response executeSync(String url, Map<String, String> params) throws IOException {
        Logger.i("请求地址：%s", url);
        FormBody.Builder builder = new FormBody.Builder();
        // Common params are added only when a map is passed. With null params the form is sent
        // empty, without any device fields.
        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.add(key, params.get(key));
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Same request as getAsync, but typed for BaseJsonCallback, which parses the JSON and delivers
     * the result on the main thread. The returned Call can be used to cancel.
     */
    public static Call getJson(String url, Map<String, String> params, BaseJsonCallback callback) {
        Logger.i("请求地址：%s", url);

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.add(key, params.get(key));
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * The callback runs on OkHttp's dispatcher thread, not the main thread.
     */
    public static Call getAsync(String url, Map<String, String> params, Callback callback) {
        Logger.i("请求地址：%s", url);
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.add(key, params.get(key));
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Cached after the first non-empty lookup. An empty result is looked up again on the next
     * call.
     */
    private static String channelName;

    /**
     * Mutates and returns the caller's map, so the map must be mutable. It keeps these keys
     * afterwards, and caller entries with the same names are overwritten. The location is written
     * under both key spellings.
     */
    static Map<String, String> addCommonParams(Map<String, String> params) {
        if (TextUtils.isEmpty(channelName)) {
            channelName = DeviceInfoUtils.getUmengChannel(StoreApplication.application);
        }
        params.put("app_pkg_name", nonNull("com.elrotro.appstore.rz"));
        params.put("app_channel", nonNull(channelName));
        params.put("mac", nonNull(DeviceInfoUtils.getMacAddress()));
        params.put("deviceImei", nonNull(DeviceInfoUtils.getDeviceId(StoreApplication.application)));
        params.put("Location", nonNull(LocationHelper.getAddress()));
        params.put("location", nonNull(LocationHelper.getAddress()));
        params.put("client_version", nonNull("68"));
        params.put("accountType", nonNull("50"));
        params.put("deviceVersion", nonNull("" + Build.PRODUCT));
        params.put("diviceId", nonNull(DeviceIds.DEVICE_ID));
        params.put("deviceType", "Android");
        params.put("client_type", "2");
        Logger.i(params.toString());
        return params;
    }

    /**
     * Maps null or empty to "", so every common value sent is a string. For example, a null MAC
     * address goes out as mac= with an empty value.
     */
    static String nonNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * 以 multipart 表单方式上传文件，文件字段名为 headPortrait
     */
    public static Call uploadFile(String url, File file, Map<String, String> params, BaseJsonCallback callback) {
        // Multipart lets the file bytes and the text fields travel in one body, with each param
        // becoming its own form-data part.
        Logger.i("请求地址：%s", url);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                requestBody.addFormDataPart(key, params.get(key));
            }
        }
        // The file is read when OkHttp writes the body, not here, so it must still exist when the
        // call runs.
        requestBody.addFormDataPart("headPortrait", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody.build())
                .tag(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

}
