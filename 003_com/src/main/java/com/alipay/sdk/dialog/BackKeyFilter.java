package com.alipay.sdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFilter implements DialogInterface.OnKeyListener {
    // Consumes the back key so the dialog cannot be dismissed with it
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == 4;
    }
}
