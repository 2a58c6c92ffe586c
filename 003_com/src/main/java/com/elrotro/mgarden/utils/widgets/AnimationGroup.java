/*
 * Wraps one SpineActor in a Group so the skeleton can be placed and sized like an ordinary widget.
 * The name-based constructor also sizes the group to the setup-pose bounds. Play and color calls
 * are forwarded to the wrapped actor.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

public class AnimationGroup extends Group {
    private SpineActor actor;

    public AnimationGroup(String refName) {
        this(new SpineActor(refName));
        fitToAnimation();
    }

    public AnimationGroup(SpineActor actor) {
        this.actor = actor;
        addActor(actor);
    }

    public void fitToAnimation() {
        Vector2 size = new Vector2();
        Vector2 min = new Vector2();

        // Compute the bounds of the skeleton.
        actor.getSkeleton().setBonesToSetupPose();
        // Runs one act step with zero elapsed time after the setup-pose reset, before the bounds
        // are read.
        actor.act(0f);
        actor.getSkeleton().getBounds(min, size, new com.badlogic.gdx.utils.FloatArray());

        setSize(size.x, size.y);
        // Shifting the actor by minus the minimum puts the lower-left corner of the bounds at the
        // group origin; for example, min (-40, -5) moves the actor to (40, 5).
        actor.setPosition(-min.x, -min.y);
    }

    public void playAnimation(String anim, boolean loop) {
        actor.playAnimation(anim, loop);
    }

    public void playAnimationThen(String anim, boolean loop, Runnable callback) {
        actor.playAnimation(anim, loop, callback);
    }

    public void playAnimationWithDelay(String anim, boolean loop, float delay, Runnable callback) {
        actor.playAnimationWithMix(anim, loop, delay, callback);
    }

    public SpineActor getAnimation() {
        return actor;
    }

    public void setFlipped(boolean flipped) {
        getAnimation().getSkeleton().setFlipX(flipped);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        actor.setColor(color);
    }
}
