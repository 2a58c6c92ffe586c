package com.baidu.location;

/** Stand-in for the Baidu location SDK: receives each location a client reports. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
