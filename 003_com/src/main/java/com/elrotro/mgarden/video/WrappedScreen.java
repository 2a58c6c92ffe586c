package com.elrotro.mgarden.video;

import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

/**
 * A stage shown on the way to another one (its channel): once shown it finishes loading the queued
 * assets and moves on to the channel. ScreenTransition passes its back target on to the channel,
 * so Back from the channel skips this stage.
 */
public class WrappedScreen extends GameStage {
    private GameStage channel;
    private float shownTime = -1;

    public void setChannel(GameStage channel) {
        this.channel = channel;
    }

    public void setTarget(GameStage target) {
        setChannel(target);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        shownTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shownTime < 0 || channel == null) {
            return;
        }
        shownTime += delta;
        // ScreenTransition ignores a switch within 0.4 s of the one that brought this stage in.
        if (Assets.getInstance().update() && shownTime > 0.4f
                && ScreenTransition.switchScreen(this, channel, null)) {
            shownTime = -1;
        }
    }
}
