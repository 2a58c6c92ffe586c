package com.elrotro.appstore.ui;

import static com.elrotro.appstore.TestStoreApplication.await;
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
import com.elrotro.appstore.TestStoreApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    final StoreApplication app = StoreApplication.getApplication();
    final List<ActivityController<DetailsActivity>> opened = new ArrayList<>();

    @Before
    public void installed() {
        // of the catalogue's books: 1001 (version 1) is installed, 1003 (version 2) in version 1
        install("com.elrotro.book.ma001", 1);
        install("com.elrotro.book.rz001", 1);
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
        assertEquals("打开", open("1001").getText().toString());
        assertEquals("更新", open("1003").getText().toString());
        assertEquals("￥6.0", open("1002").getText().toString());
        assertEquals("下载", open("1004").getText().toString());
    }

    @Test
    public void installingTheAppTurnsDownloadIntoOpen() {
        Button button = open("1004");
        assertEquals("下载", button.getText().toString());

        install("com.elrotro.book.rz002", 1);
        await(() -> "打开".contentEquals(button.getText()));
    }

    @Test
    public void aBookTheServerDoesNotKnowShowsTheEmptyPageAndAnInstallLeavesItSo() {
        Intent intent = new Intent(app, DetailsActivity.class).putExtra(DetailsActivity.EXTRA_BOOK_ID, "9999");
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        opened.add(c);
        View empty = c.get().findViewById(R.id.empty_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);

        install("com.elrotro.book.rz002", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    final File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + app.getPackageName() + "/com.elrotro.book.rz002.apk");

    /** Taps the free book's download and waits for its install offer. */
    void downloadAndAwaitTheInstallOffer(Button button) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        button.performClick();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() > 0 || shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(nm).size() > 0
                ? shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()
                : shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    byte[] servedApk() throws Exception {
        try (InputStream served = new URL(TestStoreApplication.server().baseUrl() + "download/apk/com.elrotro.book.rz002.apk").openStream()) {
            return served.readAllBytes();
        }
    }

    @Test
    public void freeBookDownloadsItsApkAndOffersToInstallIt() throws Exception {
        Button button = open("1004");
        downloadAndAwaitTheInstallOffer(button);
        int apk = servedApk().length;
        assertEquals(apk, saved.length());
        // the progress bar went up to the APK's size (more than the bar's default maximum of 100)
        await(() -> ((ProgressBar) ((View) button.getParent()).findViewById(R.id.progress_bar)).getProgress() == apk);
    }

    @Test
    public void anApkDownloadedWholeBeforeIsOfferedAgain() throws Exception {
        byte[] apk = servedApk();
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), apk);
        downloadAndAwaitTheInstallOffer(open("1004"));
        assertEquals(apk.length, saved.length());
    }
}
