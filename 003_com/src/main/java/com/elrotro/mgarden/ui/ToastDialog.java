/*
 * Wraps AnimationGroup and passes the message string straight to its constructor.
 */
package com.elrotro.mgarden.ui;

import com.elrotro.mgarden.utils.widgets.AnimationGroup;

public class ToastDialog extends AnimationGroup {

    public ToastDialog(String message) {
        super(message);
    }

}
