/*
 * Uploads a user's study logs, meaning the class, chapter and wrong-answer records in the
 * provider's rec_class, rec_ch and rec_wrong tables. After the server accepts them, it hands the
 * same data to DeleteRecordsJob. Like the other sync jobs, it is persisted, needs network, waits
 * 600 ms and allows one queued instance per uid. onRun stops quietly when no one is signed in or
 * the user has changed, reads all three tables through getUnsyncedLogs and posts them as one JSON
 * form field. The job retries through shouldReRunOnThrowable whenever onRun throws, for example on
 * a non-2xx status.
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class SyncStudyLogJob extends com.birbit.android.jobqueue.Job {
    private String uid;

    public SyncStudyLogJob(String uid) {
        // The builder calls come in a different order from the other sync jobs but set the same
        // options. The three tags let the queue find these jobs by class, by uid or by the pair.
        super(new com.birbit.android.jobqueue.Params(0)
                .singleInstanceBy(SyncStudyLogJob.class.getSimpleName() + "@" + uid)
                .addTags(SyncStudyLogJob.class.getSimpleName(), uid, SyncStudyLogJob.class.getSimpleName() + "@" + uid)
                .persist()
                .delayInMs(600L)
                .requireNetwork());
        this.uid = uid;
    }

    @Override
    public void onRun() throws Throwable {
        // These values are read on each run rather than stored in the job, so a logout or account
        // switch between queueing and running stops the upload.
        String currentUid = PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY");
        String currentToken = PrefsUtils.getString(getApplicationContext(), "SP_TOKEN_KEY");
        //uid、token 为空不同步
        if (TextUtils.isEmpty(currentUid) || TextUtils.isEmpty(currentToken)
                //uid 已变更
                || !TextUtils.equals(currentUid, uid))
            return;
        Map<String, List<Map<String, String>>> unsyncedLogs = getUnsyncedLogs(currentUid);
        //待同步的记录数
        int syncRecordCount = unsyncedLogs.get("cls").size()
                + unsyncedLogs.get("ch").size()
                + unsyncedLogs.get("errs").size();
        if (syncRecordCount <= 0)
            return;
        Logger.i("开始同步学习日志！");
        Map<String, String> form = new HashMap();
        form.put("uid", PrefsUtils.getString(getApplicationContext(), "SP_UID_KEY"));
        form.put("token", PrefsUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
        form.put("data", JSONObject.toJSONString(unsyncedLogs));
        Response response = HttpRequests.executeSync(com.elrotro.mgarden.utils.netutils.ServerSetting.url("https://sync.example:443/das/gradeMarketAction_uploadClassStudyLog.do"), form);
        if (!response.isSuccessful()) {
            Logger.i("同步学习日志失败：" + response.code() + " " + response.message());
            // The body is closed before throwing because it is not read on this path; the
            // IOException then makes the queue retry.
            response.body().close();
            throw new IOException("Unexpected code: " + response.code() + " " + response.message());
        }
        // Any result other than 1 is logged and the run ends normally, so DeleteRecordsJob is not
        // queued and no retry follows.
        BResponceBean resultBean = JSONObject.parseObject(response.body().string(), BResponceBean.class);
        if (resultBean.getResult() == 1) {
            Logger.i("同步学习日志成功！");
            MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new DeleteRecordsJob(unsyncedLogs));
        } else {
            Logger.i("同步学习日志失败：" + resultBean.getDescription());
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected int getRetryLimit() {
        // At most three runs; the backoff starts at 10 s and doubles, giving 10 s and then 20 s.
        return 3;
    }

    @Override
    protected com.birbit.android.jobqueue.RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return com.birbit.android.jobqueue.RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected void onCancel(int reason, Throwable throwable) {

    }

    private Cursor queryClassRecords(String currentUid) {
        ContentResolver c = getApplicationContext().getContentResolver();
        return c.query(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_class"), null, "uid = ?", new String[]{currentUid}, null);
    }

    private Cursor queryChapterRecords(String currentUid) {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        return contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_ch"), null, "uid = ?", new String[]{currentUid}, null);
    }

    private Cursor queryWrongRecords(String currentUid) {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        return contentResolver.query(Uri.parse("content://com.elrotro.appstore.rz.provider/rec_wrong"), null, "uid = ?", new String[]{currentUid}, null);
    }

    /**
     * Returns {"cls":..., "ch":..., "errs":...} holding every row of the uid in each table, with
     * no check of a sync flag. Each row becomes a map of column name to string value, leaving out
     * null or empty values, and a null cursor leaves that list empty. The initial HashMap sizes 6,
     * 12 and 7 are only capacity hints; rows with more columns still fit.
     */
    private Map<String, List<Map<String, String>>> getUnsyncedLogs(String currentUid) {
        Map<String, List<Map<String, String>>> unsyncedLogs = new HashMap<>(3);
        List<Map<String, String>> classRecords = new LinkedList<>();
        List<Map<String, String>> chapterRecords = new LinkedList<>();
        List<Map<String, String>> wrongRecords = new LinkedList<>();
        unsyncedLogs.put("cls", classRecords);
        unsyncedLogs.put("ch", chapterRecords);
        unsyncedLogs.put("errs", wrongRecords);

        Cursor classCursor = queryClassRecords(currentUid);
        if (classCursor != null) {
            String[] cns = classCursor.getColumnNames();
            while (classCursor.moveToNext()) {
                Map<String, String> classRecord = new HashMap<>(6);
                classRecords.add(classRecord);
                for (String cn : cns) {
                    String columnVal = classCursor.getString(classCursor.getColumnIndex(cn));
                    if (!TextUtils.isEmpty(columnVal)) {
                        classRecord.put(cn, columnVal);
                    }
                }
            }
        }
        IoUtils.closeQuietly(classCursor);

        Cursor chapterCursor = queryChapterRecords(currentUid);
        if (chapterCursor != null) {
            String[] cns = chapterCursor.getColumnNames();
            while (chapterCursor.moveToNext()) {
                Map<String, String> chapterRecord = new HashMap<>(12);
                chapterRecords.add(chapterRecord);
                for (String cn : cns) {
                    String columnVal = chapterCursor.getString(chapterCursor.getColumnIndex(cn));
                    if (!TextUtils.isEmpty(columnVal)) {
                        chapterRecord.put(cn, columnVal);
                    }
                }
            }
        }
        IoUtils.closeQuietly(chapterCursor);

        Cursor wrongCursor = queryWrongRecords(currentUid);
        if (wrongCursor != null) {
            while (wrongCursor.moveToNext()) {
                String[] cns = wrongCursor.getColumnNames();
                Map<String, String> wrongRecord = new HashMap<>(7);
                wrongRecords.add(wrongRecord);
                for (String cn : cns) {
                    String columnVal = wrongCursor.getString(wrongCursor.getColumnIndex(cn));
                    if (!TextUtils.isEmpty(columnVal)) {
                        wrongRecord.put(cn, columnVal);
                        //修正字段名
                        if ("u_study_wrong_times".equals(cn)) {
                            wrongRecord.put("u_ch_wrong_times", columnVal);
                        }
                    }
                }
            }
        }
        IoUtils.closeQuietly(wrongCursor);
        return unsyncedLogs;
    }
}
