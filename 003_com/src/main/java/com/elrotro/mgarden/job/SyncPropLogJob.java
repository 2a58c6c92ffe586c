package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.Logger;

/**
 * Queued by MTJobManager when the provider reports a change of prop_log. The provider of this version
 * has no prop_log table, so there is nothing to upload: the job checks the uid as its siblings do and
 * ends. SyncReviewLogJob and SyncWritingRecordJob do the same for their tables.
 */
public class SyncPropLogJob extends com.birbit.android.jobqueue.Job {
    private String uid;
    private String table;

    public SyncPropLogJob(String uid) {
        this(uid, "prop_log", SyncPropLogJob.class);
    }

    protected SyncPropLogJob(String uid, String table, Class<?> type) {
        super(new com.birbit.android.jobqueue.Params(0)
                .requireNetwork()
                .delayInMs(600L)
                .persist()
                .addTags(uid, type.getSimpleName(), type.getSimpleName() + "@" + uid)
                .singleInstanceBy(type.getSimpleName() + "@" + uid));
        this.uid = uid;
        this.table = table;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // Does nothing if the logged-in uid changed after the job was queued.
        if (TextUtils.equals(uid, currentUid)) {
            Logger.i("无需要同步的" + table + "记录");
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int reason, Throwable throwable) {

    }

    @Override
    protected com.birbit.android.jobqueue.RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return com.birbit.android.jobqueue.RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }
}
