package com.elrotro.mgarden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.base.LoadingDialog;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.elrotro.mgarden.widget.SharePlatformDialog;
import com.elrotro.stubs.server.StubServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The garden's Android screens against the stand-in server: the share page and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndAvatarTest {
    StubServer server;
    Application app;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MTJobManager.getInstance(app).stop();
        server.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    JSONObject post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** A user registered and logged in on the stand-in server, stored as the app's login does; the uid. */
    String login(String phone) throws IOException {
        post(ServerSetting.SEND_VERIFY_CODE, "phone", phone);
        post(ServerSetting.REGISTER, "phone", phone, "password", "pw", "code", server.verifyCode(phone));
        JSONObject info = post(ServerSetting.LOGIN, "phone", phone, "password", "pw").getJSONObject("info");
        PrefsUtils.putString(app, "SP_UID_KEY", info.getString("uid"));
        PrefsUtils.putString(app, "SP_TOKEN_KEY", info.getString("token"));
        return info.getString("uid");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    int shareReports(String orderId) {
        try {
            Field f = StubServer.class.getDeclaredField("reports");
            f.setAccessible(true);
            int n = 0;
            synchronized (server) {
                for (Map<String, String> r : (List<Map<String, String>>) f.get(server)) {
                    if ("share".equals(r.get("kind")) && orderId.equals(r.get("orderId"))) n++;
                }
            }
            return n;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void sharePageLinkOpensThePlatformPickerAndASuccessIsReported() throws Exception {
        String uid = login("13800000011");
        String orderId = post("myt_activity/activityAction_shareActivity.do", "Uid", uid, "activityId", "7").getString("orderId");
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("url", "http://127.0.0.1/share.html")).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // an ordinary link is loaded once, in the page
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html"));
        assertEquals("http://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://com.elrotro.pay?content=read&image=http%3A%2F%2F127.0.0.1%2Fi.png"
                + "&shareUrl=http%3A%2F%2F127.0.0.1%2Fs&title=garden&activityId=7&orderId=" + orderId));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof SharePlatformDialog);
        picker.findViewById(R.id.shareWechat).performClick();

        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/s"));
        await(() -> shareReports(orderId) == 1);

        // back:// leaves the page when it has nothing to go back to
        assertTrue(client.shouldOverrideUrlLoading(web, "back://"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndItsUrlStored() throws Exception {
        String uid = login("13800000012");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }

        // the gallery (request 273) answers with the picked image, which goes to the crop screen
        Intent gallery = new Intent(Intent.ACTION_PICK).setType("image/*");
        activity.startActivityForResult(gallery, 273);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        await(() -> !PrefsUtils.getString(app, "SP_AVATAR_URI_KEY").isEmpty());
        String url = PrefsUtils.getString(app, "SP_AVATAR_URI_KEY");
        assertTrue(url, url.startsWith(server.baseUrl()) && url.contains(uid));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
