package com.elrotro.media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.TestStoreApplication;
import com.elrotro.media.MediaTestSupport;
import com.elrotro.media.R;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.elrotro.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A season page of StoryActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoryListTest.LoggingOutApp.class)
public class StoryListTest {
    /** The host app's Application declares logout(); the list calls it by reflection. */
    public static class LoggingOutApp extends Application {
        boolean loggedOut;

        void logout() {
            loggedOut = true;
        }
    }

    StubServer server;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.reset();
        server = TestStoreApplication.server();
    }

    JSONObject post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** A user of the stand-in (registered once per run), logged in: its uid and token. */
    JSONObject login() throws IOException {
        String phone = "13800000042";
        post(ServerSetting.SEND_VERIFY_CODE, "phone", phone);
        post(ServerSetting.REGISTER, "phone", phone, "password", "secret", "code", String.valueOf(server.verifyCode(phone)));
        return post(ServerSetting.LOGIN, "phone", phone, "password", "secret").getJSONObject("info");
    }

    StoryActivity start(String uid, String token) {
        Intent intent = new Intent().putExtra("uid", uid).putExtra("token", token).putExtra("channel", "test");
        return Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
    }

    void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void seasonPageListsTheServersStoriesAndCachesThem() throws Exception {
        JSONObject user = login();
        StoryActivity activity = start(user.getString("uid"), user.getString("token"));
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // the catalogue's two stories of season 1 (the pager also loads season 2)
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, String> form = server.lastForm("clazzAction_getStoryClassListByType");
        assertEquals(user.getString("uid"), form.get("uid"));
        assertEquals(user.getString("token"), form.get("token"));
        assertEquals("2", form.get("client_type"));
        assertEquals("42", form.get("class_type"));
        assertEquals("test", form.get("app_channel"));
        File cache = new File(activity.getExternalCacheDir(), MD5Utils.MD5(user.getString("uid") + "1"));
        waitFor(cache::exists);
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("小兔子乖乖"));
    }

    @Test
    public void aPaidStoryPlaysAnUnpaidOneSaysSoAndNextPlaysAndDownloadsIt() throws Exception {
        JSONObject user = login();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "download/story/s0101.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        StoryActivity activity = start(user.getString("uid"), user.getString("token"));
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.getChildAt(1).performClick();
        assertEquals("未购买", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s0101", MTPlayerManager.getInstance(activity).getCurTack().getId());
        assertEquals("小兔子乖乖", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());

        // next plays the unpaid story as the server lists it, and it downloads
        String next = server.baseUrl() + "download/story/s0102.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MTPlayerManager player = MTPlayerManager.getInstance(activity);
        activity.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s0102", player.getCurTack().getId());
        assertEquals(next, player.getCurTack().getUrl());
        assertEquals(3, player.getStatus());
        activity.findViewById(R.id.downloadLayout).performClick();
        waitFor(() -> player.getCurTack().getDownloadSavePath() != null);
        assertTrue(new File(player.getCurTack().getDownloadSavePath()).length() > 0);
    }

    @Test
    public void anExpiredTokenLogsOutAndClosesTheStories() throws Exception {
        JSONObject user = login();
        login(); // a later login gives the user a new token: the first one has expired
        StoryActivity activity = start(user.getString("uid"), user.getString("token"));
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(((LoggingOutApp) activity.getApplication()).loggedOut);
    }
}
