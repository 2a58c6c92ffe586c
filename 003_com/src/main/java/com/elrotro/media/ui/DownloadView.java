package com.elrotro.media.ui;

import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrotro.media.network.IDownload;

import java.io.File;

/**
 * The player screen's download button and its label, bound to the current track's download.
 */
public class DownloadView implements IDownload {
    private final ImageButton downloadButton;
    private final TextView downloadTextView;
    private Object tag;
    private int status = 1;

    public DownloadView(ImageButton downloadButton, TextView downloadTextView) {
        this.downloadButton = downloadButton;
        this.downloadTextView = downloadTextView;
    }

    @Override
    public void notifyProgress(int max, int progress) {
        if (status == 4 && max > 0) {
            downloadTextView.setText((int) (progress * 100L / max) + "%");
        }
    }

    @Override
    public void notifyStatus(int status) {
        this.status = status;
        downloadButton.setSelected(status == 8);
        if (status == 8) {
            downloadTextView.setText("已下载");
        } else if (status == 4) {
            downloadTextView.setText("下载中");
        } else {
            downloadTextView.setText("下载");
        }
    }

    @Override
    public void bindView(IDownload view) {
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void onAsyncSucceed(Handler mainHandler, File file) {
    }

    @Override
    public int getBeginStatus() {
        return 1;
    }
}
