/*
 * Returns the device id from DeviceInfoCache, or a fixed string of 'f' characters when there is no
 * info or its id is null or empty.
 */
package com.renbedor.do_.for_;

import android.content.Context;

import com.renbedor.do_.do_.do_.StringUtils;

public class DeviceIdProvider {

    /**
     * Only delegates to loadDeviceId; the public entry point is deprecated.
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        return loadDeviceId(context);
    }

    private static String loadDeviceId(Context context) {
        DeviceInfo deviceInfo = DeviceInfoCache.getInfo(context);
        if (deviceInfo != null && !StringUtils.isEmpty(deviceInfo.getDeviceId())) {
            return deviceInfo.getDeviceId();
        }
        return "ffffffffffffffffffffffff";
    }
}
