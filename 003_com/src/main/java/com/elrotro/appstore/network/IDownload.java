/*
 * Contract shared by downloads and the views that show them. Both carry a tag and a URL and
 * receive progress and status callbacks; status codes run from STATUS_INIT (0) to STATUS_UPGRADE
 * (6).
 */
package com.elrotro.appstore.network;

import java.io.File;

public interface IDownload {
    public void notifyProgress(int max, int progress);

    public static final int STATUS_INIT = 0;//初始化

    public static final int STATUS_PREPARE = 1;//准备

    public static final int STATUS_DOWNLOADING = 2;//正在下载

    public static final int STATUS_SUCCEED = 3;//下载成功

    public static final int STATUS_FINISH = 4;//下载完成

    public static final int STATUS_INSTALLING = 5;

    public static final int STATUS_UPGRADE = 6;//已安装可更新

    public void notifyStatus(int status);

    /**
     * In Download this registers the given listener for updates; ClassRoomViewHolder leaves it
     * empty.
     */
    public void bindView(IDownload download);


    public void setTag(Object tag);

    public Object getTag();

    public void setUrl(String url);

    public String getUrl();

    /**
     * 异步下载更新状态与提示，需要子类继承实现
     */
    void onAsyncSucceed(File file);


    /**
     * The status that FileResponceCallback restores when a download fails.
     */
    public int getBeginStatus();
}
