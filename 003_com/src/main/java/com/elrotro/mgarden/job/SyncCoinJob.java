/*
 * Uploads the current user's coin rows from a content provider to the server, and queues a
 * CoinSyncedJob with the same data when the server returns result 1. The job runs only while
 * SP_UID_KEY still equals the uid it was created for. It is persisted, delayed by 600 ms and
 * single-instance per uid. buildCoinMap first deletes rows with u_ch_coin <= 0, then reads the
 * remaining rows for uid under "cls_coin", and that map is sent as JSON in the data parameter. An
 * empty map only logs, and an HTTP failure throws so the queue may retry.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.request.HttpRequests;
import com.elrotro.mgarden.utils.IoUtils;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.Logger;

import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncCoinJob extends Job {

    private String uid;

    protected SyncCoinJob(String uid) {
        super(new Params(0)
                .requireNetwork()
                .delayInMs(600L)
                .persist()
                .addTags(uid,SyncCoinJob.class.getSimpleName(),SyncCoinJob.class.getSimpleName()+"@"+uid)
                .singleInstanceBy(SyncCoinJob.class.getSimpleName()+"@"+uid)
                .persist()
        );
        this.uid =uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String spUid = PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // TextUtils.equals treats two nulls as equal, so a job built with a null uid still runs
        // when no uid is stored.
        if (!TextUtils.equals(uid,spUid)) {
            return;
        }
        Map<String, List<Map<String, String>>> coinMap = buildCoinMap();
        // Totals the rows across all lists. With only "cls_coin" present, this is the number of
        // coin rows read.
        int size = 0;
        for (List<Map<String, String>> item : coinMap.values()) {
            size += item.size();
        }
        if(size > 0){
            Logger.i("开始同步麦币记录");
            Map<String,String> map = new HashMap<String, String>();
            // uid and token are read again from preferences rather than taken from the field. The
            // check above ensures the uid is the same.
            map.put("uid",PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            map.put("token",PrefsUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            map.put("data",JSONObject.toJSONString(coinMap));
            // This URL is used directly, without the ServerSetting.url wrapper that the other jobs
            // apply.
            Response response = HttpRequests.executeSync("http://www.service.example:80/myt_wheat/wheatAction_uploadMarketWheat.do", map);
            if (response.isSuccessful()) {
                String string = response.body().string();
                BResponceBean bResponceBean = JSONObject.parseObject(string, BResponceBean.class);
                Logger.i("返回："+string);
                // Only result 1 queues the follow-up job. It receives the same coinMap instance
                // that was uploaded, so rows inserted after the read are not part of it.
                if(bResponceBean.getResult() == 1){
                    Logger.i("同步麦币记录成功");
                    MTJobManager.getInstance(getApplicationContext()).addJob(new CoinSyncedJob(coinMap));
                }else{
                    Logger.i("同步麦币记录："+bResponceBean.getDescription());
                }
            }else{
                Logger.i("返回："+response.body().string());
                Logger.i("同步麦币记录失败："+response.code() +":" + response.message());
                // The exception makes the queue treat this run as failed, counting toward the
                // retry limit of 3.
                throw new IOException("Unexpected code " + response);
            }
        }else{
            Logger.i("无需要同步的麦币记录");
        }
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return null;
    }
    /**
     * 删除麦币不大于0的记录后查询本用户的麦币记录
     */
    private Cursor queryCoinCursor() {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // The delete runs before the query and is not limited to uid, so rows with zero or
        // negative coins are removed for every user.
        contentResolver.delete(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"), "u_ch_coin <= ?" , new String[] { "0" });
        // The query can return null, in which case buildCoinMap yields an empty list and nothing
        // is uploaded.
        return contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/ch_coin"), null, "uid = ?", new String[] { uid }, null);
    }

    private Map<String,List<Map<String,String>>> buildCoinMap() {
        // The list is put in the map before it is filled, so root always holds "cls_coin", and it
        // is empty when no rows match.
        Map<String, List<Map<String, String>>> root = new HashMap<>(1);
        List<Map<String, String>> coinList = new ArrayList<>();
        root.put("cls_coin",coinList);
        Cursor cursor = queryCoinCursor();
        if(null != cursor) {
            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()){
                // Builds one map per row, with every column read as a string. Null or empty values
                // are left out, so keys vary by row; for example, a null column adds no key.
                Map<String, String> m = new HashMap<>(columnNames.length);
                coinList.add(m);
                for (String key : columnNames) {
                    String s;
                    s = cursor.getString(cursor.getColumnIndex(key));
                    if (!TextUtils.isEmpty(s)) {
                        m.put(key, s);
                    }
                }
            }
        }
        // This runs after the null check as well, so closeQuietly may receive null.
        IoUtils.closeQuietly(cursor);
        return root;
    }
}
