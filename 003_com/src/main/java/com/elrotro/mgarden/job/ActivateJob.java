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

import for_.public_;

import java.util.HashMap;

public class ActivateJob extends Job {

    public ActivateJob() {
        super(new Params(500)
                .do__5()
                .do__6(600l)
                .if__4()
                .addTags("ActivateJob")
                .do__7("ActivateJob")
                .if__4()

        );
    }

    @Override
    public void do__17() {

    }

    @Override
    public void if__8() throws Throwable {
        public_ response = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("http://www.service.example:80/myt_activity/appAction_appActivate.do"), new HashMap<>());
        if (response != null) {
            if (response.do__7()) {
                String result = response.do__13().do__7();
                Logger.i(result);
                BResponceBean bResponceBean = JSONObject.parseObject(result, BResponceBean.class);
                if (bResponceBean.getResult() == 1) {
                    PrefsUtils.putBoolean(StoreApplication.application,"activate",true);
                }
            } else {
                Logger.i(response.do__8());
            }
        }

    }

    @Override
    protected int if__5() {
        return 3;
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
}
