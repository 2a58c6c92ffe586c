/*
 * View-side listener that shows a download's progress and status on a row's button, progress bar
 * and text views. A Download holds it through bindView and forwards updates only while the tags
 * match, so setTag decides which download the row follows. The URL, binding and completion methods
 * do nothing here, and getBeginStatus always returns 0.
 */
package com.elrotro.appstore.network;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.utils.TextUtils;

import java.io.File;

public class ClassRoomViewHolder implements IDownload {

    public Button button;
    public View view;
    public ProgressBar mProgressBar;
    public TextView progressText;
    public TextView maxText;
    public SimpleDraweeView icon;
    public TextView name;
    public TextView des;

    /**
     * Download compares its own tag with this one on every update before forwarding to the holder.
     */
    private Object tag;


    @Override
    public void notifyProgress(int max, int progress) {
        // max first: a progress above the old max would be clipped to it
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        // Both values are byte counts as FileResponceCallback measures them, formatted by
        // convertFileSize.
        progressText.setText(TextUtils.convertFileSize(progress));
        maxText.setText(TextUtils.convertFileSize(max));

    }

    @Override
    public void notifyStatus(int status) {
        // Only PREPARE and DOWNLOADING show the progress bar and the view; the other listed states
        // hide them. STATUS_INSTALLING or any unlisted value leaves the row unchanged.
        switch (status) {
            case STATUS_INIT:
                button.setText("下载");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case STATUS_PREPARE:
                button.setText("准备");
                mProgressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            case STATUS_DOWNLOADING:
                button.setText("暂停");
                mProgressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            // A Download turns FINISH into its begin status before forwarding, so this case is
            // reached only when FINISH is passed to the holder directly.
            case STATUS_FINISH:
                button.setText("下载");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case STATUS_SUCCEED:
                button.setText("下载");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case STATUS_UPGRADE:
                button.setText("更新");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void bindView(IDownload download) {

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
    public void onAsyncSucceed(File file) {

    }

    @Override
    public int getBeginStatus() {
        return 0;
    }
}
