/*
 * Checks whether the device's currently active network is a cellular one.
 */
package com.elrotro.appstore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

public class ConnectiveUtils {

    /**
     * 判断当前是否为移动网络连接<br>
     * @return
     * true-移动网络连接<br>
     * false-没有移动网络连接
     */
    public static boolean isMobileConnectivity(@NonNull Context context) {
        boolean isConnect = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, no active network, or an active network that is not
        // available, the method returns false.
        if (null != mConnectivityManager) {
            NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (null != mActiveNetworkInfo && mActiveNetworkInfo.isAvailable()) {
                int type = mActiveNetworkInfo.getType();
                switch (type) {
                    // Only these five cellular types yield true; Wi-Fi, Ethernet or any other type
                    // falls through and leaves the result false.
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        isConnect = true;
                        break;
                }
            }
        }
        return isConnect;
    }
}
