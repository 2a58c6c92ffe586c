package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Removes the coin rows that SyncCoinRecordsJob uploaded (key "cls_coin"). ch_coin has no sync
 * flag, so an uploaded row is deleted by its _id.
 */
public class MarkCoinRecordsSyncedJob extends Job {
    Map<String, List<Map<String, String>>> records;

    protected MarkCoinRecordsSyncedJob(Map<String, List<Map<String, String>>> records) {
        super(new Params(0)
                .singleInstanceBy(UUID.randomUUID().toString()).persist());
        this.records = records;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (null != records) {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            List<Map<String, String>> listCoins = records.get("cls_coin");
            for (Map<String, String> item : listCoins) {
                contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"), "_id = ?", new String[]{item.get("_id")});
            }
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
}
