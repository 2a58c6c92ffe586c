package com.elrotro.appstore.ui;

import static com.elrotro.appstore.TestStoreApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.elrotro.appstore.Constant;
import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ThreePageFragmentTest {

    @Test
    public void moreTabListsAppsAndItsCheckFindsTheNewerVersion() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's own check at its start has answered: as if it had not, before the tab opens
        StoreApplication app = StoreApplication.getApplication();
        await(() -> PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION) > 0);
        PreferencesUtils.remove(app, Constant.SP_LATEST_VERSION);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_more).performClick();
        final ThreePageFragment more = (ThreePageFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerContent + ":2");
        // the tab shows no price: it lists the free app of this type; each app downloads and is
        // offered to install
        await(() -> more.mStoreAdapter.getCount() == 1);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (int i = 0; i < more.mStoreAdapter.getCount(); i++) {
            Button download = more.mStoreAdapter.getView(i, null, more.content).findViewById(R.id.button);
            assertEquals("下载", download.getText().toString());
            download.performClick();
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        }
        assertEquals(View.GONE, more.upgrade.getVisibility());
        // the version footer sits below the list
        assertEquals(1, more.content.getFooterViewsCount());

        more.check.performClick();
        await(() -> more.upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.check.getVisibility());
        assertEquals(69, PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 立即升级 hands the APK to the system's download manager; once it has it, the upgrade
        // button offers to install it. (A device's download ids start at 1, Robolectric's at 0,
        // which this tab takes for "none": one other download comes first.)
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://other.example/app.apk")));
        upgrade();
        long id = PreferencesUtils.getLong(app, "download_id", -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(PreferencesUtils.getString(app, Constant.SP_LATEST_VERSION_URL, ""), shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        more.upgrade.performClick();
        upgrade();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
        controller.destroy();
    }

    static void upgrade() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
