package com.elrotro.mgarden.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.PrefsUtils;

import for_.public_;

import java.util.HashMap;
import java.util.Map;

public class ShareSuccessJob extends Job {

    private String uid;
    private String orderId;
    private HashMap<String, String> extras;

    public ShareSuccessJob(String uid, String orderId, HashMap<String, String> extras) {
        super(new Params(5)
                .if__4()
                .do__5()
                .addTags("SyncShareJob")
                .do__7("SyncShareJob#"+uid)
        );
        this.uid = uid;
        this.orderId = orderId;
        this.extras = extras;
    }

    @Override
    public void do__17() {

    }

    @Override
    public void if__8() throws Throwable {
        String saveId = PrefsUtils.getStringWithDefault(do__15(), "SP_UID_KEY", "");
        if (!TextUtils.isEmpty(saveId) || TextUtils.equals(saveId,uid)) {
            Map<String,String> params = new HashMap<>();
            params.put("uid",uid);
            params.put("token",PrefsUtils.getStringWithDefault(do__15(), "SP_TOKEN_KEY", ""));
            params.put("orderId",orderId);
            if(extras != null && !extras.isEmpty()){
                params.putAll(extras);
            }
            public_ result = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("http://www.service.example:80/myt_activity/activityAction_shareActivitySuccess.do"), params);
            if(result.do__7()){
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
    protected int if__5() {
        return 3;
    }
}
