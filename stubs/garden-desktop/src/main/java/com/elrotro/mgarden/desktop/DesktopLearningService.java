package com.elrotro.mgarden.desktop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Stand-in for the garden's Android platform service on the desktop: files under
 * ~/.garden/ (or -Dgarden.root), study progress kept in memory, no lesson player, the engine's
 * desktop video player, no billing (purchases stay unpaid) and no third-party login (refused).
 * A hand-off to another program (link, lesson, purchase) ends with the pause and resume that
 * Android gives the garden around the other activity.
 */
public class DesktopLearningService implements LearningService {
    private final String root;
    private final Map<String, List<Map<String, String>>> progress = new HashMap<>();
    private String sessionName;
    private boolean videoPlaying;

    public DesktopLearningService() {
        String dir = System.getProperty("garden.root", System.getProperty("user.home") + File.separator + ".garden");
        root = dir.endsWith(File.separator) ? dir : dir + File.separator;
        progress.put("cls", new ArrayList<Map<String, String>>());
        progress.put("ch", new ArrayList<Map<String, String>>());
    }

    private static void log(String message) {
        Gdx.app.log("platform", message);
    }

    @Override public boolean checkPermission(Application application) { return true; }
    @Override public boolean requestPermission(Application application) { return true; }
    @Override public String getDeviceId() { return System.getProperty("user.name") + "@desktop"; }
    @Override public String getChannelName() { return "desktop"; }
    @Override public String getVersionName() { return "desktop"; }
    @Override public int getVersionCode() { return 0; }
    @Override public String getPlatformName() { return "desktop"; }
    @Override public String getAppKey() { return null; }
    @Override public String getPackageName() { return "com.elrotro.appstore.rz"; }
    @Override public String getLanguage() { return Locale.getDefault().getLanguage(); }
    @Override public void setChannel(Application application, String channel) { }
    @Override public void installApk(File apk) { log("no installer on the desktop: " + apk); }

    @Override public String getRootPath() { return root; }
    @Override public String getDownloadDir() { return root + "download" + File.separator; }

    @Override
    public int getFreeSpace() {
        File dir = new File(root);
        dir.mkdirs();
        return (int) (dir.getUsableSpace() / (1024 * 1024));
    }

    @Override public boolean checkNetwork(Application application) { return true; }
    @Override public boolean isWifiAvailable() { return true; }
    @Override public void setServerUrl(String serverUrl) { NetClient.setBaseUrl(serverUrl); }
    @Override public void uploadFile(File file) { log("upload not available: " + file); }

    @Override public boolean isLoggedIn() { return UserInfo.get() != null && UserInfo.get().getToken() != null; }
    @Override public String getUserId() { return UserInfo.get() == null ? null : UserInfo.get().getUid(); }
    @Override public String getLoginToken() { return UserInfo.get() == null ? null : UserInfo.get().getToken(); }
    @Override public void setUserInfo(UserInfo userInfo) { }

    /** Keeps the progress rows the server sent at login for this run. */
    @Override
    public void mergeRankLists(List<Map<String, String>> chapters, List<Map<String, String>> classes) {
        if (chapters != null) progress.get("ch").addAll(chapters);
        if (classes != null) progress.get("cls").addAll(classes);
    }

    /** The user's progress rows, under "cls" and "ch". */
    @Override
    public Map<String, List<Map<String, String>>> fetchRankList(String uid) {
        Map<String, List<Map<String, String>>> result = new HashMap<>();
        for (Map.Entry<String, List<Map<String, String>>> e : progress.entrySet()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> row : e.getValue()) {
                if (uid == null || uid.equals(row.get("uid"))) rows.add(row);
            }
            result.put(e.getKey(), rows);
        }
        return result;
    }

    /** Pause and resume on the render thread, as around another activity on Android. */
    private static void handOff() {
        Gdx.app.postRunnable(() -> {
            Gdx.app.getApplicationListener().pause();
            Gdx.app.getApplicationListener().resume();
        });
    }

    @Override public void recordOpen(String classId) { log("lessons run on Android only: " + classId); handOff(); }
    @Override public void recordOpen(String classId, int pyLevel) { recordOpen(classId + " ch" + (pyLevel + 1)); }
    @Override public void openStories() { log("the story player runs on Android only"); }
    @Override public LifecycleActor getSuperManager() { return new DesktopVideoActor(); }
    @Override public void setVideoPlaying(boolean playing) { videoPlaying = playing; }
    @Override public void purchase(Application application, String productId) { log("no billing: " + productId + " stays unpaid"); handOff(); }
    @Override public boolean hasUpdate(Application application) { return false; }

    @Override public String getShareUrl() { return null; }
    @Override public void showShareResult(Application application, ShareResult result) { log("share: " + result.getDescription()); }
    @Override public boolean isShareSupported(Application application) { return false; }
    @Override public void shareText(Application application, String text) { log("no sharing: " + text); }
    @Override public void shareWithParams(Application application, String text, Map<String, String> params) { shareText(application, text); }
    @Override public void initShare(Application application) { }
    @Override public boolean isShareReady(Application application) { return false; }
    /** Third-party login: refused. */
    @Override public boolean shareWithCallback(Application application, MapCallback callback) { return false; }

    @Override public void initAnalytics(Application application) { }
    @Override public void setSoundEnabled(Application application, boolean enabled) { }
    @Override public void startSession(Application application, String sessionName) { this.sessionName = sessionName; }
    @Override public void resumeSession(Application application) { }
    @Override public boolean isSessionActive(Application application) { return sessionName != null; }
    @Override public boolean isPaused() { return videoPlaying; }
    @Override public void logEvent(String eventName) { log("event " + eventName); }
    @Override public void logEvent(Application application, String eventName, Map<String, String> params) { log("event " + eventName + " " + params); }
    @Override public void setCounter(String key, int value) { log("counter " + key + "=" + value); }
    @Override public void recordDuration(String category, String action, long startTime, long endTime) { log("duration " + category + "/" + action + " " + (endTime - startTime) + " ms"); }
    @Override public int getLearnTime() { return Gdx.app.getPreferences("settings").getInteger("learnTime", 0); }
    @Override public int getLearnMinutes() { return getLearnTime(); }
    @Override public boolean isCloseLearning() { return Gdx.app.getPreferences("settings").getBoolean("isCloseLearningControl", true); }

    @Override public void openInBrowser(Application application, String url) { openUrl(url); }
    @Override public boolean isAvailable(Application application) { return true; }
    @Override public void openUrl(String url) { Gdx.net.openURI(url); handOff(); }

    /** Asks in a Swing input dialog; the answer, or the cancel, reaches the listener on the render thread. */
    @Override
    public void promptInput(String title, String defaultText, Input.TextInputListener listener) {
        EventQueue.invokeLater(() -> {
            String text = JOptionPane.showInputDialog(null, title, defaultText);
            Gdx.app.postRunnable(() -> {
                if (text == null) listener.canceled();
                else listener.input(text);
            });
        });
    }
    @Override public void setDebugMode(boolean debugMode) { }
    @Override public void dispose() { }
}
