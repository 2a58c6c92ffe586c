/*
 * An OkHttp callback that streams a response body into a file and reports status and progress to
 * an IDownload on the main thread. onResponse posts status 4 and writes the body, appending when a
 * Content-Range header is present. It posts throttled progress, then calls onAsyncSucceed and
 * posts status 8. When writing throws or the HTTP response is not successful, onFailure fires the
 * finish listener and restores the download's begin status. Each notification goes through one
 * static main-looper Handler as a message that carries the IDownload in obj.
 */
package com.elrotro.media.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCallback implements Callback {
    static final int H_MSG_WHAT_PROGRESS = 1;
    static final int H_MSG_WHAT_NOTIFY_STATUS = 2;
    OnDownloadFinish onDownloadFinish;

    public void setOnDownloadFinish(OnDownloadFinish onDownloadFinish) {
        this.onDownloadFinish = onDownloadFinish;
    }

    /**
     * Shared by all callbacks, it delivers IDownload notifications on the main thread so they can
     * touch views. Progress messages carry total and processed in arg1 and arg2; status messages
     * carry the status in arg1.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (H_MSG_WHAT_PROGRESS == msg.what) {
                IDownload iView = (IDownload) msg.obj;
                iView.notifyProgress(msg.arg1, msg.arg2);
            } else if (H_MSG_WHAT_NOTIFY_STATUS == msg.what) {
                IDownload iView = (IDownload) msg.obj;
                iView.notifyStatus(msg.arg1);
            }
        }
    };
    static final int BUFFER_SIZE = 1024 * 2;
    private IDownload download;
    /**
     * The time progress was last posted, used to limit posts to one per 16 ms.
     */
    private long lastTime;
    private String saveFilePath;

    public FileCallback(String saveFilePath, IDownload download) {
        this.saveFilePath = saveFilePath;
        this.download = download;
    }

    @Override
    public void onFailure(Call task, IOException e) {
        if (onDownloadFinish != null) {
            onDownloadFinish.onFinish(download);
        }
        updateStatus(download.getBeginStatus());
    }

    @Override
    public void onResponse(Call task, Response response) throws IOException {
        updateStatus(4);
        OutputStream os = null;
        InputStream is = null;
        if (response.isSuccessful()) {
            try {
                File file = null;
                boolean append = false;
                long processed = 0;
                file = new File(saveFilePath);
                // a Content-Range header means the response continues an existing partial file
                String markPosition = response.header("Content-Range");
                if (TextUtils.isEmpty(markPosition)) {
                    append = false;
                } else {
                    // When the file is missing, the stream still opens in append mode, which
                    // creates the file, and processed stays 0.
                    if (file.exists()) {
                        processed = file.length();
                        append = true;
                    } else {
                        append = true;
                    }
                }
                // For example, 400 bytes on disk plus 600 from response.body().contentLength() gives a
                // total of 1000.
                long contentLength = response.body().contentLength();
                // An unknown length, reported as a negative value, gives a total of -1.
                long total = contentLength < 0 ? -1 : contentLength + processed;
                os = new FileOutputStream(file, append);
                is = response.body().byteStream();
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while (-1 != (len = is.read(buf))) {
                    os.write(buf, 0, len);
                    processed += len;
                    // Posts progress at most once every 16 ms; the post after the loop reports the
                    // final count in any case.
                    if ((System.currentTimeMillis() - lastTime) >= 16) {
                        updateProgress((int) total, (int) processed);
                        lastTime = System.currentTimeMillis();
                    }
                }
                os.flush();
                updateProgress((int) total, (int) processed);
                if (download != null) {
                    // onAsyncSucceed runs on this OkHttp thread before status 8 is posted, so the
                    // provider row is already written when views receive that status.
                    download.onAsyncSucceed(mainHandler, file);
                }
                updateStatus(8);
            } catch (Exception e) {
                // Any exception, including one from onAsyncSucceed, goes to onFailure, which
                // restores the begin status.
                onFailure(task, new IOException(e.getCause()));
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                // The body is closed after both streams, on the success path and the failure path
                // alike.
                response.body().close();
            }
        } else {
            // When response.isSuccessful() is false, the download is released like a failure, so it
            // can be started again, and the status reverts to the begin status.
            response.body().close();
            onFailure(task, new IOException("HTTP " + response.code()));
        }
    }

    public void updateProgress(int total, int processed) {
        if (download != null) {
            Message msg = Message.obtain();
            msg.what = H_MSG_WHAT_PROGRESS;
            msg.arg1 = total;
            msg.arg2 = processed;
            msg.obj = download;
            // A delay of 0 queues the message for the next pass of the main looper, so the calling
            // thread never waits for the views.
            mainHandler.sendMessageDelayed(msg, 0);
        }
    }

    public void updateStatus(int status) {
        if (download != null) {
            // Statuses 8 and 16 also fire the finish listener, before the status message is
            // queued.
            if ((status == 8 || status == 16) && onDownloadFinish != null) {
                onDownloadFinish.onFinish(download);
            }


            Message msg = Message.obtain();
            msg.what = H_MSG_WHAT_NOTIFY_STATUS;
            msg.arg1 = status;
            msg.obj = download;
            mainHandler.sendMessageDelayed(msg, 0);
        }
    }
}
