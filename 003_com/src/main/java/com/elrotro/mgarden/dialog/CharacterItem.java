package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.widgets.AnimationGroup;

/**
 * One TV of CharacterGroup's building: its Spine actor (the child "tv") loops the quiet idle, and
 * now and then plays the lively one; a tap selects its subject.
 */
public class CharacterItem extends Group {
    private final AnimationGroup tv;
    private final String idleAnim;
    private final String idleAltAnim;
    /** The video topic of the TV (guoxue, kexue, ...). */
    final String topic;

    public CharacterItem(String spineJson, final Runnable onSelect, String idleAnim, String idleAltAnim, String topic) {
        this.idleAnim = idleAnim;
        this.idleAltAnim = idleAltAnim;
        this.topic = topic;
        tv = new AnimationGroup(spineJson);
        tv.setName("tv");
        tv.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSelect.run();
            }
        });
        setSize(tv.getWidth(), tv.getHeight());
        addActor(tv);
        reset();
    }

    /** Back to the quiet idle loop. */
    public void reset() {
        tv.playAnimation(idleAltAnim, true);
    }

    /** The lively idle once, then the quiet loop again. */
    public void playIdle() {
        tv.playAnimationThen(idleAnim, false, new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
    }
}
