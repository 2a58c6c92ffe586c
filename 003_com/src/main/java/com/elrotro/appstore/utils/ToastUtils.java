/*
 * Shows messages in a custom long-duration toast, keeping only the latest one on screen.
 */
package com.elrotro.appstore.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;

public class ToastUtils {

    static Toast mToast;

    /**
     * Resolves a string resource id; an unknown id throws, and the message is silently dropped.
     */
    public static void show(int msg) {
        try {
            show(StoreApplication.getApplication().getString(msg));
        } catch (Exception e) {}
    }

    public static void show(CharSequence msg) {
        // All failures are swallowed, so on error nothing shows and the caller is not told.
        try {
            // Cancelling the previous toast first stops messages from queuing behind each other.
            if (null != mToast) {
                mToast.cancel();
            }
            mToast = new Toast(StoreApplication.getApplication());
            View view = View.inflate(StoreApplication.getApplication(), R.layout.layout_toast, (ViewGroup) null);
            TextView content = (TextView)view.findViewById(R.id.content);
            content.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(view);
            mToast.show();
        } catch (Exception e) {}
    }
}
