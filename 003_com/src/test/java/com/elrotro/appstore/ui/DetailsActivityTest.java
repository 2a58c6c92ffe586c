package com.elrotro.appstore.ui;

import static com.elrotro.appstore.network.LocalStoreServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.network.LocalStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    final StoreApplication app = StoreApplication.getApplication();
    final List<ActivityController<DetailsActivity>> opened = new ArrayList<>();

    @Before
    public void bookInfo() {
        // book id -> its app: installed current (b1), installed older (b2), paid (b3), free (b4)
        LocalStoreServer.json("/myt_file/gameAction_getBookInfo.do", form -> {
            String id = form.get("book_id");
            String pkg = "b1".equals(id) ? "com.example.current" : "b2".equals(id) ? "com.example.old" : "com.example." + id;
            int free = "b3".equals(id) ? 0 : 1;
            return "{\"result\":1,\"info\":{\"book_cover\":\"\",\"book_name\":\"Book " + id + "\",\"grade\":4,"
                    + "\"content\":\"about " + id + "\",\"free\":" + free + ",\"version\":3,\"pkg_name\":\"" + pkg + "\",\"price\":2.5}}";
        });
        install("com.example.current", 3);
        install("com.example.old", 2);
    }

    @After
    public void close() {
        for (ActivityController<DetailsActivity> c : opened) {
            c.destroy();
        }
    }

    void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    Button open(String bookId) {
        Intent intent = new Intent(app, DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_BOOK_ID, bookId).putExtra(DetailsActivity.EXTRA_APK_NAME, "Name " + bookId);
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        opened.add(c);
        Button button = c.get().findViewById(R.id.bottom_layout).findViewById(R.id.button);
        await(() -> button.getText().length() > 0);
        return button;
    }

    @Test
    public void buttonFollowsInstalledVersionAndPrice() {
        assertEquals("打开", open("b1").getText().toString());
        assertEquals("更新", open("b2").getText().toString());
        assertEquals("￥2.5", open("b3").getText().toString());
        assertEquals("下载", open("b4").getText().toString());
    }

    @Test
    public void installingTheAppTurnsDownloadIntoOpen() {
        Button button = open("b5");
        assertEquals("下载", button.getText().toString());

        install("com.example.b5", 3);
        await(() -> "打开".contentEquals(button.getText()));
    }

    @Test
    public void freeBookDownloadsItsApkAndOffersToInstallIt() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        byte[] apk = new byte[50_000];
        LocalStoreServer.file("/apk/b4.apk", apk);
        LocalStoreServer.json("/myt_file/gameAction_getDownLoadUrl.do",
                form -> "b4".equals(form.get("book_id")) ? "{\"result\":1,\"info\":{\"apk_url\":\"" + LocalStoreServer.url("/apk/b4.apk") + "\"}}" : null);

        Button button = open("b4");
        button.performClick();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() > 0 || shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(nm).size() > 0
                ? shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()
                : shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + app.getPackageName() + "/b4.apk");
        assertEquals(apk.length, saved.length());
        // the progress bar went up to the APK's size
        await(() -> ((ProgressBar) ((View) button.getParent()).findViewById(R.id.progress_bar)).getProgress() == apk.length);
    }
}
