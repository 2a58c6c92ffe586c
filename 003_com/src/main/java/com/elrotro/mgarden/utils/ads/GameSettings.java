/*
 * Keeps app-wide switches in a lazily created singleton and carries out logout. The examine and
 * background-play flags are read from the "local" preferences once, when the instance is first
 * built. setExamine writes its flag back to that store, while the paused flag lives only in
 * memory. setCurrentPlay stores a number in the per-class preferences that PreferenceManager
 * supplies. logout clears the session token and saved password, then moves the display from the
 * current stage to the prompt stage held by AnalyticsTracker, creating and registering that stage
 * on first use, and disposes the stage being left.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

public class GameSettings {
    private static GameSettings instance;
    private boolean examine;
    private boolean playBg;
    private boolean paused;

    /**
     * When nothing is stored yet, examine defaults to true only on iOS and background play
     * defaults to true. Later calls return the same object without reading preferences again.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
            instance.examine = Gdx.app.getPreferences("local").getBoolean("isExamine", Gdx.app.getType() == Application.ApplicationType.iOS);
            instance.playBg = Gdx.app.getPreferences("local").getBoolean("isPlayBG", true);
            instance.paused = false;
        }
        return instance;
    }

    /**
     * The value goes under the key currentPlay in the preferences of the given class and is
     * flushed at once, so it is persisted before the method returns.
     */
    public void setCurrentPlay(ClassManager.ClassCode classCode, int play) {
        Preferences classPrefs = PreferenceManager.getInstance().getClassPrefs(classCode);
        classPrefs.putInteger("currentPlay", play);
        classPrefs.flush();
    }

    public boolean isExamine() {
        return examine;
    }

    /**
     * Memory and the stored value are updated together, so the next process start reads this same
     * flag in getInstance.
     */
    public void setExamine(boolean examine) {
        this.examine = examine;
        Preferences local = Gdx.app.getPreferences("local");
        local.putBoolean("isExamine", examine);
        local.flush();
    }

    public boolean isPlayBg() {
        return playBg;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * This flag is never persisted, and getInstance sets it to false, so each new process starts
     * unpaused.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Session data is cleared in memory and in the user preferences before any screen change is
     * made.
     */
    public static void logout() {
        UserInfo.get().setToken(null);
        Preferences userPrefs = PreferenceManager.getUserPrefs();
        userPrefs.remove("token");
        userPrefs.remove("password");
        userPrefs.flush();
        if (AnalyticsTracker.getInstance().getCurrentStage() == AnalyticsTracker.getInstance().channel) {
            // The channel is disposed below, so the next login builds a new one.
            AnalyticsTracker.getInstance().channel = null;
        }

        // First logout path: there is no prompt stage yet, so one is created, marked persistent,
        // added to rootStage, and the display switches to rootStage.
        if (AnalyticsTracker.getInstance().promptStage == null) {
            AnalyticsTracker.getInstance().promptStage = new com.elrotro.mgarden.dialog.prompt.GameStage();
            AnalyticsTracker.getInstance().promptStage.setPersistent(true);

            AnalyticsTracker.getInstance().rootStage.addScreen(AnalyticsTracker.getInstance().promptStage);
            final GameStage stage = AnalyticsTracker.getInstance().getCurrentStage();
            ScreenTransition.lastSwitchTime = 0;
            ScreenTransition.switchScreen(stage, AnalyticsTracker.getInstance().rootStage, new Runnable() {
                @Override
                public void run() {
                    // The stage being left is disposed from the callback handed to switchScreen,
                    // not directly here.
                    stage.dispose();
                }
            });
        } else if (AnalyticsTracker.getInstance().getCurrentStage() != AnalyticsTracker.getInstance().promptStage) {
            final GameStage stage = AnalyticsTracker.getInstance().getCurrentStage();
            AnalyticsTracker.getInstance().promptStage.setPersistent(true);
            ScreenTransition.lastSwitchTime = 0;
            ScreenTransition.switchScreen(stage, AnalyticsTracker.getInstance().promptStage, new Runnable() {
                @Override
                public void run() {
                    stage.dispose();
                }
            });
        }
    }
}
