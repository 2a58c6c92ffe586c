package com.elrotro.mgarden.dialog.prompt;

/**
 * Hands the phone field's current text to the code input view.
 */
class PhoneLoginDialog$2
        implements Runnable {

    final PhoneLoginDialog this$0;

    PhoneLoginDialog$2(PhoneLoginDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.codeInput.setPhone(this$0.phoneForm.phoneField.getText());
    }
}
