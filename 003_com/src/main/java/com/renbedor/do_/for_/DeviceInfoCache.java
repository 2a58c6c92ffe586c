/*
 * Builds one DeviceInfo and keeps it in a static field. getInfo locks the class and returns the
 * cached object if it has one. Otherwise buildInfo reads the device id from InfoFile while holding
 * LOCK, fills in ids from IdSource and the current time, and stamps a checksum. When the file
 * yields no id, null is stored, so the next getInfo call tries to build again.
 */
package com.renbedor.do_.for_;

import android.content.Context;

import com.renbedor.do_.do_.do_.IdSource;
import com.renbedor.do_.do_.do_.StringUtils;

import java.util.zip.Adler32;

public class DeviceInfoCache {

    private static DeviceInfo cachedInfo = null;
    final static Object LOCK = new Object();

    /**
     * Computes an Adler32 over the default-charset bytes of the formatted field string; returns 0
     * for null info or an empty formatted string.
     */
    static long computeChecksum(final DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            String data = String.format("", deviceInfo.getDeviceId(), deviceInfo.getHardwareId(), deviceInfo.getTimestamp(), deviceInfo
                            .getSecondaryId(), deviceInfo.getPrimaryId());
            if (!StringUtils.isEmpty(data)) {
                Adler32 adler32 = new Adler32();
                adler32.reset();
                adler32.update(data.getBytes());
                return adler32.getValue();
            }
        }
        return 0;
    }

    private static DeviceInfo buildInfo(Context context) {
        DeviceInfo deviceInfo = null;
        if (context == null) {
            return deviceInfo;
        }
        // LOCK is package-visible, so other code in this package can synchronize on the same
        // object around InfoFile access.
        synchronized (LOCK) {
            InfoFile infoFile = InfoFile.from(context);
            String deviceId = infoFile.read();
            if (!StringUtils.isEmpty(deviceId)) {
                // Only one trailing newline is removed: "abc\n\n" becomes "abc\n".
                if (deviceId.endsWith("\n")) {
                    deviceId = deviceId.substring(0, deviceId.length() - 1);
                }
                deviceInfo = new DeviceInfo();
                final long timestamp = System.currentTimeMillis();
                String primaryId = IdSource.primaryId(context);
                String secondaryId = IdSource.secondaryId(context);
                deviceInfo.setHardwareId(primaryId);
                deviceInfo.setPrimaryId(primaryId);
                deviceInfo.setTimestamp(timestamp);
                deviceInfo.setSecondaryId(secondaryId);
                deviceInfo.setDeviceId(deviceId);
                // Set last because the checksum is computed from the fields assigned just above.
                deviceInfo.setChecksum(computeChecksum(deviceInfo));
            }
        }
        return deviceInfo;
    }

    public synchronized static DeviceInfo getInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        if (context == null) {
            return null;
        }

        DeviceInfo deviceInfo = buildInfo(context);
        // A null result is cached as null, which the check at the top treats as not yet built.
        cachedInfo = deviceInfo;
        return cachedInfo;
    }
}
