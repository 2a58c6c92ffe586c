/*
 * Callback receiving a success flag and a progress value on a state change.
 */
package com.elrotro.mgarden.utils.platform;

public interface StateListener {
    void onStateChanged(boolean success, float progress);
}
