/*
 * Base actor whose lifecycle hooks are all empty, for subclasses to override. A listener field
 * relays application pause, resume and dispose events to those hooks. By default it reports
 * priority 0 and layer 1, and it is never ready.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

public class LifecycleActor extends Actor implements Disposable {
    protected Runnable onShow;
    protected Runnable onHide;

    public int getPriority() {
        return 0;
    }

    public int getLayer() {
        return 1;
    }

    /**
     * The layer is not stored, so getLayer keeps returning 1.
     */
    public void setLayer(int layer) {
    }

    protected boolean active;
    protected boolean enabled = true;
    protected boolean paused;

    public void load(FileHandle fileHandle) {
    }

    // ------------ 生命周期

    public boolean isReady() {
        return false;
    }

    public void onStart() {
    }

    /**
     * Pauses only an actor that is active but not enabled, and resumes only one that it paused
     * itself; dispose is forwarded to this actor.
     */
    protected LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void pause() {
            if (active && !enabled) {
                onPause();
                paused = true;
            }
        }

        @Override
        public void resume() {
            if (paused) {
                // onResumeStart runs while paused is still true, and onResumed runs after the flag
                // is cleared.
                onResumeStart();
                paused = false;
                onResumed();
            }
        }

        @Override
        public void dispose() {
            LifecycleActor.this.dispose();
        }
    };

    /**
     * 正式onResume之前的准备工作。
     */
    public void onResumeStart() {
    }

    /**
     * 正式onResume之后的工作。
     */
    public void onResumed() {
    }

    public void onPause() {

    }


    public void setOnShow(Runnable onShow) {
        this.onShow = onShow;
    }

    public void setOnHide(Runnable onHide) {
        this.onHide = onHide;
    }

    @Override
    public void dispose() {
        // Detaches the listener from the application so it no longer receives lifecycle events.
        Gdx.app.removeLifecycleListener(lifecycleListener);
    }
}
