package com.elrotro.media.network;

/** Told when a download ends, whether it succeeded, failed or was cancelled. */
public interface OnDownloadFinish {
    void onFinish(IDownload download);
}
