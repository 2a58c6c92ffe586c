/*
 * Tracks the status and progress of one download and passes them to bound views that share its
 * tag, holding those views only weakly. bindView adds a view and at once replays the current
 * status and progress to it. notifyStatus and notifyProgress drop views that have been collected
 * or whose tag no longer matches, as happens when a recycled row is bound to a different download.
 * After the file is saved, onAsyncSucceed writes the track's metadata and save path to the story
 * content provider, either updating an existing row or inserting a new one, and marks the track as
 * downloaded.
 */
package com.elrotro.media.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

import com.elrotro.media.Track;
import com.elrotro.media.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Download implements IDownload {
    /**
     * The status that FileCallback restores when a request fails.
     */
    protected int beginStatus;
    /**
     * Weak references, so a running download does not keep discarded views alive.
     */
    protected Set<WeakReference<IDownload>> views = new HashSet<>();
    protected int status;
    protected Object tag;
    protected String url;
    protected int max;
    protected int progress;
    protected Track track;
    static Uri storyProviderUri;
    {
        status = 1;
        beginStatus = status;
    }

    public void setBeginStatus(int beginStatus) {
        this.beginStatus = beginStatus;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    @Override
    public int getBeginStatus() {
        return beginStatus;
    }

    @Override
    public void notifyProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        // Iterates with an explicit Iterator so that stale entries can be removed during the pass.
        Iterator<WeakReference<IDownload>> iter = views.iterator();
        while (iter.hasNext()) {
            IDownload v = iter.next().get();
            if (v == null) {
                iter.remove();
            } else {
                // tag is dereferenced here, so setTag must be called before any notification. A
                // view with a different tag has been bound to another download and is dropped.
                if (tag.equals(v.getTag())) {
                    v.notifyProgress(max, progress);
                } else {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public void notifyStatus(int status) {
        // status 16 is stored and passed on as 1
        this.status = (status == 16 ? 1 : status);
        Iterator<WeakReference<IDownload>> it = views.iterator();
        while (it.hasNext()) {
            IDownload v = it.next().get();
            if (v == null) {
                it.remove();
            } else {
                if (tag.equals(v.getTag())) {
                    v.notifyStatus(this.status);
                    // On status 8, a view that is a ViewHolder also has its row rebound through
                    // the adapter at its current position.
                    if ((v instanceof RecyclerView.ViewHolder) && 8 == status) {
                        ViewParent recyclerViewOrNull = ((RecyclerView.ViewHolder) v).itemView.getParent();
                        if (recyclerViewOrNull != null && recyclerViewOrNull instanceof RecyclerView) {
                            int position = ((RecyclerView) recyclerViewOrNull).getChildAdapterPosition(((RecyclerView.ViewHolder) v).itemView);
                            ((RecyclerView) recyclerViewOrNull).getAdapter().notifyItemChanged(position);
                        }
                    }
                } else {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void bindView(IDownload view) {
        if (view != null) {
            views.add(new WeakReference<IDownload>(view));
            // A view that has just been bound gets the current state at once instead of waiting
            // for the next change.
            notifyStatus(this.status);
            notifyProgress(max, progress);
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return this.tag;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onAsyncSucceed(Handler mainHandler, File cacheFile) throws IOException {
        // Returns without writing anything when there is no track or no context.
        if (track == null) {
            return;
        }
        if (MTDownloadManager.context() == null) {
            return;
        }

        Cursor c = null;
        try {
            // Built from the package name on first use and shared, because it is static.
            if (storyProviderUri == null) {
                synchronized (Download.class) {
                    storyProviderUri = Uri.parse("content://" + MTDownloadManager.context().getPackageName() + ".story.provider/track");
                }
            }
            ContentResolver resolver = MTDownloadManager.context().getContentResolver();
            c = resolver.query(storyProviderUri, new String[]{ "class_id", "save_path" }, "class_id=?", new String[] { track.getId() }, null);
            // Both branches write the same values: the absolute path of the saved file and the
            // track's metadata.
            ContentValues contentValues = new ContentValues();
            contentValues.put("save_path", cacheFile.getAbsolutePath());
            contentValues.put("class_id", track.getClass_id());
            contentValues.put("url", track.getUrl());
            contentValues.put("lessions", track.getLessions());
            contentValues.put("class_cover", track.getClass_cover());
            contentValues.put("class_name", track.getClass_name());
            contentValues.put("is_pay", track.getIs_pay());
            contentValues.put("description", track.getDescription());
            contentValues.put("update_int",track.getUpdate());
            contentValues.put("update_time",track.getUpdate_time());
            contentValues.put("pkg_name",track.getPkg_name());
            contentValues.put("play_type",track.getPlay_type());
            contentValues.put("version",track.getVersion());
            // An existing row for this id leads to an update; otherwise a new row is inserted.
            if (c != null && c.moveToNext()) {
                // The earlier save path is read before the update so the old file can be removed
                // afterward.
                int index = c.getColumnIndex("save_path");
                String prevPath = c.getString(index);
                // Update must touch at least one row. Only then is the track marked downloaded (its
                // url stays the server's: playback takes the saved file while it is there).
                int i = resolver.update(storyProviderUri, contentValues, "class_id=?", new String[] { track.getId() });
                if (i > 0) {
                    track.setIsDownload(1);
                    try {
                        File file = new File(prevPath);
                        // The same URL gives the same file name: the fresh download is kept.
                        if (file.exists() && file.isFile() && !file.equals(cacheFile)) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new IOException("update db error");
                }
            } else { 
                Uri uri = resolver.insert(storyProviderUri, contentValues);
                if (uri != null) {
                    track.setIsDownload(1);
                } else {
                    throw new IOException("insert db error");
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            // The cursor is closed on every path, whether the method succeeds or throws.
            IOUtils.closeQuietly(c);
        }
    }
}
