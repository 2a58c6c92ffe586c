/*
 * Persisted job that clears the is_need_sync flag, through the content provider's update URIs, for
 * the rows listed under "cls" and "ch" in its records map. Each item's uid, ids and
 * modification_time build the selection. The time test is <=, so a row edited after the snapshot
 * keeps its flag and is picked up by a later sync. A null map does nothing, and null or empty
 * lists are skipped.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MarkSyncJob extends Job {
    /**
     * The wildcards accept any List and Map subtypes, and the entries are only read.
     */
    Map<String, ? extends List<? extends Map<String, String>>> records;
    protected MarkSyncJob(Map<String, ? extends List<? extends Map<String, String>>> records) {
        super(new Params(0)
                .persist()
                .singleInstanceBy(UUID.randomUUID().toString())
              );
        this.records = records;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if(null !=  records){
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            // One ContentValues object is shared by every update, since all matched rows get the
            // same value, 0.
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_need_sync", 0);
            List<? extends Map<String, String>> listCls = records.get("cls");
            if(null != listCls && listCls.size() > 0) {
                for (Map<String, String> item : listCls) {
                    // The selection is modification_time <= the item's value. For example, an item
                    // time of 1000 clears rows stamped 1000 or 900, but a row re-edited to 1200
                    // stays marked for sync.
                    contentResolver.update(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class/init"), contentValues, "uid = ? AND u_cls_id = ? AND modification_time <= ?", new String[]{item.get("uid"), item.get("u_cls_id"), item.get("modification_time")});
                }
            }
            List<? extends Map<String, String>> listChs = records.get("ch");
            if(null != listChs && listChs.size() > 0) {
                for (Map<String, String> item2 : listChs) {
                    // The same rule applies to each "ch" item, which must also match u_ch_id.
                    contentResolver.update(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch/init"), contentValues, "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?", new String[]{item2.get("uid"), item2.get("u_cls_id"), item2.get("u_ch_id"), item2.get("modification_time")});
                }
            }
        }
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
}
