/*
 * Runnable that calls finish() on the Activity captured at construction whenever it is run.
 */
package com.alipay.sdk.bridge;

import android.app.Activity;

final class ActivityFinisher implements Runnable {
    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
