/*
 * Keeps one location client that resolves the device's address and caches it both in a static
 * volatile field and in the settings preferences under "location". start creates the singleton on
 * first use and asks for a fix. The listener accepts the first non-empty address, saves it and
 * stops the client. getAddress returns the cached address or falls back, in order, to a fresh
 * request, the client's last known location and the saved preference, and it returns an empty
 * string rather than null.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrotro.appstore.StoreApplication;

public class LocationHelper {
    static LocationHelper instance;
    /**
     * Static so that stop and getAddress can reach it without the instance; it stays null until
     * start has run once.
     */
    private static LocationClient locationClient;
    Context context;
    /**
     * Written by the listener and read by getAddress, possibly from different threads.
     */
    static volatile String address = "";

    private LocationHelper(Context context) {
        this.context = context;
        locationClient = new LocationClient(context);
        // locationListener is a field initializer, so it is already set when the constructor body
        // registers it.
        locationClient.registerLocationListener(locationListener);
        configure(locationClient);
    }

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes without an address are ignored, and the client keeps scanning every second
            // until one arrives with an address.
            if (!TextUtils.isEmpty(bdLocation.getAddrStr())) {
                address = bdLocation.getAddrStr();
                PrefsUtils.putString(StoreApplication.application, "location", address);
                System.out.println("百度定位地址：" + address);
                stop();
            }
        }
    };

    static void configure(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000); // 1s
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true); // location notification
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        locationClient.setLocOption(option);
    }

    /**
     * The client is built with the first caller's context; contexts passed on later calls are
     * ignored.
     */
    static LocationHelper getInstance(Context context) {
        synchronized (LocationHelper.class) {
            if (instance == null) {
                instance = new LocationHelper(context);
            }
        }
        return instance;
    }

    public static final void start(Context context) {
        getInstance(context);

        if (locationClient != null && !locationClient.isStarted())
            locationClient.start();

        // requestLocation is sent even when the client was already running, asking for a fix on
        // top of the periodic scan.
        locationClient.requestLocation();
    }

    public static final void stop() {
        if (locationClient != null && locationClient.isStarted())
            locationClient.stop();
    }

    public static String getAddress() {
        try {
            if (TextUtils.isEmpty(address) && locationClient != null) {
                // This request is asynchronous, so its address reaches the field only later
                // through the listener; the checks below serve the current call.
                if (!locationClient.isStarted()) locationClient.start();
                locationClient.requestLocation();
            }
            if (TextUtils.isEmpty(address) && locationClient != null) {
                BDLocation lastKnownLocation = locationClient.getLastKnownLocation();
                if (lastKnownLocation != null)
                    address = lastKnownLocation.getAddrStr();
            }
            // A value saved by an earlier fix is the last resort; getString yields an empty string
            // when nothing was saved.
            if (TextUtils.isEmpty(address))
                address = PrefsUtils.getString(StoreApplication.application, "location");
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(address) ? "" : address;
    }
}
