/*
 * Queued job that posts an empty parameter map to the activation endpoint once a network is
 * available, and records success in preferences. It is persisted, delayed by 600 ms, tagged
 * "ActivateJob" and made single-instance by that name, so a second copy is not queued while one
 * waits. Only a response whose result field is 1 sets the "activate" boolean; any other outcome
 * leaves it as it was.
 */
package com.elrotro.mgarden.job;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.Logger;

import okhttp3.Response;

import java.util.HashMap;

public class ActivateJob extends Job {

    public ActivateJob() {
        // Priority is 500. persist() is called twice, which has the same effect as calling it
        // once.
        super(new Params(500)
                .requireNetwork()
                .delayInMs(600l)
                .persist()
                .addTags("ActivateJob")
                .singleInstanceBy("ActivateJob")
                .persist()

        );
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The URL passes through ServerSetting.url before the blocking request. A null response
        // skips all handling without an error.
        Response response = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("http://www.service.example:80/myt_activity/appAction_appActivate.do"), new HashMap<>());
        if (response != null) {
            if (response.isSuccessful()) {
                String result = response.body().string();
                Logger.i(result);
                BResponceBean bResponceBean = JSONObject.parseObject(result, BResponceBean.class);
                if (bResponceBean.getResult() == 1) {
                    PrefsUtils.putBoolean(StoreApplication.application,"activate",true);
                }
            } else {
                Logger.i(response.message());
                // The body is closed here on failure; on success, reading it with string()
                // consumes and closes it.
                response.body().close();
            }
        }

    }

    /**
     * Caps the number of runs after exceptions at 3, although onRun only throws on unexpected
     * failures such as a JSON parse error.
     */
    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    /**
     * Returning null lets the queue apply its default retry handling.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
}
