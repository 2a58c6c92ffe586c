package com.elrotro.mgarden.request;

import android.os.Build;
import android.text.TextUtils;

import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.utils.DeviceIds;
import com.elrotro.mgarden.utils.LocationHelper;
import com.elrotro.mgarden.utils.DeviceInfoUtils;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.orhanobut.logger.Logger;

import for_.catch_;
import for_.import_;
import for_.native_;
import for_.new__2;
import for_.public_;
import for_.short_;
import for_.super_;
import for_.throw_;
import for_.try_;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequests {

    static throw_ client;
    static String userAgent = "";

    static {

        // 三个 20 秒超时
        client = new throw_.do__2()
                .do__7(true)
                .do__6(NetClient.hostnameVerifier)
                .if__5(true)
                .if__4(20, TimeUnit.SECONDS)
                .for__4(20, TimeUnit.SECONDS)
                .do__5(20, TimeUnit.SECONDS)
                .do__9();

        try {
            // URL-encoded so spaces and non-ASCII characters in model or product stay valid in a
            // header; "Pixel 5" becomes "Pixel+5". If encoding throws, the User-Agent stays empty.
            userAgent = URLEncoder.encode(Build.MODEL + "_" + Build.PRODUCT + "_" + Build.VERSION.SDK_INT + "_2.7.8_68", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static public_ executeSync(String url, Map<String, String> params) throws IOException {
        Logger.i("请求地址：%s", url);
        catch_.do__2 builder = new catch_.do__2();
        // With null params the common params are skipped as well.
        if (params != null) {
            // Writes into the caller's map, so it must be mutable, and common keys overwrite
            // caller values of the same name.
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.do__5(key, params.get(key));
            }
        }
        catch_ formBody = builder.do__6();

        import_ request = new import_.do__2()
                .do__6(url)
                .do__10(formBody)
                .do__12(url)
                .if__4("User-Agent", userAgent)
                .do__13();
        public_ execute = client.do__22(request).do__6();
        return execute;
    }

    public static new__2 getJson(String url, Map<String, String> params, BaseJsonCallback callback) {
        Logger.i("请求地址：%s", url);

        catch_.do__2 builder = new catch_.do__2();

        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.do__5(key, params.get(key));
            }
        }
        catch_ formBody = builder.do__6();

        import_ request = new import_.do__2()
                .do__6(url)
                .do__10(formBody)
                .do__12(url)
                .if__4("User-Agent", userAgent)
                .do__13();
        new__2 call = client.do__22(request);
        call.do__7(callback);
        return call;
    }

    public static new__2 getAsync(String url, Map<String, String> params, try_ callback) {
        Logger.i("请求地址：%s", url);
        catch_.do__2 builder = new catch_.do__2();
        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                builder.do__5(key, params.get(key));
            }
        }
        catch_ formBody = builder.do__6();

        import_ request = new import_.do__2()
                .do__6(url)
                .do__10(formBody)
                .do__12(url)
                .if__4("User-Agent", userAgent)
                .do__13();
        new__2 call = client.do__22(request);
        call.do__7(callback);
        return call;
    }

    private static String channelName;

    /**
     * Returns the same map it was given.
     */
    static Map<String, String> addCommonParams(Map<String, String> params) {
        // The channel is looked up once and kept; an empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(channelName)) {
            channelName = DeviceInfoUtils.getUmengChannel(StoreApplication.application);
        }
        params.put("app_pkg_name", nonNull("com.elrotro.appstore.rz"));
        params.put("app_channel", nonNull(channelName));
        params.put("mac", nonNull(DeviceInfoUtils.getMacAddress()));
        params.put("deviceImei", nonNull(DeviceInfoUtils.getDeviceId(StoreApplication.application)));
        // Sent under both capitalizations, from two separate getAddress calls.
        params.put("Location", nonNull(LocationHelper.getAddress()));
        params.put("location", nonNull(LocationHelper.getAddress()));
        params.put("client_version", nonNull("68"));
        params.put("accountType", nonNull("50"));
        params.put("deviceVersion", nonNull("" + Build.PRODUCT));
        // The key is sent spelled as written; changing it changes the parameter name the server
        // receives.
        params.put("diviceId", nonNull(DeviceIds.DEVICE_ID));
        // Literal values, so they skip nonNull.
        params.put("deviceType", "Android");
        params.put("client_type", "2");
        Logger.i(params.toString());
        return params;
    }

    static String nonNull(String s) {
        // Null and "" both become "", so the wrapped values are never null.
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * 以 multipart 表单方式上传文件，文件字段名为 headPortrait
     */
    public static new__2 uploadFile(String url, File file, Map<String, String> params, BaseJsonCallback callback) {
        Logger.i("请求地址：%s", url);
        super_.do__2 requestBody = new super_.do__2().do__5(super_.new__4);

        if (params != null) {
            addCommonParams(params);
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                requestBody.do__6(key, params.get(key));
            }
        }
        // The file part comes after all text fields, and only the file's name is sent, without its
        // directory.
        requestBody.do__7("headPortrait", file.getName(),
                native_.do__9(short_.do__5("application/octet-stream"), file));

        import_ request = new import_.do__2()
                .do__6(url)
                .do__10(requestBody.do__9())
                .do__12(url)
                .if__4("User-Agent", userAgent)
                .do__13();
        new__2 call = client.do__22(request);
        call.do__7(callback);
        return call;
    }

}
