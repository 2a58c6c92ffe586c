/*
 * A list row that also works as a download listener. The constructor looks up the cover, name,
 * company, progress widgets, action button, corner image and checkbox once. notifyProgress and
 * notifyStatus then redraw them as a download moves on. notifyStatus builds the button label from
 * the status code and the stored price, so setPrice has to run before a status is shown for a
 * price to appear. The tag is stored and handed back. The URL and bind methods keep nothing.
 */
package com.elrotro.appstore.network;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.R;
import com.elrotro.appstore.utils.TextUtils;

import java.io.File;

public class LibraryViewHolder extends RecyclerView.ViewHolder implements IDownload {

    public ProgressBar mProgressBar;
    public SimpleDraweeView cover;
    public TextView name, company, progressText, maxText;
    public Button button;
    /**
     * Holds the progress_layout container, not the row root; notifyStatus shows and hides it
     * together with the progress bar.
     */
    public View view;
    public ImageView superscript;
    public CheckBox mCheckBox;

    private Object tag;
    /**
     * Read by notifyStatus: a value above 0 puts the price on the button, and 0 or less shows the
     * plain download label.
     */
    private float price;  //下载价格

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public LibraryViewHolder(View view) {
        super(view);
        cover = (SimpleDraweeView) view.findViewById(R.id.cover);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        name = (TextView) view.findViewById(R.id.name);
        company = (TextView) view.findViewById(R.id.company);
        button = (Button) view.findViewById(R.id.button);
        // The field needs this. because the constructor parameter of the same name hides it.
        this.view = view.findViewById(R.id.progress_layout);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        maxText = (TextView) view.findViewById(R.id.max_text);
        superscript = (ImageView) view.findViewById(R.id.superscript);
        mCheckBox = (CheckBox) view.findViewById(R.id.is_select);
    }

    @Override
    public void notifyProgress(int max, int progress) {
        // max first: a progress above the old max would be clipped to it
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        // Both texts are formatted by TextUtils.convertFileSize from the same ints the bar gets,
        // so max and progress must be in the same unit.
        progressText.setText(TextUtils.convertFileSize(progress));
        maxText.setText(TextUtils.convertFileSize(max));
    }

    @Override
    public void notifyStatus(int status) {
        // Statuses 0, 3 and 4 give the same idle look, and 1 and 2 show the progress area. Status
        // 5 or any unlisted code leaves the row as it was. With price 3.5f the idle label is
        // "￥3.5", and with price 0 it is "下载".
        switch (status) {
            case 0:
                button.setText(price > 0 ? "￥"+price : "下载");
                // INVISIBLE keeps the widgets' space, so the row height stays the same when
                // progress is hidden.
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case 1:
                button.setText("准备");
                mProgressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            case 2:
                button.setText("暂停");
                mProgressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                button.setText(price > 0 ? "￥"+price : "下载");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case 4:
                button.setText(price > 0 ? "￥"+price : "下载");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
            case 6:
                button.setText("更新");
                mProgressBar.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getBeginStatus() {
        // 0 is the idle case of notifyStatus, showing the price or download label with no
        // progress.
        return 0;
    }

    @Override
    public void setTag(Object tag) {
        // Keeps any object a caller links to this holder; nothing in this class reads it.
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onAsyncSucceed(File file) {
    }

    @Override
    public void bindView(IDownload downloadTask) {

    }

    @Override
    public String getUrl() {
        // Always null, since setUrl below discards its argument.
        return null;
    }

    @Override
    public void setUrl(String url) {
    }
}
