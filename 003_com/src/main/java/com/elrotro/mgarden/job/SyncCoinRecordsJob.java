/*
 * Uploads a user's coin records from the provider's ch_coin table and, once the server accepts
 * them, passes the uploaded rows to MarkCoinRecordsSyncedJob. The job is persisted, needs network,
 * starts after 600 ms and is limited to one instance per class name plus uid. MTJobManager queues
 * it when ch_coin changes. onRun skips the work if the stored uid no longer matches, gathers rows
 * through getUnsyncedCoins and posts them with the stored uid and token.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.IoUtils;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class SyncCoinRecordsJob extends com.birbit.android.jobqueue.Job {
    private String uid;

    /**
     * The constructor is protected, so callers in this package, such as MTJobManager's observer,
     * can create the job.
     */
    protected SyncCoinRecordsJob(String uid) {
        super(new com.birbit.android.jobqueue.Params(0)
                .requireNetwork()
                .delayInMs(600L)
                .persist()
                .addTags(uid, SyncCoinRecordsJob.class.getSimpleName(), SyncCoinRecordsJob.class.getSimpleName() + "@" + uid)
                .singleInstanceBy(SyncCoinRecordsJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        String currentUid = PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY");
        if (TextUtils.equals(uid, currentUid)) {
            Map<String, List<Map<String, String>>> unsyncedLogs = getUnsyncedCoins(currentUid);
            int c = 0;
            // Sums the list sizes; with only the "cls_coin" key present, this is the number of
            // rows read from ch_coin.
            for (List l : unsyncedLogs.values()) {
                c += l.size();
            }
            if (c > 0) {
                Logger.i("开始同步麦币记录");
                Map<String, String> form = new HashMap<>();
                form.put("uid", PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY"));
                form.put("token", PrefsUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
                // The payload has the shape {"cls_coin":[...]}, with one object per row.
                form.put("data", JSONObject.toJSONString(unsyncedLogs));
                Response response = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("https://sync.example:443/wheat/wheatAction_uploadMarketWheat.do"), form);
                // A non-2xx status throws, so the queue re-runs the job with exponential backoff.
                // A result other than 1 is only logged and ends the run without a retry.
                if (!response.isSuccessful()) {
                    Logger.i("返回：" + response.body().string());
                    Logger.i("同步麦币记录失败：" + response.code() + ":" + response.message());
                    throw new IOException("Unexpected code " + response);
                }
                String json = response.body().string();
                BResponceBean r = JSONObject.parseObject(json, BResponceBean.class);
                Logger.i("返回：" + json);
                if (r.getResult() == 1) {
                    Logger.i("同步麦币记录成功");
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new MarkCoinRecordsSyncedJob(unsyncedLogs));
                } else {
                    Logger.i("同步麦币记录：" + r.getDescription());
                }
            } else {
                Logger.i("无需要同步的麦币记录");
            }
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        // Allows three runs in total; shouldReRunOnThrowable waits 10 s and then 20 s between
        // them.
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
     * Deletes rows with u_ch_coin of 0 or less before reading, so those are removed for good and
     * never uploaded. The query that follows reads the remaining rows of the given uid only.
     */
    private Cursor queryCoinCursor(String currentUid) {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"), "u_ch_coin <= ?", new String[]{"0"});
        return contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"), null, "uid = ?", new String[]{currentUid}, null);
    }

    /**
     * Unlike the class progress job, this read has no is_need_sync filter: every remaining ch_coin
     * row for the uid is read. Null or empty column values are left out of each row map, and a
     * null cursor yields an empty "cls_coin" list.
     */
    private Map<String, List<Map<String, String>>> getUnsyncedCoins(String currentUid) {
        Map<String, List<Map<String, String>>> unsyncedLogs = new HashMap<>(1);
        List<Map<String, String>> coins = new ArrayList<>();
        unsyncedLogs.put("cls_coin", coins);
        Cursor coinCursor = queryCoinCursor(currentUid);
        if (coinCursor != null) {
            String[] cns = coinCursor.getColumnNames();
            while (coinCursor.moveToNext()) {
                Map<String, String> coin = new HashMap<>(cns.length);
                coins.add(coin);
                for (String cn : cns) {
                    String coinCol = coinCursor.getString(coinCursor.getColumnIndex(cn));
                    if (!TextUtils.isEmpty(coinCol)) {
                        coin.put(cn, coinCol);
                    }
                }
            }
        }

        IoUtils.closeQuietly(coinCursor);
        return unsyncedLogs;
    }
}
