package com.elrotro.appstore;

import static com.elrotro.appstore.network.LocalStoreServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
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
import com.elrotro.appstore.network.LocalStoreServer;
import com.elrotro.appstore.ui.DetailsActivity;
import com.elrotro.appstore.utils.PreferencesUtils;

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

    MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    static Fragment page(MainActivity activity, int position) {
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerContent + ":" + position);
    }

    static String books(String... ids) {
        StringBuilder json = new StringBuilder("{\"result\":1,\"currentPage\":1,\"book_list\":[");
        for (int i = 0; i < ids.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"book_id\":\"").append(ids[i]).append("\",\"apk_name\":\"").append(name(ids[i])).append("\",\"book_cover\":\"\"}");
        }
        return json.append("]}").toString();
    }

    /** long Chinese names: the cached page is more than one read buffer of UTF-8 */
    static String name(String id) {
        return new String(new char[300]).replace('\0', '书') + id;
    }

    static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void newerVersionIsStoredAndOffered() {
        LocalStoreServer.json("/myt_file/gameAction_checkVersion.do",
                form -> "{\"result\":1,\"info\":{\"version\":4,\"url\":\"http://127.0.0.1/rz-4.apk\"}}");

        start();

        await(() -> PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION) == 4);
        assertEquals("http://127.0.0.1/rz-4.apk", PreferencesUtils.getString(app, Constant.SP_LATEST_VERSION_URL, ""));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void booksAreListedPageByPageAndOpenTheirDetails() {
        LocalStoreServer.json("/myt_file/gameAction_bookList.do",
                form -> "1".equals(form.get("currentPage")) ? books("b1", "b2", "b3") : "2".equals(form.get("currentPage")) ? books("b4") : null);
        MainActivity activity = start();
        ListView list = page(activity, 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(list).getCount() == 1);

        // pull up at the end of the list: the next page is appended
        ViewGroup refresh = page(activity, 0).getView().findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
        await(() -> rows(list).getCount() == 2);

        View row = rows(list).getView(1, null, list);
        ((ViewGroup) row.findViewById(R.id.books)).getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b4", details.getStringExtra(DetailsActivity.EXTRA_BOOK_ID));
    }

    @Test
    public void firstPageIsShownFromCacheWhenTheServerIsAway() {
        LocalStoreServer.json("/myt_file/gameAction_bookList.do", form -> books("b1", "b2", "b3", "b4"));
        ListView list = page(start(), 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(list).getCount() == 2);
        File cache = new File(app.getCacheDir(), com.elrotro.appstore.utils.MD5Utils.MD5(Constant.UrlConstant.URL_MAIN_BOOK_LIST));
        await(cache::exists);

        LocalStoreServer.json("/myt_file/gameAction_bookList.do", form -> null);
        ListView again = page(start(), 0).getView().findViewById(R.id.can_content_view);
        await(() -> rows(again).getCount() == 2);
        View row = rows(again).getView(1, null, again);
        assertEquals(name("b4"), ((TextView) ((ViewGroup) row.findViewById(R.id.books)).getChildAt(0).findViewById(R.id.book_name)).getText().toString());
    }

    @Test
    public void libraryLongPressEditsSelectsAndDeletesInstalledApps() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
        LocalStoreServer.json("/myt_file/gameAction_apkList.do", form -> "{\"result\":1,\"book_list\":["
                + "{\"book_id\":\"a1\",\"apk_name\":\"A1\",\"book_name\":\"a1\",\"pkg_name\":\"com.example.installed\",\"version\":2,\"free\":1},"
                + "{\"book_id\":\"a2\",\"apk_name\":\"A2\",\"book_name\":\"a2\",\"pkg_name\":\"com.example.other\",\"version\":1,\"free\":1}]}");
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
        assertEquals("package:com.example.installed", delete.getDataString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
