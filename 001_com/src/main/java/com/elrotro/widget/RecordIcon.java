package com.elrotro.widget;

import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.R.R;

/**
 * The recording indicator at the bottom of the stage: a pulsing microphone while recording, the
 * playback sign while the recording is played back, then a colour for the score (green from 60).
 */
public class RecordIcon extends BaseGroup {
    private static RecordIcon instance;
    private final BaseImage icon;

    public static RecordIcon getInstance() {
        if (instance == null) {
            instance = new RecordIcon();
        }
        return instance;
    }

    private RecordIcon() {
        icon = new BaseImage(R.common.Record.RECORD_PNG);
        setSize(icon.getWidth(), icon.getHeight());
        setOrigin(Align.center);
        setPosition(BaseGame.WIDTH / 2, 40, Align.bottom);
        addActor(icon);
    }

    /**
     * Shows the microphone, and runs afterIntro once it has popped in.
     */
    public void record(Runnable afterIntro) {
        clearActions();
        icon.setDrawable(R.common.Record.RECORD_PNG);
        icon.setColor(Color.WHITE);
        setVisible(true);
        setScale(0);
        addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.3f), Actions.run(afterIntro),
                Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.4f), Actions.scaleTo(1, 1, 0.4f)))));
    }

    public void playBack() {
        clearActions();
        setScale(1);
        icon.setDrawable(R.common.Record.PLAYBACK_PNG);
    }

    public void showScore(int score, Runnable run) {
        clearActions();
        icon.setColor(score >= 60 ? Color.GREEN : Color.ORANGE);
        addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1, 1, 0.2f), Actions.delay(0.6f), Actions.run(run)));
    }

    public void hide() {
        clearActions();
        setVisible(false);
        remove();
    }
}
