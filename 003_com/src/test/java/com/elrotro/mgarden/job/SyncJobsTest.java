package com.elrotro.mgarden.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallback;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.elrotro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The garden's sync jobs as the app runs them: its start creates MTJobManager, which watches the
 * study-record provider and queues the uploads; they go to the stand-in server through the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    static final String BASE = "content://com.elrotro.appstore.rz.provider/";

    StubServer server;
    Application app;
    MTJobManager jobs;
    final List<String> ran = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // the provider keeps one database for the process: rows of an earlier test go
        for (String table : new String[]{"rec_class", "rec_ch", "rec_wrong", "update_class", "update_ch", "ch_coin"}) {
            app.getContentResolver().delete(Uri.parse(BASE + table), null, null);
        }
        jobs = MTJobManager.getInstance(app);
        jobs.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onAfterJobRun(Job job, int resultCode) {
                ran.add(job.getClass().getSimpleName() + ":" + resultCode);
            }
        });
    }

    @After
    public void tearDown() {
        jobs.stop();
        server.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    JSONObject post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Registers and logs a user in on the stand-in server, stored as the app's login does; the login reply. */
    JSONObject login(String phone) throws IOException {
        post(ServerSetting.SEND_VERIFY_CODE, "phone", phone);
        post(ServerSetting.REGISTER, "phone", phone, "password", "pw", "code", server.verifyCode(phone));
        JSONObject reply = post(ServerSetting.LOGIN, "phone", phone, "password", "pw");
        PrefsUtils.putString(app, "SP_UID_KEY", reply.getJSONObject("info").getString("uid"));
        PrefsUtils.putString(app, "SP_TOKEN_KEY", reply.getJSONObject("info").getString("token"));
        return reply;
    }

    String uid() {
        return PrefsUtils.getString(app, "SP_UID_KEY");
    }

    Uri insert(String table, String... values) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < values.length; i += 2) v.put(values[i], values[i + 1]);
        return app.getContentResolver().insert(Uri.parse(BASE + table), v);
    }

    int count(String table, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + table), null, where, args, null)) {
            return c.getCount();
        }
    }

    int runs(String job) {
        int n = 0;
        for (String r : ran) if (r.startsWith(job + ":")) n++;
        return n;
    }

    /** Runs the main looper (where the observer and job additions land) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    List<Map<String, String>> reports(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        try {
            Field f = StubServer.class.getDeclaredField("reports");
            f.setAccessible(true);
            synchronized (server) {
                for (Map<String, String> r : (List<Map<String, String>>) f.get(server)) {
                    if (kind.equals(r.get("kind"))) found.add(r);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    @Test
    public void insertedStudyRecordsAreUploadedAndDeleted() throws Exception {
        login("13800000001");
        insert("rec_class", "uid", uid(), "u_cls_id", "l00rz001", "u_cls_study_time", "120");
        insert("rec_ch", "uid", uid(), "u_cls_id", "l00rz001", "u_ch_id", "ch1", "u_ch_score", "90");
        insert("rec_wrong", "uid", uid(), "u_cls_id", "l00rz001", "u_ch_id", "ch1", "study_id", "s1", "u_study_wrong_times", "2");
        insert("rec_class", "uid", "another-user", "u_cls_id", "l00rz001");

        await(() -> count("rec_class", "uid=?", uid()) + count("rec_ch", null) + count("rec_wrong", null) == 0);
        assertEquals(1, count("rec_class", "uid=?", "another-user"));
    }

    @Test
    public void progressChangeIsUploadedAndMarkedSynced() throws Exception {
        login("13800000002");
        insert("update_class", "uid", uid(), "u_cls_id", "l00rz001", "u_cls_is_comp", "1");
        insert("update_ch", "uid", uid(), "u_cls_id", "l00rz001", "u_ch_id", "ch1", "u_ch_is_comp", "1");

        await(() -> count("update_class", "is_need_sync=0") + count("update_ch", "is_need_sync=0") == 2);
        JSONObject again = post(ServerSetting.LOGIN, "phone", "13800000002", "password", "pw");
        assertEquals("l00rz001", again.getJSONArray("cls").getJSONObject(0).getString("u_cls_id"));
        assertEquals("ch1", again.getJSONArray("ch").getJSONObject(0).getString("u_ch_id"));
    }

    @Test
    public void coinsOfThisUserAreUploadedAndCleared() throws Exception {
        insert("ch_coin", "uid", "another-user", "u_cls_id", "l00rz001", "u_ch_id", "ch1", "u_ch_coin", "7");
        login("13800000003");
        insert("ch_coin", "uid", uid(), "u_cls_id", "l00rz001", "u_ch_id", "ch1", "u_ch_coin", "5");
        insert("ch_coin", "uid", uid(), "u_cls_id", "l00rz001", "u_ch_id", "ch2", "u_ch_coin", "3");

        await(() -> count("ch_coin", "uid=?", uid()) == 0);
        assertEquals(1, count("ch_coin", "uid=?", "another-user"));
        JSONObject again = post(ServerSetting.LOGIN, "phone", "13800000003", "password", "pw");
        assertEquals(8, again.getJSONObject("info").getIntValue("coin_total"));
    }

    @Test
    public void deviceActivatesOnceAtStart() throws Exception {
        // the app's start queued the activation; it reports the device and remembers it
        await(() -> PrefsUtils.getBoolean(app, "activate", false));
        assertEquals(1, reports("activate").size());
    }

    @Test
    public void shareSuccessIsReported() throws Exception {
        login("13800000004");
        String orderId = post("myt_activity/activityAction_shareActivity.do", "Uid", uid(), "activityId", "1").getString("orderId");
        jobs.addJobInBackground(new ShareSuccessJob(uid(), orderId, null));

        await(() -> reports("share").size() == 1);
        assertEquals(orderId, reports("share").get(0).get("orderId"));
    }

    @Test
    public void eachChangedUriQueuesItsJob() throws Exception {
        List<String> added = new CopyOnWriteArrayList<>();
        jobs.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobAdded(Job job) {
                if (!(job instanceof ActivateJob)) added.add(job.getClass().getSimpleName());
            }
        });
        for (String path : new String[]{"analyze_data", "rec_class/update", "update_class", "rec_ch",
                "update_ch/update", "ch_coin", "prop_log", "review_log/update", "writing_record/update"}) {
            app.getContentResolver().notifyChange(Uri.parse(BASE + path), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> added.size() >= 6);
        Thread.sleep(200);
        assertEquals(Arrays.asList("SyncStudyLogJob", "SyncClassProgressJob", "SyncCoinRecordsJob",
                "SyncPropLogJob", "SyncReviewLogJob", "SyncWritingRecordJob"), added);
    }

    @Test
    public void jobOfAnEarlierUserOrRefusedByTheServerKeepsTheRows() throws Exception {
        login("13800000005");
        String earlier = uid();
        insert("rec_class", "uid", earlier, "u_cls_id", "l00rz001");
        insert("update_class", "uid", earlier, "u_cls_id", "l00rz001");
        PrefsUtils.putString(app, "SP_UID_KEY", "next-user");
        await(() -> runs("SyncStudyLogJob") == 1 && runs("SyncClassProgressJob") == 1);
        assertEquals(1, count("rec_class", "uid=?", earlier));
        assertEquals(1, count("update_class", "uid=? and is_need_sync=1", earlier));

        // the right user with a token the server no longer takes: the reply refuses, nothing is cleared
        PrefsUtils.putString(app, "SP_UID_KEY", earlier);
        PrefsUtils.putString(app, "SP_TOKEN_KEY", "expired");
        jobs.addJobInBackground(new SyncStudyLogJob(earlier));
        await(() -> runs("SyncStudyLogJob") == 2);
        assertEquals(1, count("rec_class", "uid=?", earlier));
    }

    @Test
    public void uploadThatCannotReachTheServerIsRetried() throws Exception {
        login("13800000006");
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:9/");
        insert("rec_class", "uid", uid(), "u_cls_id", "l00rz001");
        await(() -> ran.contains("SyncStudyLogJob:" + JobManagerCallback.RESULT_FAIL_WILL_RETRY));
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());

        await(() -> count("rec_class", null) == 0);
    }
}
