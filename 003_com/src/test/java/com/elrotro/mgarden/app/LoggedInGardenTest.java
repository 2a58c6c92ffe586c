package com.elrotro.mgarden.app;

import static com.elrotro.mgarden.utils.widgets.UiTest.await;
import static com.elrotro.mgarden.utils.widgets.UiTest.findAll;
import static com.elrotro.mgarden.utils.widgets.UiTest.label;
import static com.elrotro.mgarden.utils.widgets.UiTest.onGdx;
import static com.elrotro.mgarden.utils.widgets.UiTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elrotro.appstore.TestStoreApplication;
import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.dialog.AdPopup;
import com.elrotro.mgarden.dialog.AvatarPickerDialog;
import com.elrotro.mgarden.dialog.MainChannel;
import com.elrotro.mgarden.dialog.VersionUpdateDialog;
import com.elrotro.mgarden.ui.ShareActivity;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.elrotro.mgarden.utils.ShadowAndroidGraphics;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.TintButton;
import com.elrotro.mgarden.utils.widgets.UiTest;
import com.elrotro.stubs.server.StubServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The garden on Android after a login through its own login stage: GardenLauncher on the app's start
 * (the stand-in server of TestStoreApplication), the agreement accepted, its libGDX listener on the
 * headless backend (Robolectric has no EGL) with the launcher's preferences, as libGDX keeps them
 * on Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class LoggedInGardenTest {
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server = TestStoreApplication.server();
    GardenLauncher launcher;
    MainChannel main;
    String uid;
    String phone;

    @Before
    public void logInThroughTheLoginStage() throws Exception {
        launcher = Robolectric.buildActivity(GardenLauncher.class).create().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
        UiTest.start();
        // Gdx.app as on Android (the launcher's preferences and listener), stubbed before the render thread sees it
        com.badlogic.gdx.Application gdx = spy(Gdx.app);
        doAnswer(inv -> launcher.getPreferences(inv.getArgument(0))).when(gdx).getPreferences(anyString());
        doReturn(launcher.getApplicationListener()).when(gdx).getApplicationListener();
        Gdx.app = gdx;
        phone = UiTest.registered(server);

        GameStage login = onGdx(() -> {
            // an earlier test's user (forgotten here: its late replies may read it back from its preferences)
            TestStoreApplication.forget(UserInfo.class, "current");
            launcher.getApplicationListener().create();
            return AnalyticsTracker.getInstance().getCurrentStage();
        });
        main = logIn(login, phone);
        uid = UserInfo.get().getUid();
    }

    /** Logs in on the login stage as a user would and waits for the main screen. */
    static MainChannel logIn(GameStage login, String phone) throws Exception {
        onGdx(() -> {
            List<TextField> fields = findAll(login.getRoot(), TextField.class);
            fields.get(0).setText(phone);
            fields.get(1).setText("secret1");
            tap(label(login.getRoot(), "立即登录"));
            return null;
        });
        await("the main screen", () -> {
            AnalyticsTracker.getInstance().getCurrentStage().act(0.05f);
            return AnalyticsTracker.getInstance().getCurrentStage() instanceof MainChannel;
        });
        return (MainChannel) AnalyticsTracker.getInstance().getCurrentStage();
    }

    @After
    public void theVersionCheckHasAnswered() throws Exception {
        // its reply runs on the render thread; left to the next test, it meets that test's fresh
        // package manager, which throws and stops the render thread
        await("the version check's reply", () -> !findAll(
                AnalyticsTracker.getInstance().getCurrentStage().getRoot(), VersionUpdateDialog.class).isEmpty());
    }

    int records(Uri table) {
        try (Cursor c = app.getContentResolver().query(table, null, "uid=?", new String[]{uid}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aClassRecordIsUploadedForTheUserWithTheLocation() {
        LocationClient.setLocation(new BDLocation("北京市海淀区中关村大街1号"));
        Uri table = Uri.parse("content://com.elrotro.appstore.rz.provider/rec_class");
        ContentValues record = new ContentValues();
        record.put("uid", uid);
        record.put("u_cls_id", "l00rz001");
        record.put("u_cls_study_time", 120);
        record.put("time", System.currentTimeMillis());
        app.getContentResolver().insert(table, record);

        TestStoreApplication.await(() -> records(table) == 0);
        Map<String, String> upload = server.lastForm("gradeMarketAction_uploadClassStudyLog");
        assertEquals(uid, upload.get("uid"));
        assertEquals("北京市海淀区中关村大街1号", upload.get("Location"));
    }

    @Test
    public void anActivityAdOpensItsPageInShareActivityAndItsShareIsReported() throws Exception {
        // the popup ad (of open mode 1) opens its link in ShareActivity
        ShadowActivity shadow = shadowOf(launcher);
        await("the activity page", () -> {
            main.act(0.1f);
            for (AdPopup popup : findAll(main.getRoot(), AdPopup.class)) {
                tap(popup.getChildren().get(1));
            }
            return shadow.peekNextStartedActivity() != null;
        });
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

        // the page as the WebView loads it, and a tap on its share link
        String html;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute()) {
            html = response.body().string();
        }
        Matcher link = Pattern.compile("href=\"(intent://[^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWechat).performClick();

        TestStoreApplication.await(() -> server.lastForm("activityAction_shareActivitySuccess") != null);
        Map<String, String> report = server.lastForm("activityAction_shareActivitySuccess");
        assertEquals(uid, report.get("uid"));
        assertEquals(Uri.parse(link.group(1)).getQueryParameter("orderId"), report.get("orderId"));
    }

    @Test
    public void theCameraButtonTakesAPhotoThatIsUploadedAsTheAvatar() throws Exception {
        onGdx(() -> {
            for (Actor actor : main.getActors()) {
                if (actor instanceof DisposableImage && actor.getListeners().size > 0) {
                    tap(actor); // the child's avatar
                    break;
                }
            }
            for (TintButton button : findAll(findAll(main.getRoot(), AvatarPickerDialog.class).get(0), TintButton.class)) {
                if (button.getUserObject() == null) {
                    tap(button); // the camera
                }
            }
            return null;
        });
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(273, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        launcher.onRequestPermissionsResult(273, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // the camera app saves its photo where it was asked to
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        TestStoreApplication.await(() -> !PrefsUtils.getString(app, "SP_AVATAR_URI_KEY").isEmpty());
        String url = PrefsUtils.getString(app, "SP_AVATAR_URI_KEY");
        assertTrue(url, url.startsWith(server.baseUrl()) && url.contains(uid));
    }

    @Test
    public void anExpiredLoginLogsInAgainToALiveMainScreen() throws Exception {
        // the server says the login has expired: NetClient's callbacks log out on the render thread
        onGdx(() -> {
            GameSettings.logout();
            return null;
        });
        GameStage login = AnalyticsTracker.getInstance().promptStage;
        await("the login stage", () -> {
            AnalyticsTracker.getInstance().getCurrentStage().act(0.05f);
            return AnalyticsTracker.getInstance().getCurrentStage() == login;
        });
        Thread.sleep(500); // the user types for longer than a screen switch's 400 ms guard
        MainChannel again = logIn(login, phone);
        // a live main screen, as after the first login: it checks the version and offers the update
        await("the update offered", () -> !findAll(again.getRoot(), VersionUpdateDialog.class).isEmpty());
    }

    @Test
    public void anUnpaidPurchaseHandsBackToTheGardenWhichAnswersAgain() throws Exception {
        Actor blocker = onGdx(() -> {
            main.setBusy(true); // as the buy panel does before it asks the platform
            LearningRegistry.getInstance().getService().purchase(Gdx.app, "1");
            return main.getRoot().getChildren().peek();
        });
        await("the garden answering", () -> blocker.getStage() == null);
    }
}
