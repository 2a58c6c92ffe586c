package com.elrotro.media.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Queue of story downloads, keyed by tag (the track id). A file is saved under the app's external
 * files folder "story", named after the URL's last segment, and resumed with a Range request.
 */
public class MTDownloadManager {
    private static MTDownloadManager instance;
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).build();
    private final Map<Object, Call> calls = Collections.synchronizedMap(new HashMap<Object, Call>());
    private final Map<Object, Download> downloads = Collections.synchronizedMap(new HashMap<Object, Download>());

    private MTDownloadManager() {
    }

    public static MTDownloadManager getInstance(Context c) {
        synchronized (MTDownloadManager.class) {
            if (instance == null) {
                context = c.getApplicationContext();
                instance = new MTDownloadManager();
            }
        }
        return instance;
    }

    /** The application context, or null before the first getInstance. */
    public static Context context() {
        return context;
    }

    public boolean isDownloading(Object tag) {
        return tag != null && calls.containsKey(tag);
    }

    public Download find(Object tag) {
        return downloads.get(tag);
    }

    public void putDownload(final Download download) {
        final Object tag = download.getTag();
        if (tag == null || calls.containsKey(tag)) {
            return;
        }
        File dir = context.getExternalFilesDir("story");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "story");
        }
        dir.mkdirs();
        File file = new File(dir, Uri.parse(download.getUrl()).getLastPathSegment());
        FileCallback callback = new FileCallback(file.getAbsolutePath(), download);
        callback.setOnDownloadFinish(new OnDownloadFinish() {
            @Override
            public void onFinish(IDownload finished) {
                synchronized (calls) {
                    if (downloads.get(tag) == finished) {
                        downloads.remove(tag);
                        calls.remove(tag);
                    }
                }
            }
        });
        Request request = new Request.Builder()
                .url(download.getUrl())
                .addHeader("Range", "bytes=" + file.length() + "-")
                .tag(tag)
                .get()
                .build();
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.put(tag, call);
            downloads.put(tag, download);
        }
        call.enqueue(callback);
    }

    public void cancelByTag(Object tag) {
        final Download download;
        synchronized (calls) {
            Call call = calls.remove(tag);
            download = downloads.remove(tag);
            if (call != null) {
                call.cancel();
            }
        }
        if (download != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    download.notifyStatus(16);
                }
            });
        }
    }
}
