/*
 * Sets up and tears down process-wide state. onCreate stores the singleton, registers a
 * connectivity receiver and a package-change receiver, sets up logging, the device id and the
 * activation job, and reads the product type into Constant.TYPE_ID. It also opens the database and
 * starts fetching and caching the start-screen ad. A map of installed apps is rebuilt on each
 * package broadcast and posted on the bus. A saved self-update download is cleared once the
 * installed version has caught up. onTerminate undoes the registrations and closes the database.
 */
package com.elrotro.appstore;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elrotro.appstore.bus.AppChangeEvent;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.db.DBManager;
import com.elrotro.appstore.network.AdDownload;
import com.elrotro.appstore.network.DownloadManager;
import com.elrotro.appstore.network.Network;
import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.GuideADResponceBean;
import com.elrotro.appstore.utils.PreferencesUtils;
import com.elrotro.appstore.utils.SystemUtils;
import com.elrotro.mgarden.job.ActivateJob;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.utils.DeviceIds;
import com.elrotro.mgarden.utils.PrefsUtils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StoreApplication extends Application {
    /**
     * Set in onCreate, so getApplication returns null before that, for example during
     * attachBaseContext.
     */
    public static StoreApplication application;

    public static StoreApplication getApplication() {
        return application;
    }

    /**
     * Becomes true in attachBaseContext, which runs before onCreate.
     */
    public static boolean isAppLauncher = false;

    /**
     * Each refresh replaces the map as a whole; it stays empty until onCreate fills it.
     */
    public Map<String, Integer> installedAppMap = new HashMap();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Registered before the ad downloads below are queued, so a switch to mobile data while
        // they run already cancels them.
        setupConnectivityListener(getApplicationContext());
        setupLogger("MT");
        // the garden's start: device id for its requests, the job queue (it watches the study-record
        // provider and queues the uploads) and the one-time device activation
        DeviceIds.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        MTJobManager jobManager = MTJobManager.getInstance(getApplicationContext());
        // Activation is queued on every start until the "activate" flag reads true; false is
        // assumed when the flag was never saved.
        if (!PrefsUtils.getBoolean(this, "activate", false))
            jobManager.addJobInBackground(new ActivateJob());
        // Must run before any request that sends Constant.TYPE_ID, such as MainActivity's update
        // check.
        getType(getApplicationContext());
        MobclickAgent.openActivityDurationTrack(false);
        // Opened here and closed in onTerminate; the background tasks call openDB again to get the
        // handle.
        DBManager.getInstance(getApplicationContext()).openDB();
        Fresco.initialize(getApplicationContext());
        getHomePageAd();
        // Runs on every start, so ad images left without a local path by an earlier run are queued
        // again, apart from the new ad request above.
        autoDownloadHomePageAD();

        installedAppMap = SystemUtils.getSystemInstalledApps(this);
        registerAppUpdate(this);
        //remove saved DownloadId if DownloadApp is Installed.
        long downloadId = PreferencesUtils.getLong(StoreApplication.getApplication(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY, -1);
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        int currentVer = SystemUtils.getAppVersionCode(getApplicationContext());
        //check download app is installed,remove old download task and version record.
        if (currentVer >= PreferencesUtils.getInt(getApplicationContext(), Constant.SP_LATEST_VERSION) && -1 != downloadId) {
            downloadManager.remove(downloadId);
            PreferencesUtils.remove(getApplicationContext(), Constant.SP_APP_UPDATE_DOWNLOAD_ID_KEY);
        }
    }

    /**
     * Signs the user out (the server answered that the token is no longer valid): forgets the saved
     * uid and token, and the garden's saved token and password.
     */
    public void logout() {
        PrefsUtils.remove(this, "SP_UID_KEY");
        PrefsUtils.remove(this, "SP_TOKEN_KEY");
        getSharedPreferences("user", MODE_PRIVATE).edit().remove("token").remove("password").apply();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the flag is already true when any component starts.
        isAppLauncher = true;
    }

    /**
     * Reads the integer meta-data APP_TYPE and stores it as a string in Constant.TYPE_ID, falling
     * back to 10001 when the key is absent. Example: APP_TYPE 10003 gives TYPE_ID "10003". If the
     * package lookup fails, the earlier value is kept.
     */
    static void getType(@NonNull Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Constant.TYPE_ID = "" + bundle.getInt("APP_TYPE", Integer.parseInt(Constant.TYPE_MA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On each install, removal, change, data clear or replacement of a package, rebuilds the
     * installed-app map and posts it on the bus in an AppChangeEvent.
     */
    BroadcastReceiver mAppUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            installedAppMap = SystemUtils.getSystemInstalledApps(StoreApplication.this);
            AppChangeEvent event = new AppChangeEvent();
            event.M = installedAppMap;
            Bus.post(event);
        }
    };

    void registerAppUpdate(Context context) {
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        mIntentFilter.addDataScheme("package");
        context.registerReceiver(mAppUpdateBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onTerminate() {
        // Reverses onCreate's setup in the opposite role. Android calls onTerminate only in
        // emulated processes, never on production devices.
        DBManager.getInstance(getApplicationContext()).closeDB();
        unregisterReceiver(mAppUpdateBroadcastReceiver);
        removeConnectivityListener(getApplicationContext());
        Fresco.shutDown();
        super.onTerminate();
    }

    static void setupLogger(String TAG) {
        // Logs nothing in release builds, where DEBUG is false; otherwise each entry shows three
        // stack frames after skipping two.
        Logger.init(TAG).logLevel(BuildConfig.DEBUG ? LogLevel.FULL : LogLevel.NONE).methodCount(3).methodOffset(2);
    }

    /**
     * Requests the start-screen ad with type 0. Only a reply with result 1 is stored, and failures
     * are ignored.
     */
    void getHomePageAd() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        Network.getInstance(getApplicationContext()).doPost(Constant.UrlConstant.URL_GET_HOME_PAGE_AD_URL, params, new TextResponceCallback(GuideADResponceBean.class) {
            @Override
            public void onResponse(BResponceBean mBResponceBean) {
                GuideADResponceBean mGuideADResponceBean = (GuideADResponceBean) mBResponceBean;
                if (mGuideADResponceBean.getResult() == 1) {
                    //request succeed.
                    asyncSaveHomePageAd(mGuideADResponceBean);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * On a pool thread, inserts the ad into the ad table unless a row with the same img_url
     * already exists, so repeated launches do not duplicate it. It then queues the image download.
     * A reply without an info object is dropped before any work.
     */
    void asyncSaveHomePageAd(@NonNull final GuideADResponceBean bean) {
        if (bean.getInfo() == null) {
            return;
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DBManager.getInstance(getApplicationContext()).openDB();
                if (db != null) {
                    Cursor mCursor = db.query("ad", null, "img_url = ?", new String[]{bean.getInfo().getImg_url()}, null, null, null);

                    if (!mCursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("img_url", bean.getInfo().getImg_url());
                        values.put("id", bean.getInfo().getId());
                        values.put("ad_url", bean.getInfo().getAd_url());
                        values.put("end_time", bean.getInfo().getEnd_time());
                        values.put("start_time", bean.getInfo().getStart_time());

                        // insert returns the new row id, or -1 on error, so only a positive value
                        // counts as success.
                        long value = db.insert("ad", null, values);
                        if (0 < value) {
                            Logger.i("插入新广告成功：%s", bean);
                        }
                    }
                    mCursor.close();
                    // Runs after the insert so the new row, which has no img_path yet, is picked
                    // up.
                    autoDownloadHomePageAD();
                }
            }
        });
    }

    /**
     * Queues a download for every ad row that has an image URL but no local path, using the URL as
     * both address and tag. Rows with a non-null img_path are skipped.
     */
    void autoDownloadHomePageAD() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DBManager.getInstance(getApplicationContext()).openDB();
                if (db != null) {
                    Cursor mCursor = db.query("ad", null, "img_url NOT NULL AND img_path IS NULL", null, null, null, null);
                    while (mCursor.moveToNext()) {
                        AdDownload tar = new AdDownload();
                        String url = mCursor.getString(mCursor.getColumnIndex("img_url"));
                        tar.setUrl(url);
                        tar.setTag(url);
                        DownloadManager.getInstance(getApplicationContext()).put(tar);
                        Logger.i("下载广告：%s", url);
                    }
                    mCursor.close();
                }
            }
        });
    }

    /**
     * When the active, available network is any mobile type, cancels every download in the app's
     * own DownloadManager, not the system one, which includes the ad images. Wi-Fi and other
     * network types leave them running.
     */
    BroadcastReceiver mConnectivityListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mActiveNetworkInfo != null && mActiveNetworkInfo.isAvailable()) {
                    int avType = mActiveNetworkInfo.getType();
                    switch (avType) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                            //cancel all download task
                            DownloadManager.getInstance(context).cancelAll();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    void setupConnectivityListener(@NonNull Context context) {
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mConnectivityListener, mFilter);
    }

    void removeConnectivityListener(@NonNull Context context) {
        // Must pair with setupConnectivityListener, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        context.unregisterReceiver(mConnectivityListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
