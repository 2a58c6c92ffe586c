package com.elrotro.starter.android;

import android.util.Log;

/**
 * Stand-in for the bridge to the Unity front-end of a later version (named by MTJobManager). This
 * version has no Unity front-end, so there is nobody to hand a command to: it is written to the log.
 */
public class UnityBridge {
    private static final UnityBridge instance = new UnityBridge();

    public static UnityBridge Instance() {
        return instance;
    }

    public void sendCmd(String cmd, String arg) {
        Log.d("UnityBridge", cmd + " " + arg);
    }
}
