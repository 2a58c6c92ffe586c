package com.elrotro.mgarden.utils.platform;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.elrotro.mgarden.ui.ShareActivity;
import com.elrotro.mgarden.utils.VideoActor;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The platform service of the garden on Android, created by the garden's launcher Activity. It
 * answers folders, device, network and app facts from the system, opens lessons in GameActivity
 * and keeps study progress in the app's provider. Purchases stay unpaid and third-party login
 * refuses: this build has no billing or sign-in service.
 */
public class AndroidLearningService implements LearningService {
    static final Uri PROVIDER = Uri.parse("content://com.elrotro.appstore.rz.provider");

    private final Context context;
    private boolean debugMode;
    private boolean videoPlaying;
    private String sessionName;

    public AndroidLearningService(Context context) {
        this.context = context;
    }

    // ------------ device and app

    @Override
    public boolean checkPermission(Application application) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera (request 273): the garden's activity hands the answer to its AvatarPicker. */
    @Override
    public boolean requestPermission(Application application) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 273);
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The UMENG_CHANNEL meta-data of the manifest. */
    @Override
    public String getChannelName() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void setChannel(Application application, String channel) {
        application.getPreferences("settings").putString("channel", channel).flush();
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getVersionName() {
        return packageInfo().versionName;
    }

    @Override
    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getPlatformName() {
        return "android";
    }

    @Override
    public String getAppKey() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void installApk(File apk) {
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ------------ storage and network

    @Override
    public String getRootPath() {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + File.separator;
    }

    @Override
    public String getDownloadDir() {
        return getRootPath() + "download" + File.separator;
    }

    @Override
    public int getFreeSpace() {
        File root = new File(getRootPath());
        root.mkdirs();
        StatFs stat = new StatFs(root.getAbsolutePath());
        return (int) (stat.getAvailableBytes() / (1024 * 1024));
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @Override
    public boolean checkNetwork(Application application) {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        NetClient.setBaseUrl(serverUrl);
    }

    @Override
    public void uploadFile(File file) {
        Log.i("garden", "upload not available: " + file);
    }

    // ------------ user

    @Override
    public boolean isLoggedIn() {
        return UserInfo.get() != null && UserInfo.get().getToken() != null;
    }

    @Override
    public String getUserId() {
        return UserInfo.get() == null ? null : UserInfo.get().getUid();
    }

    @Override
    public String getLoginToken() {
        return UserInfo.get() == null ? null : UserInfo.get().getToken();
    }

    /** Also keeps uid and token in the "settings" SharedPreferences, where the sync jobs read them. */
    @Override
    public void setUserInfo(UserInfo userInfo) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("SP_UID_KEY", userInfo.getUid())
                .putString("SP_TOKEN_KEY", userInfo.getToken())
                .apply();
    }

    // ------------ study progress (the provider's update_ch and update_class tables)

    /** Stores the progress rows the server sent at login: chapters and classes. */
    @Override
    public void mergeRankLists(List<Map<String, String>> chapters, List<Map<String, String>> classes) {
        insertRows("update_ch/init", chapters);
        insertRows("update_class/init", classes);
    }

    private void insertRows(String path, List<Map<String, String>> rows) {
        if (rows == null) {
            return;
        }
        for (Map<String, String> row : rows) {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, String> e : row.entrySet()) {
                values.put(e.getKey(), e.getValue());
            }
            context.getContentResolver().insert(Uri.withAppendedPath(PROVIDER, path), values);
        }
    }

    /** The user's class and chapter progress rows, under "cls" and "ch". */
    @Override
    public Map<String, List<Map<String, String>>> fetchRankList(String uid) {
        Map<String, List<Map<String, String>>> result = new HashMap<>();
        result.put("cls", queryRows("update_class", uid));
        result.put("ch", queryRows("update_ch", uid));
        return result;
    }

    private List<Map<String, String>> queryRows(String table, String uid) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PROVIDER, table),
                null, "uid=?", new String[]{uid}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    // ------------ lessons, videos, purchases

    @Override
    public void recordOpen(String classId) {
        recordOpen(classId, -1);
    }

    /** Opens the downloaded lesson in GameActivity, which loads it from classPath (pyLevel -1: at its menu). */
    @Override
    public void recordOpen(String classId, int pyLevel) {
        Intent intent = new Intent().setClassName(context, "com.elrotro.mgarden.utils.GameActivity");
        intent.putExtra("classId", classId);
        intent.putExtra("uid", getUserId());
        intent.putExtra("classPath", getRootPath() + "classes" + File.separator);
        intent.putExtra("pyLevel", pyLevel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens StoryActivity with the user's uid, token and the app's channel. */
    @Override
    public void openStories() {
        Intent intent = new Intent().setClassName(context, "com.elrotro.media.ui.StoryActivity");
        intent.putExtra("uid", getUserId());
        intent.putExtra("token", getLoginToken());
        intent.putExtra("channel", getChannelName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public LifecycleActor getSuperManager() {
        return new VideoActor();
    }

    @Override
    public void setVideoPlaying(boolean playing) {
        videoPlaying = playing;
    }

    /**
     * No billing service in this build: the product stays unpaid, and the garden is paused and
     * resumed as around a purchase screen closed unpaid (its resume lifts the purchase's block).
     */
    @Override
    public void purchase(Application application, String productId) {
        Log.i("garden", "purchase not available, " + productId + " stays unpaid");
        application.postRunnable(() -> {
            application.getApplicationListener().pause();
            application.getApplicationListener().resume();
        });
    }

    @Override
    public boolean hasUpdate(Application application) {
        return false;
    }

    // ------------ sharing and third-party login (no such service in this build)

    @Override
    public String getShareUrl() {
        return null;
    }

    @Override
    public void showShareResult(Application application, ShareResult result) {
        Log.i("garden", "share: " + result.getDescription());
    }

    @Override
    public boolean isShareSupported(Application application) {
        return false;
    }

    @Override
    public void shareText(Application application, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void shareWithParams(Application application, String text, Map<String, String> params) {
        shareText(application, text);
    }

    @Override
    public void initShare(Application application) {
    }

    @Override
    public boolean isShareReady(Application application) {
        return false;
    }

    /** Third-party login: refused, the callback is never called. */
    @Override
    public boolean shareWithCallback(Application application, MapCallback callback) {
        return false;
    }

    // ------------ sessions, events, learning time

    @Override
    public void initAnalytics(Application application) {
    }

    @Override
    public void setSoundEnabled(Application application, boolean enabled) {
        application.getPreferences("settings").putBoolean("sound", enabled).flush();
    }

    @Override
    public void startSession(Application application, String sessionName) {
        this.sessionName = sessionName;
    }

    @Override
    public void resumeSession(Application application) {
    }

    @Override
    public boolean isSessionActive(Application application) {
        return sessionName != null;
    }

    @Override
    public boolean isPaused() {
        return videoPlaying;
    }

    @Override
    public void logEvent(String eventName) {
        Log.i("garden", "event " + eventName);
    }

    @Override
    public void logEvent(Application application, String eventName, Map<String, String> params) {
        Log.i("garden", "event " + eventName + " " + params);
    }

    @Override
    public void setCounter(String key, int value) {
        Log.i("garden", "counter " + key + "=" + value);
    }

    @Override
    public void recordDuration(String category, String action, long startTime, long endTime) {
        Log.i("garden", "duration " + category + "/" + action + " " + (endTime - startTime) + " ms");
    }

    @Override
    public int getLearnTime() {
        return Gdx.app.getPreferences("settings").getInteger("learnTime", 0);
    }

    @Override
    public int getLearnMinutes() {
        return getLearnTime();
    }

    @Override
    public boolean isCloseLearning() {
        return Gdx.app.getPreferences("settings").getBoolean("isCloseLearningControl", true);
    }

    // ------------ links and dialogs

    @Override
    public void openInBrowser(Application application, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The in-app page (ShareActivity), whose share links work. */
    @Override
    public void openUrl(String url) {
        context.startActivity(new Intent(context, ShareActivity.class).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void promptInput(String title, String defaultText, Input.TextInputListener listener) {
        Gdx.input.getTextInput(listener, title, defaultText, "");
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isAvailable(Application application) {
        return true;
    }
}
