package com.bigkoo.pickerview.view;

/**
 * Stand-in for Android-PickerView's BasePickerView (not served by Maven Central): whether the
 * picker shows, and dismiss.
 */
public class BasePickerView {
    private boolean showing;

    public void show() {
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }
}
