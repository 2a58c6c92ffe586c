/*
 * Builds and immediately shows a two-button alert dialog that touches outside it and the back key
 * cannot dismiss. Button placement is chosen from a platform version check cached at class load,
 * and the dialog is returned whether or not show succeeded.
 */
package com.alipay.sdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

public final class DialogFactory {
    private static boolean isHoneycombOrLater;

    static {
        boolean z;
        // API level 11 is Honeycomb.
        if (Build.VERSION.SDK_INT >= 11) {
            z = true;
        } else {
            z = false;
        }
        isHoneycombOrLater = z;
    }

    public static Dialog createDialog(Context context, String title, String message, String leftButtonLabel, DialogInterface.OnClickListener leftListener, String rightButtonLabel, DialogInterface.OnClickListener rightListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Newer platforms place the positive button on the right, so the buttons are swapped
        if (isHoneycombOrLater) {
            // A null or empty label leaves that button out, so passing one label gives a
            // single-button dialog.
            if (!TextUtils.isEmpty(rightButtonLabel)) {
                builder.setPositiveButton(rightButtonLabel, rightListener);
            }
            if (!(TextUtils.isEmpty(leftButtonLabel))) {
                builder.setNegativeButton(leftButtonLabel, leftListener);
            }
        } else {
            if (!TextUtils.isEmpty(leftButtonLabel)) {
                builder.setPositiveButton(leftButtonLabel, leftListener);
            }
            if (!(TextUtils.isEmpty(rightButtonLabel))) {
                builder.setNegativeButton(rightButtonLabel, rightListener);
            }
        }
        builder.setTitle(title);
        builder.setMessage(message);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyFilter());
        try {
            // Failures from show are swallowed; callers get the dialog either way and can check
            // isShowing.
            dialog.show();
        } catch (Throwable th) {
        }
        return dialog;
    }
}
