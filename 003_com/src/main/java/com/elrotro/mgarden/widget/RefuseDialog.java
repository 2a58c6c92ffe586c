package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Shown when the user does not agree: the app cannot be used without the agreement. The user may
 * read the agreement again (agreeing then runs the callback) or leave.
 */
public class RefuseDialog extends AlertDialog {
    private final Context context;

    public RefuseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void showWithCallback(final Runnable agreeCallback) {
        setMessage("同意《用户协议》和《个人隐私政策》后才能使用本应用。");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "再看看", (dialog, which) -> new AgreementDialog(context, agreeCallback).show());
        setButton(BUTTON_NEGATIVE, "退出", (dialog, which) -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        show();
    }
}
