package com.elrotro.mgarden.utils;

public class DeviceIds {
    /** This device's id, sent with every request as diviceId; the Application sets it at start. */
    public static String DEVICE_ID;
}
