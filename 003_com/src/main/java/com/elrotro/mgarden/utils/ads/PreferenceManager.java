/*
 * Gives named access to the libGDX Preferences files the app uses and holds the shared key and
 * flag constants. Each static getter asks Gdx.app.getPreferences for a fixed file name.
 * getClassPrefs builds one file per ClassCode by putting "class_" in front of the enum name.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

public class PreferenceManager {
    static private PreferenceManager instance;

    /**
     * Creates the shared instance on first use. getClassPrefs is the only instance method here, so
     * the instance is needed only for that call.
     */
    public static PreferenceManager getInstance() {
        if (instance == null)
            instance = new PreferenceManager();
        return instance;
    }

    /**
     * user通用配置文件
     */
    public static Preferences getUserPrefs() {
        return Gdx.app.getPreferences("user");
    }

    public static Preferences getLatestVersionPrefs() {
        return Gdx.app.getPreferences("latestVersion");
    }

    /**
     * 开屏广告配置文件
     */
    public static Preferences getLauncherAdPrefs() {
        return Gdx.app.getPreferences("launcherAD");
    }

    public static Preferences getMenuPrefs() {
        return Gdx.app.getPreferences("menu");
    }

    public static Preferences getCouponPrefs() {
        return Gdx.app.getPreferences("coupon");
    }

    /**
     * 设置配置文件
     */
    public static Preferences getSettingsPrefs() {
        return Gdx.app.getPreferences("settings");
    }

    /**
     * 弹窗广告配置文件
     */
    public static Preferences getPopupAdPrefs() {
        return Gdx.app.getPreferences("popupAD");
    }

    /**
     * Ad ID 配置文件
     */
    public static Preferences getAdIdPrefs() {
        return Gdx.app.getPreferences("adId");
    }

    /**
     * 已缓存class map
     */
    public static Preferences getCacheClassPrefs() {
        return Gdx.app.getPreferences("cache_class");
    }

    /**
     * class配置文件
     */
    private HashMap<ClassManager.ClassCode, Preferences> prefsByClass = new HashMap<ClassManager.ClassCode, Preferences>();

    /**
     * The name comes from the enum constant, so EN reads the file "class_EN". A null code throws a
     * NullPointerException from name(). The Preferences object is fetched from Gdx.app on every
     * call.
     */
    public Preferences getClassPrefs(ClassManager.ClassCode classCode) {
        return Gdx.app.getPreferences("class_" + classCode.name());
    }

    public static String levelKey = "PRE_KEY_MA_OR_LO_LEVEL";
    public static String mainSelectKey = "PRE_KEY_MA_OR_LO_MAIN_SELECT";

    /**
     * These are single-bit flags: baseFlag is 1, flagBit2 is 1 << 1 = 2 and flagBit4 is 1 << 2 =
     * 4. Because no bits overlap, they can be OR-ed into one int and tested separately.
     */
    public static int baseFlag = 1;
    public static int flagBit2 = baseFlag << 1;
    public static int flagBit4 = baseFlag << 2;

    public static String houseGuideKey = "IS_SHOWED_HOUSE_GUIDE";
    public static String classGuideKey = "IS_SHOWED_CLASS_GUIDE";
    public static String backGuideKey = "IS_SHOWED_BACK_GUIDE";
    public static String mainSlideGuideKey = "IS_SHOWED_MAIN_SLIDE_GUIDE";
    public static String guidepostGuideKey = "IS_SHOWED_GUIDEPOST_GUIDE";
}
