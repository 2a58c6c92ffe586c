/*
 * Shows a long toast using the app's custom toast layout and replaces any toast this class is
 * still showing.
 */
package com.elrotro.mgarden.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.rz.R;
import com.elrotro.appstore.StoreApplication;

public class ToastUtils {

    /**
     * The last toast shown, kept so that the next call can cancel it and only one message is on
     * screen.
     */
    static Toast toast;

    public static void show(CharSequence content) {
        // Any failure while building or showing the toast is swallowed, so show never throws to
        // the caller.
        try {
            // Null and empty text are dropped without a toast.
            if (!TextUtils.isEmpty(content)) {
                if (toast != null) {
                    toast.cancel();
                }
                // Built on the application context, so callers need no activity.
                toast = new Toast(StoreApplication.application);
                View inflate = View.inflate(StoreApplication.application, R.layout.layout_toast, (ViewGroup) null);
                TextView mToastView = ((TextView) inflate.findViewById(com.elrotro.media.R.id.content));
                mToastView.setText(content);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(inflate);
                toast.show();
            }
        } catch (Exception e) {
        }
    }
}
