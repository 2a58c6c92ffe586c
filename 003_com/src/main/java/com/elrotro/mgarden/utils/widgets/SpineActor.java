/*
 * Wraps a Spine skeleton, looked up by name in Assets, as a scene2d actor. The constructor builds
 * the skeleton and an AnimationState from the same SkeletonData. act advances and applies the
 * state each frame and updates world transforms, and draw renders through one static
 * SkeletonRenderer shared by every instance. The position, rotation and scale overrides copy the
 * actor's transform onto the skeleton or its root bone. Animations play on a single track, and a
 * completion listener runs the callback set by the last play call.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Skin;

public class SpineActor extends Actor {
    // 播放动画所用的轨道
    private static final int TRACK = 1;

    private SkeletonData skeletonData;
    private AnimationState animationState;
    private AnimationStateData stateData;
    private Skeleton skeleton;
    private Runnable completeCallback;
    /**
     * When true, the callback is dropped after its first run; playAnimationWithMix always sets it
     * to true.
     */
    private boolean clearCallbackOnComplete;
    private float defaultMix = 0.2f;
    private boolean paused = false;

    private SkeletonRendererDebug debugRenderer;
    private String nextAnimation;
    /**
     * Created by the first instance with premultiplied alpha off.
     */
    private static SkeletonRenderer renderer;

    public SpineActor(String skeletonName) {
        if (renderer == null) {
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(false);
        }

        skeletonData = (SkeletonData) Assets.getInstance().get(skeletonName);
        stateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(stateData);
        skeleton = new Skeleton(skeletonData);

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            // loopCount is the number of whole loops played, e.g. a 2 s animation at track time
            // 4.1 s gives 2, and a zero-length one counts as 1. On TRACK the callback is cleared
            // before it runs, so a new one it sets through playAnimation survives. On other
            // tracks, a non-looping entry on its first completion switches to nextAnimation,
            // looping.
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                int trackIndex = entry.getTrackIndex();
                float duration = entry.getAnimationEnd() - entry.getAnimationStart();
                int loopCount = duration > 0 ? (int) (entry.getTrackTime() / duration) : 1;
                if (TRACK == trackIndex && completeCallback != null) {
                    Runnable runnable = completeCallback;
                    if (clearCallbackOnComplete) {
                        completeCallback = null;
                    }
                    runnable.run();
                } else if (loopCount <= 1) {
                    AnimationState.TrackEntry current = animationState.getCurrent(trackIndex);
                    if (!current.getLoop() && nextAnimation != null) {
                        playAnimation(nextAnimation, true);
                    }
                }
            }
        });

        // Same value as the defaultMix field starts with, so the two agree until setDefaultMix
        // changes both.
        stateData.setDefaultMix(0.2f);
    }

    public void setSkin(String skinName) {
        skeleton.setSkin(skinName);
    }

    public Array<Skin> getSkins() {
        return skeletonData.getSkins();
    }

    public void setMix(String animationFrom, String animationTo, float mixTime) {
        stateData.setMix(animationFrom, animationTo, mixTime);
    }

    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
        stateData.setDefaultMix(defaultMix);
    }

    public void setTimeScale(float timeScale) {
        animationState.setTimeScale(timeScale);
    }

    @Override
    public void setPosition(float x, float y) {
        // Align.bottom makes (x, y) the actor's bottom centre, the same point the skeleton origin
        // is placed at.
        super.setPosition(x, y, Align.bottom);
        skeleton.setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        // The alignment argument is ignored, so every placement is bottom-centred.
        setPosition(x, y);
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        skeleton.getRootBone().setRotation(degrees);
    }

    @Override
    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        // The root bone gets the actor's total rotation after the change, not the delta.
        skeleton.getRootBone().setRotation(getRotation());
    }

    @Override
    public void moveBy(float x, float y) {
        super.moveBy(x, y);
        // Shifts the skeleton by the same amount so it stays on the actor's bottom centre.
        skeleton.setPosition(skeleton.getX() + x, skeleton.getY() + y);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        // Scaling acts on the root bone, so it happens around the skeleton origin.
        skeleton.getRootBone().setScale(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleXY) {
        setScale(scaleXY, scaleXY);
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void playAnimation(String name, boolean loop, Runnable whenCompleted) {
        playAnimationWithMix(name, loop, defaultMix, whenCompleted);
    }

    public void playAnimation(String name, boolean loop) {
        playAnimation(name, loop, null);
    }

    public void playAnimationWithMix(String name, boolean loop, float mixTime, Runnable whenCompleted) {
        // Sets a mix from the animation now on TRACK to the new one, so the switch blends over
        // mixTime seconds. The callback is always replaced afterwards, so passing null clears an
        // earlier one.
        if (animationState.getCurrent(TRACK) != null)
            setMix(animationState.getCurrent(TRACK).getAnimation().getName(), name, mixTime);
        animationState.setAnimation(TRACK, name, loop);
        setCompleteCallback(whenCompleted, true);
    }

    public void setCompleteCallback(Runnable runnable, boolean once) {
        completeCallback = runnable;
        clearCallbackOnComplete = once;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!paused) {
            try {
                animationState.update(delta);
                animationState.apply(skeleton);
                skeleton.updateWorldTransform();
            } catch (Exception e) {
                // 忽略骨骼动画更新失败, 继续运行游戏
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The renderer can set its own blend function per slot, so the batch's function is saved
        // here and restored after drawing.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        // E.g. a colour alpha of 0.5 under a parent alpha of 0.8 draws at 0.4.
        skeleton.setColor(getColor());
        // The parent alpha is multiplied with the actor colour's alpha.
        skeleton.getColor().a *= parentAlpha;
        // The batch must be a PolygonSpriteBatch, or the cast throws.
        renderer.draw((PolygonSpriteBatch) batch, skeleton);
        batch.setBlendFunction(src, dst);
    }

    @Override
    public void drawDebug(ShapeRenderer shapes) {
        // The skeleton debug renderer draws with this same ShapeRenderer, so its open batch is
        // ended first and begun again for the actor's own debug lines.
        shapes.end();
        if (debugRenderer == null) debugRenderer = new SkeletonRendererDebug(shapes);
        debugRenderer.draw(skeleton);
        shapes.begin();
        super.drawDebug(shapes);
    }

    public String getCurrentAnimationName() {
        // Returns an empty string when nothing is playing on TRACK.
        return animationState.getCurrent(TRACK) != null ? animationState.getCurrent(TRACK).getAnimation().getName() : "";
    }
}
