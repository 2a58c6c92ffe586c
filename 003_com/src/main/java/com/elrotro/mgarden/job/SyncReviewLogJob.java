package com.elrotro.mgarden.job;

/**
 * Queued by MTJobManager when the provider reports a change of review_log. The provider of this
 * version has no review_log table: like SyncPropLogJob, the job checks the uid and ends.
 */
public class SyncReviewLogJob extends SyncPropLogJob {
    public SyncReviewLogJob(String uid) {
        super(uid, "review_log", SyncReviewLogJob.class);
    }
}
