package com.elrotro.appstore.mhr.constant;

public class AppConstants {
    /** Local broadcast sent after class and chapter progress has been uploaded. */
    public static final String ACTION_CLASS_PROGRESS_SYNCED = "com.elrotro.appstore.rz.ACTION_CLASS_PROGRESS_SYNCED";
}
