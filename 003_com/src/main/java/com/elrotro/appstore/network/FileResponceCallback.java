/*
 * OkHttp callback that streams one download's response body into its file, resuming a partial file
 * when the server honours the Range request. The constructor reads the existing file's length to
 * set the resume offset and append mode. onResponse writes the body on OkHttp's thread, sends
 * throttled progress through a main-thread handler, calls the download's onAsyncSucceed on that
 * worker thread and posts SUCCEED. Failures post the download's begin status instead. Every
 * outcome ends in DownloadManager.cancelByTag, which unregisters the call and posts FINISH.
 */
package com.elrotro.appstore.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.app.rpc.invoke.IoUtils;
import com.elrotro.appstore.utils.MD5Utils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileResponceCallback implements Callback {
    /**
     * Bound to the main looper, so onProgress and every posted runnable run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == MSG_WHAT_PROGRESS ) {
                onProgress(msg.arg1, msg.arg2);
            }
        }
    };
    File mFile;
    long current = 0;
    boolean append = false;
    static final int BUFFER_SIZE = 2048;
    static int MSG_WHAT_PROGRESS = 0x110;
    /**
     * May stay null. DownloadManager.getInstance ignores its argument once the manager exists,
     * which is always so for a callback that put created.
     */
    protected Context context;

    IDownload download;

    public FileResponceCallback(File file, IDownload download) {
        this.mFile = file;
        this.download = download;
        // A writable 1500-byte file gives current 1500 with append true. A missing or empty file
        // leaves current at 0 and the file is overwritten.
        if ( mFile.exists() && mFile.canWrite() ) {
            current = file.length();
            if ( current > 0 ) {
                append = true;
            }
        }
    }

    public long getCurrent() {
        return current;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Logger.i("onFailure:" + e.getMessage());
        // cancelByTag posts FINISH before the begin status is posted below. Both go to the main
        // looper, so listeners receive them in that order.
        DownloadManager.getInstance(context).cancelByTag(call.request().tag());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        Logger.d(response.headers());
        InputStream is = null;
        FileOutputStream mFileOutputStream = null;
        if ( download != null ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    download.notifyStatus(IDownload.STATUS_DOWNLOADING);
                }
            });
        }
        try {
            // a file that is whole already gets 416 with its own length: there is nothing left to fetch
            boolean whole = response.code() == 416 && ("bytes */" + current).equals(response.header("Content-Range"));
            // Any other unsuccessful code closes the body and is reported through onFailure as a
            // ServerInteriorException; no bytes are written to the file.
            if ( !response.isSuccessful() && !whole ) {
                response.body().close();
                onFailure(call, new ServerInteriorException(
                        "" + response.code() + ":" + response.message()));
            } else {
                // With no Content-Range header, the server sent the file from byte 0, so the old
                // bytes are overwritten rather than appended to.
                if ( TextUtils.isEmpty(response.header("Content-Range")) ) {
                    append = false;
                    current = 0;
                }
                mFileOutputStream = new FileOutputStream(mFile, append);
                is = response.body().byteStream();

                byte[] buf = new byte[BUFFER_SIZE];
                // The total adds the bytes still to come to those already on disk. For example,
                // 1024 bytes on disk and a 3000-byte body give 4024; for a whole file the total is
                // just current.
                long count = (whole ? 0 : response.body().contentLength()) + current;
                int len = 0;
                int pro = 0;
                // Progress starts at the resume offset, so a resumed download never shows less
                // than what is on disk.
                pro += current;
                long ctime = System.currentTimeMillis();
                while (!whole && -1 != (len = is.read(buf))) {
                    mFileOutputStream.write(buf, 0, len);
                    pro += len;
                    // report progress at most every 10 ms
                    if ( (System.currentTimeMillis() - ctime) >= 10 ) {
                        handler.sendMessage(Message.obtain(handler, MSG_WHAT_PROGRESS, (int) count, pro));
                        ctime = System.currentTimeMillis();
                    }

                }
                // This final report makes sure the last count reaches the listener even when the
                // throttle skipped it. A whole file reports progress equal to the total at once.
                handler.sendMessage(Message.obtain(handler, MSG_WHAT_PROGRESS, (int) count, pro));

                mFileOutputStream.flush();

                if ( download != null ) {
                    // Runs on OkHttp's worker thread before SUCCEED is posted; this is where
                    // ApkDownload opens the installer and AdDownload updates the ad table.
                    download.onAsyncSucceed(mFile);
                }

                // Queued on the main looper after the progress messages already sent, so SUCCEED
                // arrives after the last progress.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSucceed(mFile);
                    }
                }, 0);
            }
        } catch (final Exception e) {
            // An error while reading or writing is wrapped in an IOException, and the download
            // gets its begin status back.
            onFailure(call, new IOException(e.getMessage(), e));
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(mFileOutputStream);
        }
        // Runs after success and failure alike. After success, its FINISH follows SUCCEED, so a
        // Download listener ends at its begin status. After failure, the tag is already gone and
        // only the wake lock is re-checked.
        DownloadManager.getInstance(context).cancelByTag(call.request().tag());
    }

    public void onProgress(int max, int progress) {
        if ( download != null ) {
            download.notifyProgress(max, progress);
        }
    }

    public void onSucceed(File file) {
        if ( download != null ) {
            download.notifyStatus(IDownload.STATUS_SUCCEED);
        }
    }

    /**
     * Restores the begin status, for example STATUS_UPGRADE for an installed app, rather than
     * setting any failure state.
     */
    public void onFailure(IOException e) {
        if ( download != null ) {
            download.notifyStatus(download.getBeginStatus());
        }
    }

    void md5(File file, String md5) throws IOException {
        Logger.i("md5--> %s", md5);
        String fileMD5 = MD5Utils.getMd5ByFile(file).toUpperCase();
        if ( !fileMD5.contains(md5.toUpperCase()) ) {
            throw new IOException("MD5 验证失败！");
        } else {
            Logger.i("MD5验证成功！");
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
