package com.elrotro.widget;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseSpine;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

/**
 * A group holding one Spine skeleton, named by its .atlas path (the skeleton is the .json beside
 * it, loaded through Resource).
 */
public class SpineGroup extends BaseGroup {
    private final BaseSpine spine;

    public SpineGroup(String atlasPath) {
        this(atlasPath, 1);
    }

    public SpineGroup(String atlasPath, float scale) {
        SkeletonData data = Resource.getResource().getSkeletonData(atlasPath.replace(".atlas", ".json"));
        spine = new BaseSpine(data);
        spine.getSkeleton().getRootBone().setScale(scale);
        spine.getSkeleton().updateWorldTransform();
        addActor(spine);
    }

    /**
     * Sizes the group to the skeleton's bounds and moves the skeleton so they start at (0, 0).
     */
    public void setSizeToSpine() {
        Vector2 offset = new Vector2(), size = new Vector2();
        spine.getSkeleton().updateWorldTransform();
        spine.getSkeleton().getBounds(offset, size, new FloatArray());
        setSize(size.x, size.y);
        spine.setPosition(-offset.x, -offset.y);
    }

    public void playAnim(String name, boolean loop) {
        playAnim(name, loop, 0, null);
    }

    public void playAnim(String name, boolean loop, Runnable onComplete) {
        playAnim(name, loop, 0, onComplete);
    }

    /**
     * Plays the animation on the track; onComplete (may be null) runs once, at the end of the
     * first pass even when the animation loops.
     */
    public void playAnim(String name, boolean loop, int track, final Runnable onComplete) {
        AnimationState.TrackEntry entry = spine.getState().setAnimation(track, name, loop);
        if (onComplete != null) {
            entry.setListener(new AnimationState.AnimationStateAdapter() {
                private boolean done;

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    if (!done) {
                        done = true;
                        onComplete.run();
                    }
                }
            });
        }
    }

    public Runnable animRun(final String name, final boolean loop) {
        return new Runnable() {
            @Override
            public void run() {
                playAnim(name, loop);
            }
        };
    }

    public BaseSpine getSpine() {
        return spine;
    }

    public void setFlipX(boolean flipX) {
        spine.getSkeleton().setFlipX(flipX);
    }
}
