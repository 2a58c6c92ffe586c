package com.elrotro.mgarden.job;

/**
 * Queued by MTJobManager when the provider reports a change of writing_record. The provider of this
 * version has no writing_record table: like SyncPropLogJob, the job checks the uid and ends.
 */
public class SyncWritingRecordJob extends SyncPropLogJob {
    public SyncWritingRecordJob(String uid) {
        super(uid, "writing_record", SyncWritingRecordJob.class);
    }
}
