/*
 * Runnable that dismisses the holder's loading dialog if one exists and ignores any failure. The
 * dialog stays in the holder, so DialogShower can show it again.
 */
package com.alipay.sdk.dialog;

final class DialogDismisser implements Runnable {
    final LoadingDialogHolder owner;

    DialogDismisser(LoadingDialogHolder host) {
        owner = host;
    }

    @Override
    public final void run() {
        if (this.owner.dialog != null) {
            try {
                this.owner.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
