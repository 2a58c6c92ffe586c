/*
 * Uploads rows flagged as needing sync from the provider's update_class and update_ch tables for
 * one user, then hands those rows to MarkSyncJob. The job is persisted, waits for network and a
 * 600 ms delay, and is keyed by class name plus uid, so repeated change notifications for one user
 * collapse into one queued job. onRun reads the rows through getUnsyncedRecords and posts them
 * with the stored uid and token. On a reply of result 1 it queues MarkSyncJob and sends
 * ACTION_CLASS_PROGRESS_SYNCED as a local broadcast.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.mhr.constant.AppConstants;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.IoUtils;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SyncClassProgressJob extends com.birbit.android.jobqueue.Job {
    private String uid;

    public SyncClassProgressJob(String uid) {
        // Priority 500 is higher than the 0 used by the other sync jobs here, so this job is
        // picked first when several are waiting.
        super(new com.birbit.android.jobqueue.Params(500)
                .requireNetwork()
                .delayInMs(600L)
                .persist()
                .addTags(uid, SyncClassProgressJob.class.getSimpleName(), SyncClassProgressJob.class.getSimpleName() + "@" + uid)
                .singleInstanceBy(SyncClassProgressJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // If the signed-in user changed after the job was queued, onRun returns without uploading.
        // A normal return counts as success, so the job is not retried.
        if (TextUtils.equals(uid, currentUid)) {
            HashMap<String, ArrayList<HashMap<String, String>>> map = getUnsyncedRecords(currentUid);
            // Totals the rows across both lists; for example, 2 class rows and 3 chapter rows give
            // 5. With 0, nothing is sent.
            int count = 0;
            for (ArrayList<HashMap<String, String>> a : map.values()) {
                count += a.size();
            }

            if (count > 0) {
                Logger.i("开始同步课程、关卡记录信息！");
                Map<String, String> form = new HashMap<>();
                form.put("uid", PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY"));
                form.put("token", PrefsUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
                // fastjson turns the map into {"cls":[...],"ch":[...]}, with each row an object of
                // column name to string value.
                form.put("data", JSONObject.toJSONString(map));

                Response response = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("https://sync.example:443/das/gradeMarketAction_updateClassProgress.do"), form);
                // A non-2xx status throws, which lets the queue run the job again under
                // shouldReRunOnThrowable.
                if (!response.isSuccessful()) {
                    Logger.i("返回：" + response.body().string());
                    Logger.i("同步课程、关卡记录失败：" + response.code() + ":" + response.message());
                    throw new IOException("Unexpected code " + response);
                }
                String json = response.body().string();
                BResponceBean r = JSONObject.parseObject(json, BResponceBean.class);
                Logger.i("返回：" + json);
                // Any other result is only logged and onRun returns normally, so MarkSyncJob is
                // not queued and no retry is scheduled.
                if (r.getResult() == 1) {
                    Logger.i("同步课程、关卡记录成功！");
                    // MarkSyncJob receives the same map that was sent, not a fresh query of the
                    // tables.
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new MarkSyncJob(map));
                    
                    android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(AppConstants.ACTION_CLASS_PROGRESS_SYNCED));
                } else {
                    Logger.i("同步课程、关卡记录失败：" + r.getDescription());
                }
            } else {

                Logger.i("无需要同步的课程、关卡记录信息！");
            }
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        // With a limit of three runs and a 10-second initial backoff that doubles each run, a
        // failing job waits 10 s, then 20 s, and is dropped after the third failure.
        return 3;
    }

    @Override
    protected com.birbit.android.jobqueue.RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return com.birbit.android.jobqueue.RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected void onCancel(int reason, Throwable throwable) {

    }

    /**
     * Builds {"cls": rows of update_class, "ch": rows of update_ch}, with both keys present even
     * when their lists are empty. Only rows of the given uid whose is_need_sync is not "0" are
     * read. A row map leaves out any column whose value is null or empty, and a null cursor leaves
     * its list empty.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> getUnsyncedRecords(String uid) {
        HashMap<String, ArrayList<HashMap<String, String>>> map = new HashMap<>(2);
        ContentResolver c = getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = c.query(Uri.parse("content://com.elrotro.appstore.rz.provider/update_class"), null, "is_need_sync != ? AND uid = ?", new String[]{"0", uid}, null);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            map.put("cls", list);
            if (cursor != null) {
                String[] cns = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    HashMap<String, String> time = new HashMap<>(cns.length);
                    list.add(time);
                    for (String cn : cns) {
                        String val = cursor.getString(cursor.getColumnIndex(cn));
                        if (!TextUtils.isEmpty(val)) {
                            time.put(cn, val);
                        }
                    }
                }
            }
            IoUtils.closeQuietly(cursor);

            // The first cursor was closed above before this reassignment; if a query or read
            // throws, the finally block closes whichever cursor is current at that point.
            cursor = c.query(Uri.parse("content://com.elrotro.appstore.rz.provider/update_ch"), null, "is_need_sync != ? AND uid = ?", new String[]{"0", uid}, null);
            list = new ArrayList<>();
            map.put("ch", list);
            if (cursor != null) {
                String[] cns = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    HashMap<String, String> time = new HashMap<>(cns.length);
                    list.add(time);
                    for (String cn : cns) {
                        String val = cursor.getString(cursor.getColumnIndex(cn));
                        if (!TextUtils.isEmpty(val)) {
                            time.put(cn, val);
                        }
                    }
                }
            }
            IoUtils.closeQuietly(cursor);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return map;
    }


}
