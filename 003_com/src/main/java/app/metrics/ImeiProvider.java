/*
 * Supplies the telephony device id under the key "imei", reading it only when READ_PHONE_STATE is
 * granted.
 */
package app.metrics;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiProvider extends IdProvider {

    private Context context;

    public ImeiProvider(Context ctx) {
        super("imei");
        this.context = ctx;
    }

    @Override
    public String readRawId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // An exception from the permission check or from getDeviceId is swallowed, so the caller
        // gets null just as it does without the permission.
        try {
            if (PackageUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

}
