package com.elrotro.media.network;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * A download or a view of one. Status: 1 not downloaded, 4 downloading, 8 downloaded,
 * 16 cancelled (stored as 1).
 */
public interface IDownload {
    void notifyProgress(int max, int progress);

    void notifyStatus(int status);

    void bindView(IDownload view);

    void setTag(Object tag);

    Object getTag();

    void setUrl(String url);

    String getUrl();

    void onAsyncSucceed(Handler mainHandler, File file) throws IOException;

    int getBeginStatus();
}
