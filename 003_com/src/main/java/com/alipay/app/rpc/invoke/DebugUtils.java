/*
 * Reports whether the app was built debuggable, reading the flag from the package manager.
 */
package com.alipay.app.rpc.invoke;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 开发者模式下才会输出的日志选项
 * 
 */
public final class DebugUtils {
    private static Boolean debuggable = null;

    /**
     * 开发者模式返回true
     */
    public static final boolean isDebuggable(Context context) {
        // The answer is cached after the first successful lookup. A failed lookup returns false
        // without caching, so the next call tries again.
        if (debuggable != null)
            return debuggable;
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            debuggable = ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception x) {
            return false;
        }
        return debuggable;
    }
}
