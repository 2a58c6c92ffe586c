/*
 * Base class holding one download's state and fanning its updates out to any number of bound
 * listeners. bindView registers a listener weakly and immediately replays the current status and
 * progress to it. notifyStatus and notifyProgress store the new values, prune listeners that have
 * been garbage-collected, and forward only to those whose tag equals this download's tag.
 * Subclasses supply onAsyncSucceed.
 */
package com.elrotro.appstore.network;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Download implements IDownload {
    protected String url;
    protected Object tag;
    /**
     * Weak references let a listener, such as a view holder, be collected without unbinding;
     * cleared entries are removed on the next notification.
     */
    protected Set<WeakReference<IDownload>> views = new HashSet<>();
    protected int status = STATUS_INIT;
    protected int beginStatus = STATUS_INIT;
    protected int max;
    protected int progress;

    public void setBeginStatus(int beginStatus) {
        this.beginStatus = beginStatus;
    }

    @Override
    public int getBeginStatus() {
        return beginStatus;
    }

    @Override
    public void notifyProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        Iterator<WeakReference<IDownload>> wi = views.iterator();
        while (wi.hasNext()){
            WeakReference<IDownload> wr = wi.next();
            IDownload iDownload = wr.get();
            if(iDownload == null){
                wi.remove();
                continue;
            }
            // tag must be set before notifying while a live listener is bound, or equals is called
            // on null. The match lets a holder that was retagged stop receiving this download's
            // updates.
            if(tag.equals(iDownload.getTag())) {
                iDownload.notifyProgress(max, progress);
            }
        }

    }

    @Override
    public void notifyStatus(int status) {

        // FINISH is never stored. For example, with beginStatus STATUS_UPGRADE (6), a FINISH (4)
        // from DownloadManager makes the status 6 again.
        this.status = status == IDownload.STATUS_FINISH? beginStatus : status;
        Iterator<WeakReference<IDownload>> wi = views.iterator();
        while (wi.hasNext()){
            WeakReference<IDownload> wr = wi.next();
            IDownload iDownload = wr.get();
            if(iDownload == null){
                wi.remove();
                continue;
            }
            if(tag.equals(iDownload.getTag())) {
                iDownload.notifyStatus(this.status);
            }
        }
    }

    @Override
    public void bindView(IDownload download) {
        if(download != null) {
            // WeakReference compares by identity, so binding the same listener twice adds two
            // entries and it receives each update twice.
            views.add(new WeakReference<>(download));
            notifyStatus(status);
            notifyProgress(max, progress);
        }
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
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
