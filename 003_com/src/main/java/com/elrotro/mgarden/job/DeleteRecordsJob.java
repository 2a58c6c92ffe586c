/*
 * Persisted job that deletes content-provider rows by play_id. The rows come from the "cls", "ch"
 * and "errs" lists of the records map, and each list targets its own table. A random UUID as the
 * single-instance id means two jobs never merge. The tables are handled in that fixed order. If
 * records is non-null, each list must be present, because a missing list throws out of onRun and
 * leaves the tables after it untouched.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeleteRecordsJob extends Job {
    /**
     * Lists of row maps keyed by "cls", "ch" and "errs". Only the play_id entry of each map is
     * read.
     */
    Map<String,List<Map<String,String>>> records;
    /**
     * The protected constructor limits creation to this package or to subclasses.
     */
    protected DeleteRecordsJob(Map<String,List<Map<String,String>>> records) {
        super(new Params(0)
                .singleInstanceBy(UUID.randomUUID().toString()).persist());
        this.records = records;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if(null != records) {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            List<Map<String, String>> listCls = records.get("cls");
            for (Map<String, String> item : listCls) {
                // Each item gets its own delete. For example, three "cls" items issue three
                // deletes against rec_class, each removing the rows whose play_id equals that
                // item's value.
                contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_class"), "play_id = ?", new String[] { item.get("play_id") });
            }

            List<Map<String, String>> listCh = records.get("ch");
            for (Map<String, String> item : listCh) {
                contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_ch"), "play_id = ?", new String[] { item.get("play_id") });
            }

            List<Map<String, String>> listErrs = records.get("errs");
            for (Map<String, String> item : listErrs) {
                contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_wrong"), "play_id = ?", new String[] { item.get("play_id") });
            }
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    /**
     * A retry limit of 1 allows a single run, so a throw is not retried.
     */
    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
}
