package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client. There is no location service behind it: it reports
 * the location last handed to {@link #setLocation} (by a run or a test) to its listeners when a
 * started client is asked, and nothing while none was given.
 */
public class LocationClient {
    private static volatile BDLocation given;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The stand-in's input: the location every client reports from now on. */
    public static void setLocation(BDLocation location) {
        given = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        BDLocation location = given;
        if (started && location != null) {
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(location);
            }
        }
    }

    public BDLocation getLastKnownLocation() {
        return given;
    }
}
