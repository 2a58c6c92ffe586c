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

import com.elrotro.media.MediaTestSupport;
import com.elrotro.media.R;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.utils.MD5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A season page of StoryActivity against a story-list server on this machine. */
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

    HttpServer server;
    final List<String> forms = new ArrayList<>();
    String reply;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.reset();
        server = MediaTestSupport.serve("/myt_market/clazzAction_getStoryClassListByType.do", exchange -> {
            forms.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    StoryActivity start() {
        Intent intent = new Intent().putExtra("uid", "u7").putExtra("token", "t7").putExtra("channel", "test");
        ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class, intent).create();
        controller.get().host = MediaTestSupport.base(server);
        controller.start().resume().visible();
        return controller.get();
    }

    void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void seasonPageListsTheServersStoriesAndCachesThem() throws Exception {
        reply = "{\"result\":1,\"description\":\"ok\",\"list\":["
                + "{\"id\":\"s1\",\"class_id\":\"s1\",\"name\":\"小兔子\",\"description\":\"第一集\",\"is_pay\":1,\"url\":\"http://127.0.0.1:1/s1.mp3\"},"
                + "{\"id\":\"s2\",\"class_id\":\"s2\",\"name\":\"大灰狼\",\"description\":\"第二集\",\"is_pay\":0,\"url\":\"http://127.0.0.1:1/s2.mp3\"}]}";
        StoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // the pager also loads the next season: page 1 asks for phase 1
        String form = forms.stream().filter(f -> f.endsWith("&phase=1")).findFirst().orElse(String.valueOf(forms));
        for (String field : new String[]{"uid=u7", "token=t7", "client_type=2", "class_type=42", "app_channel=test"}) {
            assertTrue(form, form.contains(field));
        }
        File cache = new File(activity.getExternalCacheDir(), MD5Utils.MD5("u71"));
        waitFor(cache::exists);
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("小兔子"));
    }

    @Test
    public void aPaidStoryPlaysAndAnUnpaidOneSaysSo() throws Exception {
        reply = "{\"result\":1,\"list\":["
                + "{\"id\":\"s1\",\"class_id\":\"s1\",\"name\":\"小兔子\",\"is_pay\":1,\"url\":\"http://127.0.0.1:1/s1.mp3\"},"
                + "{\"id\":\"s2\",\"class_id\":\"s2\",\"name\":\"大灰狼\",\"is_pay\":0,\"url\":\"http://127.0.0.1:1/s2.mp3\"}]}";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/s1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        StoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.getChildAt(1).performClick();
        assertEquals("未购买", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s1", MTPlayerManager.getInstance(activity).getCurTack().getId());
        assertEquals("小兔子", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void anExpiredTokenLogsOutAndClosesTheStories() throws Exception {
        reply = "{\"result\":-1,\"description\":\"登录已过期\"}";
        StoryActivity activity = start();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(((LoggingOutApp) activity.getApplication()).loggedOut);
    }
}
