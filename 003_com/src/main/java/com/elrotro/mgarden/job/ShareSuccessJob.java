/*
 * Persisted, network-gated job that reports a completed share for one uid and order to the server.
 * Its single-instance id joins uid and orderId, so queuing the same pair again while one is
 * pending adds nothing. onRun sends the request only if the stored SP_UID_KEY equals the job's
 * uid. It adds the stored token and any extras, and throws on a non-2xx response so the queue can
 * retry within its limit of 3.
 */
package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.PrefsUtils;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class ShareSuccessJob extends Job {

    private String uid;
    private String orderId;
    private HashMap<String, String> extras;

    /**
     * extras may be null or empty. They are merged after the fixed keys, so they can override uid,
     * token or orderId.
     */
    public ShareSuccessJob(String uid, String orderId, HashMap<String, String> extras) {
        super(new Params(5)
                .persist()
                .requireNetwork()
                .addTags("SyncShareJob")
                .singleInstanceBy("SyncShareJob#"+uid+"#"+orderId)
        );
        this.uid = uid;
        this.orderId = orderId;
        this.extras = extras;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String saveId = PrefsUtils.getStringWithDefault(getApplicationContext(), "SP_UID_KEY", "");
        // If the saved uid is empty or belongs to another user, the job completes silently without
        // a request.
        if (!TextUtils.isEmpty(saveId) && TextUtils.equals(saveId,uid)) {
            Map<String,String> params = new HashMap<>();
            params.put("uid",uid);
            params.put("token",PrefsUtils.getStringWithDefault(getApplicationContext(), "SP_TOKEN_KEY", ""));
            params.put("orderId",orderId);
            if(extras != null && !extras.isEmpty()){
                params.putAll(extras);
            }
            Response result = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("http://www.service.example:80/myt_activity/activityAction_shareActivitySuccess.do"), params);
            try {
                // A non-successful status becomes a job failure, and the finally block still
                // closes the response.
                if(!result.isSuccessful()){
                    throw new Exception("Share success request failed: " + result.code());
                }
            } finally {
                result.close();
            }
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}
