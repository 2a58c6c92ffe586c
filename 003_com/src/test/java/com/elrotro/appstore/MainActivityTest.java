package com.elrotro.appstore;

import static com.elrotro.appstore.TestStoreApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.appstore.network.LibraryViewHolder;
import com.elrotro.appstore.ui.DetailsActivity;
import com.elrotro.appstore.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.netutils.ServerSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final StoreApplication app = StoreApplication.getApplication();
    final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<MainActivity> c : opened) {
            c.destroy();
        }
    }

    /** The store as the splash opens it; its own update check has answered (it shows a dialog). */
    MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        await(() -> PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION) > 0);
        return c.get();
    }

    static Fragment page(MainActivity activity, int position) {
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerContent + ":" + position);
    }

    static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void newerVersionIsStoredAndOfferedAndItsUpgradeIsDownloaded() {
        start();

        String url = TestStoreApplication.server().baseUrl() + "download/apk/com.elrotro.appstore.rz.apk";
        assertEquals(69, PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION));
        assertEquals(url, PreferencesUtils.getString(app, Constant.SP_LATEST_VERSION_URL, ""));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 立即升级: the system's download manager fetches the APK into the public Download folder
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(PreferencesUtils.getLong(app, Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY, -1));
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(Environment.DIRECTORY_DOWNLOADS, new File(shadowOf(request).getDestination().getPath()).getParentFile().getName());
    }

    @Test
    public void booksAreListedPageByPageAndOpenTheirDetails() {
        // the catalogue holds 11 books of this app's type: a page of 10 fills four rows of three
        MainActivity activity = start();
        ListView list = page(activity, 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(list).getCount() == 4);

        // pull up at the end of the list: the next page is appended
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ViewGroup refresh = page(activity, 0).getView().findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
        await(() -> ((List<?>) rows(list).getItem(3)).size() == 2);

        View row = rows(list).getView(3, null, list);
        ((ViewGroup) row.findViewById(R.id.books)).getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1013", details.getStringExtra(DetailsActivity.EXTRA_BOOK_ID));
    }

    @Test
    public void firstPageIsShownFromCacheWhenTheServerIsAway() throws Exception {
        ListView list = page(start(), 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(list).getCount() == 4);
        File cache = new File(app.getCacheDir(), com.elrotro.appstore.utils.MD5Utils.MD5(Constant.UrlConstant.URL_MAIN_BOOK_LIST));
        await(cache::exists);
        // the cached page is more than one read buffer, which ends inside a character of UTF-8 (in book 1011)
        assertEquals(0x80, java.nio.file.Files.readAllBytes(cache.toPath())[1024] & 0xC0);

        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1/");
        ListView again = page(start(), 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(again).getCount() == 4);
        View row = rows(again).getView(2, null, again);
        assertEquals("识字绘本第九册", ((TextView) ((ViewGroup) row.findViewById(R.id.books)).getChildAt(2).findViewById(R.id.book_name)).getText().toString());
    }

    @Test
    public void libraryLongPressEditsSelectsAndDeletesInstalledApps() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.elrotro.l00rz001";
        installed.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.elrotro.l00rz001")));
        MainActivity activity = start();
        activity.findViewById(R.id.tab_library).performClick();
        RecyclerView grid = page(activity, 1).getView().findViewById(R.id.can_content_view);
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        LibraryViewHolder first = (LibraryViewHolder) grid.findViewHolderForAdapterPosition(0);
        assertEquals("打开", first.button.getText().toString());
        first.cover.performLongClick();
        assertTrue(activity.mPopupWindowMenu.isShowing());
        await(() -> ((LibraryViewHolder) grid.findViewHolderForAdapterPosition(0)).mCheckBox.getVisibility() == View.VISIBLE);
        LibraryViewHolder editing = (LibraryViewHolder) grid.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, ((LibraryViewHolder) grid.findViewHolderForAdapterPosition(1)).mCheckBox.getVisibility());

        editing.cover.performClick();
        assertTrue(editing.mCheckBox.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.elrotro.l00rz001", delete.getDataString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
