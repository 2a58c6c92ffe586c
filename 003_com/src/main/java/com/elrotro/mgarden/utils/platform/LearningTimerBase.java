/*
 * Abstract Observable base declaring the startup, five-minute warning and time-up hooks a timer
 * implements.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;

import java.util.Observable;

abstract public class LearningTimerBase extends Observable {

    abstract void init(Application app);

    /**
     * 倒数第5分钟时回调
     */
    abstract void onWarning();

    abstract void onFinished();
}
