package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The app's WeChat app id: the manifest's meta-data WX_APP_ID. */
public class AppInfoUtils {
    public static String getWxAppId(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("WX_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
