package com.baidu.location;

/** Stand-in for the Baidu location SDK: the options are kept; the stand-in has no sensors to tune. */
public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy}

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean needAddress, openGps, locationNotify, needLocationDescribe, ignoreKillProcess, ignoreCacheException;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setIsNeedAddress(boolean b) {
        needAddress = b;
    }

    public void setOpenGps(boolean b) {
        openGps = b;
    }

    public void setLocationNotify(boolean b) {
        locationNotify = b;
    }

    public void setIsNeedLocationDescribe(boolean b) {
        needLocationDescribe = b;
    }

    public void setIgnoreKillProcess(boolean b) {
        ignoreKillProcess = b;
    }

    public void SetIgnoreCacheException(boolean b) {
        ignoreCacheException = b;
    }
}
