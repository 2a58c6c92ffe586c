/*
 * Process-wide coordinator that runs file downloads over one OkHttp client and tracks each running
 * call by its download's tag. put picks the target file in the app's folder under the public
 * Downloads directory and resumes from the file's length with a Range header. It then records the
 * call and download, takes a partial wake lock and enqueues the request; FileResponceCallback
 * reports back on the main thread. cancelByTag and cancelAll remove entries, cancel the calls,
 * post FINISH to each download and release the wake lock once no call remains. The maps, handler
 * and client are static and shared.
 */
package com.elrotro.appstore.network;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.bus.NewDownloadEvnent;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadManager {

    /**
     * Built by setupHttpClient from the constructor; while it is null, put does nothing and
     * returns null.
     */
    static OkHttpClient mHttpClient;
    File mParentDir;
    Context context;
    PowerManager.WakeLock mWakeLock;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        setupHttpClient();
        // Files are saved in the Downloads directory of external storage, in a folder named after
        // the package.
        mParentDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + context.getPackageName());

        if ( !mParentDir.exists() ) {
            if ( mParentDir.mkdirs() ) {
                Logger.i("创建文件下载目录成功：" + mParentDir.getAbsolutePath());
            }
        } else {
            Logger.i("文件下载目录：" + mParentDir.getAbsolutePath());
        }

        context.getSystemService(Context.POWER_SERVICE);

    }

    /**
     * Creates the lock on first use as a partial wake lock without reference counting, so a single
     * release frees it however many times acquire ran. Later calls reacquire it only if it was
     * released.
     */
    private void beginWakeLock(Context context) {
        if ( mWakeLock == null ) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadManager.class.getName());
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        } else if ( !mWakeLock.isHeld() ) {
            mWakeLock.acquire();
        }
    }

    /**
     * Works only on a lock that already exists; before the first put there is none and this does
     * nothing.
     */
    private void stayAwake(boolean awake) {
        if ( mWakeLock != null ) {
            if ( awake && !mWakeLock.isHeld() ) {
                mWakeLock.acquire();
            } else if ( !awake && mWakeLock.isHeld() ) {
                mWakeLock.release();
            }
        }
    }

    static DownloadManager INSTANCE;

    /**
     * Only the first call's context is kept, as its application context; later calls ignore their
     * argument.
     */
    public static DownloadManager getInstance(Context context) {
        synchronized (DownloadManager.class) {
            if ( INSTANCE == null ) {
                INSTANCE = new DownloadManager(context);
            }
        }
        return INSTANCE;
    }

    /**
     * A fixed pool of three threads runs at most three downloads at once, and the unbounded queue
     * holds the rest. The pool keeps up to three idle connections for three seconds each.
     */
    static void setupHttpClient() {
        mHttpClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .dispatcher(new Dispatcher(
                        new ThreadPoolExecutor(3, 3,
                                3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())))
                .connectionPool(new ConnectionPool(3, 3, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Keyed by download tag. An entry is added to both maps at once and removed from both at once,
     * so a key in calls means the download is still running.
     */
    static Map<Object, Call> calls = Collections.synchronizedMap(new HashMap<Object, Call>());
    static Map<Object, IDownload> downloads = Collections.synchronizedMap(new HashMap<Object, IDownload>());

    /**
     * Main-looper handler, so status changes reach listeners on the UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    public IDownload put(@NonNull final IDownload download) {
        if ( mHttpClient != null ) {
            // A second put for a running tag returns the download already registered; the object
            // passed in is not used.
            if ( calls.containsKey(download.getTag()) ) {
                return downloads.get(download.getTag());
            }
            try {
                // The file name is the URL's last path segment, so ".../files/app.apk" is saved as
                // app.apk. A URL with no path segment makes File throw, and the catch below
                // returns null.
                File mFile = new File(mParentDir, Uri.parse(download.getUrl()).getLastPathSegment());
                FileResponceCallback mCallback = new FileResponceCallback(mFile, download);
                // The callback constructor has already read the length of any existing file. A
                // 1024-byte partial file sends "bytes=1024-", and a missing or empty file sends
                // "bytes=0-".
                Request mRequest = new Request.Builder()
                        .addHeader("Range", "bytes=" + mCallback.getCurrent() + '-')
                        .tag(download.getTag())
                        .get()
                        .url(download.getUrl()).build();
                Call call = mHttpClient.newCall(mRequest);
                // Posted so the listener receives PREPARE on the main thread, whichever thread
                // calls put.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        download.notifyStatus(IDownload.STATUS_PREPARE);
                    }
                });

                calls.put(mRequest.tag(), call);
                downloads.put(mRequest.tag(), download);
                //申请锁
                beginWakeLock(context);

                // started once it is registered: a download that ends at once is released too
                call.enqueue(mCallback);
                Bus.post(new NewDownloadEvnent());

                return download;
            } catch (Exception e) {
                Logger.e(e, "download failed: " + download.getUrl());
            }

        }
        return null;
    }


    /**
     * A null tag counts as not downloading.
     */
    public boolean isDownloading(Object tag) {
        if(tag == null) return false;
        return calls.containsKey(tag);
    }

    /**
     * FileResponceCallback also calls this after every response and failure, so it unregisters
     * finished downloads as well as cancelled ones. A tag that was already removed gets no
     * notification, but the wake lock is still re-checked.
     */
    public void cancelByTag(final Object tag) {
        Call call = calls.remove(tag);
        if ( call != null ) {
            call.cancel();
            // released with its call, so a new download of the tag is not the one told it finished
            final IDownload download = downloads.remove(tag);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    download.notifyStatus(IDownload.STATUS_FINISH);
                }
            });
        }
        // Releases the wake lock once the last call is gone; otherwise leaves it held.
        stayAwake(!calls.isEmpty());
    }

    /**
     * Does what cancelByTag does for every running tag, with a single wake-lock update at the end.
     */
    public void cancelAll() {
        // iterate over a copy, entries are removed inside the loop
        Set<Object> keys = new HashSet<>(calls.keySet());
        for (final Object key : keys) {
            Call call = calls.remove(key);
            // A callback thread may have removed the key between taking the copy and this remove.
            if ( call == null ) {
                continue;
            }
            call.cancel();
            final IDownload download = downloads.remove(key);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    download.notifyStatus(IDownload.STATUS_FINISH);
                }
            });
        }
        stayAwake(!calls.isEmpty());
    }
}
