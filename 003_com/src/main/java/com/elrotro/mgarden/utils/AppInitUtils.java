package com.elrotro.mgarden.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * Starts the third-party SDKs, which may run only once the user agreed to the privacy policy:
 * Umeng analytics, with the app key and channel of the manifest's UMENG_APPKEY and UMENG_CHANNEL,
 * and the location (Baidu) whose address the requests send.
 */
public class AppInitUtils {

    public static void init(Application application) {
        Bundle meta;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_GAME);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(application,
                meta.getString("UMENG_APPKEY"), meta.getString("UMENG_CHANNEL")));
        LocationHelper.start(application);
    }
}
