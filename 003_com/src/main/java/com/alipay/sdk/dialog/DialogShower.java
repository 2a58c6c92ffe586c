/*
 * Runnable that creates the holder's LoadingDialog on its first run, reading cancelable only then,
 * and shows it unless it is already visible.
 */
package com.alipay.sdk.dialog;

final class DialogShower implements Runnable {
    final LoadingDialogHolder owner;

    DialogShower(LoadingDialogHolder holder) {
        owner = holder;
    }

    @Override
    public final void run() {
        if (owner.dialog == null) {
            owner.dialog = owner.new LoadingDialog(owner.context);
            owner.dialog.setCancelable(owner.cancelable);
        }
        try {
            if (!this.owner.dialog.isShowing()) {
                owner.dialog.show();
            }
        } catch (Exception e) {
        }
    }
}
