package com.elrotro.mgarden.utils.netutils;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.ads.GameSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The garden's client of the server API: form requests to paths under the base URL (see
 * setBaseUrl), their JSON reply parsed into the NetResult class of the path, and file downloads.
 */
public class NetClient {
    private static String baseUrl = ServerSetting.url("http://www.service.example:80/");

    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** Reply class of each path; other paths reply with a plain NetResult. */
    static final Map<String, Class<? extends NetResult>> replyTypes = new HashMap<>();

    static {
        replyTypes.put("myt_file/gameAction_startScreen.do", LaunchADResponse.class);
        replyTypes.put("myt_file/gameAction_adScreen.do", PopupADResponse.class);
        replyTypes.put("myt_activity/couponAction_getBeginnerCoupon.do", ActivityResponse.class);
        replyTypes.put("myt_file/gameAction_getPopupWindow.do", PrizeBean.class);
        replyTypes.put("elrotro_market/userAction_getDestopMenu.do", MenuResponse.class);
    }

    static OkHttpClient client = new OkHttpClient.Builder()
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /** The server the relative paths go to; it ends with '/'. */
    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static Call post(String path, Map<String, String> params, NetCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        return send(path, new Request.Builder().url(baseUrl + path).post(form.build()).build(), callback);
    }

    public static Call get(String path, Map<String, String> params, NetCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        return send(path, new Request.Builder().url(url.build()).get().build(), callback);
    }

    public static Call request(String path, Map<String, String> params, NetCallback callback) {
        return post(path, params, callback);
    }

    private static Call send(final String path, Request request, final NetCallback callback) {
        final Class<? extends NetResult> type = replyTypes.containsKey(path) ? replyTypes.get(path) : NetResult.class;
        callback.start();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    callback.deliver(NetCallback.CANCELLED, null, null);
                } else {
                    callback.deliver(NetCallback.FAILED, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    NetResult result = JSON.parseObject(response.body().string(), type);
                    if (result == null) {
                        throw new IOException("empty reply");
                    }
                    int outcome = result.getResult() == NetResult.SUCCESS ? NetCallback.SUCCESS
                            : result.getResult() == NetResult.LOGIN_EXPIRED ? NetCallback.ERROR : NetCallback.FAIL;
                    callback.deliver(outcome, result, null);
                } catch (Exception e) {
                    callback.deliver(NetCallback.FAILED, null, e);
                } finally {
                    response.close();
                }
            }
        });
        return call;
    }

    /** Downloads url into target (its folders are made); the listener is called on a worker thread. */
    public static Downloader.DownloadTask download(String url, File target, DownloadListener2 listener) {
        return Downloader.download(client, url, target, listener);
    }

    /**
     * The outcome of a request: success (result 1), fail (refused), error (login expired), failed
     * (no reply: network or parse error) or cancelled. It runs on the render thread unless
     * constructed with false. A loading overlay given to it is shown in its target's parent (the
     * overlay's userObject) while the request runs.
     */
    public static abstract class NetCallback<T extends NetResult> {
        static final int SUCCESS = 0, FAIL = 1, ERROR = 2, FAILED = 3, CANCELLED = 4;

        private final boolean onRenderThread;
        private final Actor loadingOverlay;

        public NetCallback() {
            this(true);
        }

        public NetCallback(boolean onRenderThread) {
            this.onRenderThread = onRenderThread;
            this.loadingOverlay = null;
        }

        public NetCallback(Actor loadingOverlay) {
            this.onRenderThread = true;
            this.loadingOverlay = loadingOverlay;
        }

        public abstract void success(T result);

        public void fail(T result) {
        }

        /** The login has expired: log out, back to the login stage (on the render thread). */
        public void error(T result) {
            Gdx.app.postRunnable(GameSettings::logout);
        }

        public void failed(Throwable t) {
        }

        public void cancelled() {
        }

        void start() {
            if (loadingOverlay != null && loadingOverlay.getUserObject() instanceof Group) {
                ((Group) loadingOverlay.getUserObject()).addActor(loadingOverlay);
            }
        }

        void deliver(final int outcome, final NetResult result, final Throwable t) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (loadingOverlay != null) {
                        loadingOverlay.remove();
                    }
                    switch (outcome) {
                        case SUCCESS:
                            success((T) result);
                            break;
                        case FAIL:
                            fail((T) result);
                            break;
                        case ERROR:
                            error((T) result);
                            break;
                        case FAILED:
                            failed(t);
                            break;
                        default:
                            cancelled();
                    }
                }
            };
            if (onRenderThread) {
                Gdx.app.postRunnable(run);
            } else {
                run.run();
            }
        }
    }

    /** Events of a download; each has an empty default. */
    public static abstract class DownloadListener2 {
        public void onProgress(Downloader.DownloadTask task, float fraction) {
        }

        public void onComplete(Downloader.DownloadTask task, File file) {
        }

        public void onFailed(Downloader.DownloadTask task, String message) {
        }

        public void onCancelled(Downloader.DownloadTask task) {
        }
    }
}
