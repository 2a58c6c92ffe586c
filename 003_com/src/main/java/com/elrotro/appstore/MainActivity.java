/*
 * Hosts a three-page pager with a bottom tab bar and runs the in-app update check. Tab clicks move
 * the pager, and page changes call back into selectedTab, so the bar and the pager stay in step
 * through onPageSelected. At creation it posts the product type to the version endpoint. When the
 * server reports a higher version code, it saves that version and URL in preferences. It then
 * either offers to install an already-downloaded APK signed like this app, or offers to enqueue a
 * new download through the system DownloadManager and remembers its id and URL for a later launch.
 */
package com.elrotro.appstore;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.VersionInfoResponceBean;
import com.elrotro.appstore.ui.BaseActivity;
import com.elrotro.appstore.ui.FragmentPagerAdapter;
import com.elrotro.appstore.ui.MainPageFragment;
import com.elrotro.appstore.ui.ThreePageFragment;
import com.elrotro.appstore.ui.TwoPageFragment;
import com.elrotro.appstore.ui.menu.PopupWindowMenu;
import com.elrotro.appstore.utils.PreferencesUtils;
import com.elrotro.appstore.utils.SystemUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, View.OnLongClickListener {
    ViewPager mViewPager;
    /**
     * Public so other classes can reach the bar. Its children must be in the same order as the
     * pager pages, because onPageSelected maps a page index to a child index.
     */
    public LinearLayout bottomBarContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.pagerContent);
        bottomBarContent = (LinearLayout) findViewById(R.id.bottomBarContent);
        findViewById(R.id.tab_course).setOnClickListener(this);
        findViewById(R.id.tab_library).setOnClickListener(this);
        findViewById(R.id.tab_more).setOnClickListener(this);

        findViewById(R.id.tab_course).setOnLongClickListener(this);
        findViewById(R.id.tab_library).setOnLongClickListener(this);
        findViewById(R.id.tab_more).setOnLongClickListener(this);

        // Each call builds a new fragment: positions 0, 1 and 2 give the main, second and third
        // page, and any other index falls back to a main page, though getCount keeps positions
        // within 0..2.
        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MainPageFragment() : 1 == position ? new TwoPageFragment()
                        : 2 == position ? new ThreePageFragment() : new MainPageFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Marks the first tab by hand, because the page-change listener is added only on the next
        // line and so hears no selection for the initial page 0.
        selectedTab(R.id.tab_course);
        mViewPager.addOnPageChangeListener(this);
        checkAppUpdate();

        //change tab icon
        ImageView tabIcon =  (ImageView) ((ViewGroup) findViewById(R.id.tab_course)).getChildAt(0);
        // The default icon serves TYPE_MA, TYPE_LO and any unknown type; only TYPE_EN and TYPE_RZ
        // get their own icon. Example: with TYPE_ID "10002" the literacy icon is used.
        int icResId = R.drawable.tab_course;
        if(!TextUtils.equals(Constant.TYPE_ID, Constant.TYPE_MA)) {
            if(TextUtils.equals(Constant.TYPE_ID, Constant.TYPE_EN))
                icResId = R.drawable.tab_course_en;
            else if(TextUtils.equals(Constant.TYPE_ID, Constant.TYPE_RZ))
                icResId = R.drawable.tab_course_literacy;
        }

        tabIcon.setImageResource(icResId);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view to a page: tab_course to 0, tab_library to 1, and any other view,
        // here tab_more, to 2. A page change then reaches onPageSelected, which updates the
        // highlight.
        mViewPager.setCurrentItem(v.getId() == R.id.tab_course ? 0 : v
                .getId() == R.id.tab_library ? 1 : 2);
    }

    /**
     * Highlights the tab with the given id and sets its label to 12 sp while the others drop to 10
     * sp. Each child of the bar must be a ViewGroup whose second child is a TextView, or the casts
     * fail.
     */
    void selectedTab(int id) {
        int childCount = bottomBarContent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = bottomBarContent.getChildAt(index);
            if (child.getId() == id) {
                child.setSelected(true);
                ((TextView) (((ViewGroup) child).getChildAt(1))).setTextSize(12.0f);
            } else {
                child.setSelected(false);
                ((TextView) (((ViewGroup) child).getChildAt(1))).setTextSize(10.0f);
            }
        }

        // Any tab other than tab_library closes the popup menu if it is showing; selecting
        // tab_library leaves it as it is.
        if (id != R.id.tab_library) {
            if (mPopupWindowMenu != null && mPopupWindowMenu.isShowing()) {
                mPopupWindowMenu.dismiss();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page index doubles as the child index in the bar, so page 1 selects the bar's second
        // child.
        selectedTab(bottomBarContent.getChildAt(position).getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the default transition with a fade each time the activity comes to the front.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Stays null until showDeleteMenu first creates it; selectedTab dismisses it.
     */
    PopupWindowMenu mPopupWindowMenu;

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed, so nothing happens here and the event is
        // not marked handled.
        return false;
    }

    /**
     * Asks the server for the latest version of this product type and reconciles the answer with
     * the update download saved in preferences. There are three cases. With no newer version, any
     * saved download is dropped. With a newer version from the same URL as the saved download,
     * that download is checked and offered for install. With a newer version from a different URL,
     * the old download is removed and a new one is offered. Request failures are ignored.
     */
    void checkAppUpdate() {
        Map<String, String> params = new HashMap();
        params.put("type_id", Constant.TYPE_ID);
        doPost(Constant.UrlConstant.URL_CHECK_VERSION_UPDATE, params, new TextResponceCallback(VersionInfoResponceBean.class) {
            @Override
            public void onResponse(BResponceBean bResponceBean) {
                final VersionInfoResponceBean mVersionInfoResponceBean = (VersionInfoResponceBean) bResponceBean;
                // Only a successful reply is processed; any other result code leaves preferences
                // and downloads untouched.
                if (bResponceBean.getResult() == Constant.RESPONCE_SUCCEED_CODE) {
                    int cVersion = SystemUtils.getAppVersionCode(MainActivity.this.getApplicationContext());
                    // Example: installed version code 3 against server version 4 counts as an
                    // update, while 4 against 4 goes to the cleanup branch.
                    if (cVersion < mVersionInfoResponceBean.getInfo().getVersion()) {
                        //set download information to sharedPreference
                        PreferencesUtils.putInt(StoreApplication.getApplication(), Constant.SP_LATEST_VERSION, mVersionInfoResponceBean.getInfo().getVersion());
                        PreferencesUtils.putString(StoreApplication.getApplication(), Constant.SP_LATEST_VERSION_URL, mVersionInfoResponceBean.getInfo().getUrl());

                        String downUrl = PreferencesUtils.getString(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_URL_KEY, "");
                        // A matching saved URL means the download stored earlier targets this same
                        // version, so its id is reused instead of downloading again.
                        if (TextUtils.equals(downUrl, mVersionInfoResponceBean.getInfo().getUrl())) {
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            long downloadId = PreferencesUtils.getLong(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY, -1);
                            if (-1 != downloadId) {
                                // The system returns null here unless the download completed
                                // successfully.
                                Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadId);
                                Cursor cursor = downloadManager.query(query);

                                // An empty cursor means the system no longer knows this id, so a
                                // new download is offered.
                                if (cursor.moveToNext()) {
                                    //check download file available
                                    //show a dialog contain apk path and install action;
                                    if (downloadFileUri != null) {
                                        int pathIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                                        String apkPath = pathIndex >= 0 ? cursor.getString(pathIndex) : null;
                                        // Install is offered only when the file parses as this
                                        // app's package with matching signatures. Otherwise the
                                        // download and its saved id and URL are discarded and a
                                        // new download is offered.
                                        if (apkPath != null && isSignedAsThisApp(apkPath)) {
                                            showUpdateDialog(mVersionInfoResponceBean, downloadFileUri);
                                        } else {
                                            downloadManager.remove(downloadId);
                                            PreferencesUtils.remove(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY);
                                            PreferencesUtils.remove(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_URL_KEY);
                                            showUpdateDialog(mVersionInfoResponceBean);
                                        }
                                    }
                                } else {
                                    //no file exists.
                                    //show dialog.
                                    showUpdateDialog(mVersionInfoResponceBean);
                                }
                                // Closed inside this branch because a query exists only when an id
                                // was saved.
                                cursor.close();
                            }
                        } else {
                            //cancel earlier downloadId, and set new Download
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            long downloadId = PreferencesUtils.getLong(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY, -1);
                            if (-1 != downloadId) {
                                // The old id stays in preferences until the user accepts the new
                                // download, which overwrites it.
                                downloadManager.remove(downloadId);
                            }
                            showUpdateDialog(mVersionInfoResponceBean);
                        }
                    } else {
                        //remove old download task.
                        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // Reached when the installed version is at least the server's, so any
                        // leftover update download is no longer needed.
                        long downloadId = PreferencesUtils.getLong(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY, -1);
                        if (-1 != downloadId) {
                            downloadManager.remove(downloadId);
                            PreferencesUtils.remove(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY);
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                //do nothing
            }
        });
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name and has a signature array equal, element by element and in order, to the
     * installed app's. GET_SIGNATURES is requested on both sides so both arrays are filled.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !TextUtils.equals(archive.packageName, getPackageName())) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; a lookup failure is treated as a
            // mismatch.
            return false;
        }
    }

    /**
     * Offers to install a finished download: the positive button opens the file URI with the
     * package-archive MIME type so the system installer handles it. FLAG_ACTIVITY_NEW_TASK is
     * needed because the intent is started from the application context, not from this activity.
     */
    void showUpdateDialog(@NonNull final VersionInfoResponceBean bean, @NonNull final Uri uri) {
        new AlertDialog.Builder(this).setTitle("o((≧▽≦o)新版本发布").setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                StoreApplication.getApplication().startActivity(installIntent);
            }
        }).show();
    }

    /**
     * Offers to download the update. The positive button enqueues the server URL into the public
     * Downloads folder, named after the URL's last path segment; for example, a URL ending in
     * /store.apk is saved as Downloads/store.apk. It then saves the download id and URL so
     * checkAppUpdate can find the file on a later launch.
     */
    void showUpdateDialog(@NonNull final VersionInfoResponceBean bean) {
        new AlertDialog.Builder(this).setMessage("o((≧▽≦o)新版本发布").setPositiveButton("立即升级",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    DownloadManager downloadManager = (DownloadManager)MainActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                    ApplicationInfo mApplicationInfo = StoreApplication.getApplication().getApplicationInfo();
                    Uri uri = Uri.parse(bean.getInfo().getUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDescription(StoreApplication.getApplication().getString(mApplicationInfo.labelRes) + "，新版本下载");

                    //download only to External_public_dir;
                    request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS,uri.getLastPathSegment());

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setMimeType("application/vnd.android.package-archive");
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    // Downloads only over Wi-Fi; on mobile data the request waits in the system
                    // queue.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    long downloadId = downloadManager.enqueue(request);
                    PreferencesUtils.putLong(StoreApplication.getApplication(),Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY,downloadId);
                    PreferencesUtils.putString(StoreApplication.getApplication(),Constant.SP_APP_UPDATE_DOWNLOAD_URL_KEY,bean.getInfo().getUrl());
                } catch (Exception e) {
                    Logger.e("下载APK错误：%s",e.getMessage());
                }
            }
        }).show();
    }

    /**
     * Creates the popup on first use and shows it over the window's decor view unless it is
     * already showing, so repeated calls do not stack menus.
     */
    public void showDeleteMenu() {
        if (mPopupWindowMenu == null) {
            mPopupWindowMenu = new PopupWindowMenu(getApplicationContext());
        }
        if (!mPopupWindowMenu.isShowing()) {
            mPopupWindowMenu.show(getWindow().getDecorView());
        }
    }
}
