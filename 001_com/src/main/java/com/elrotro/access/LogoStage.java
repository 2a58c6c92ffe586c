/*
 * Plays an intro video on a stage and tells the screen when it may give way. The constructor
 * builds one finish callback that two things can trigger: the video ending and, when a video path
 * is given, a delayed skip button. On Android the player is created from act after half a second;
 * on other platforms it is created at once. act also drives resource loading every frame, and the
 * finish callback disposes the stage three seconds after it fires.
 */
package com.elrotro.access;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.videoPlayer.VideoPlayer;

public class LogoStage extends BaseStage {

    /**
     * Null until initVideoPlayer runs; on Android that happens only after act has counted half a
     * second.
     */
    private VideoPlayer vp;
    /**
     * isFinish is set once by onFinish; isDispose keeps dispose from running twice, once by the
     * timer and once by a direct call.
     */
    private boolean isFinish, isDispose;
    private float deltaSum;
    private Resource resource;
    private BaseImage next;
    /**
     * Null selects the default full-screen logo video and no skip button; otherwise it names a
     * video shown at 16:9 with a skip button.
     */
    private String path;
    private Runnable onFinish;

    public LogoStage(String path) {
        super("logoStage");
        this.path = path;
        resource = Resource.getResource();
        isDispose = false;
        // Guarded by isFinish, so a second trigger (the video ending after a skip click, or the
        // reverse) does nothing.
        onFinish = new Runnable() {
            @Override
            public void run() {
                if (!isFinish) {
                    if (vp != null) vp.pause();
                    resource.finishLoading();
                    isFinish = true;
                    // Clears the screen's loading-finished flag so its render loop checks again,
                    // and now sees isFinish as true.
                    BaseScreen.getScreen().setFinishLoading(false);
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            if (!isDispose) {
                                dispose();
                            }
                        }
                    }, 3);
                }
            }
        };
        // Android defers creating the player to act.
        if (Gdx.app.getType() != Application.ApplicationType.Android) {
            initVideoPlayer();
        }
        if (path != null) {
            next = new BaseImage("common/ui/game/next.png");
            // Placed 50 units in from the top-right corner, counting the right-side offset.
            next.setPosition(getOffset(Align.right) - 50, getHeight() - 50, Align.topRight);
            addActor(next);
            next.setTouchable(Touchable.disabled);
            next.setOrigin(Align.center);
            next.setScale(.5f);
            // Starts invisible and untouchable. The action waits 5 s, scales from 0.5 to 1 and
            // fades in over 0.2 s, and only then enables touch, so the first five seconds cannot
            // be skipped.
            next.setColor(1, 1, 1, 0);
            next.addAction(Actions.sequence(Actions.delay(5f),
                    Actions.parallel(Actions.scaleTo(1, 1, .2f), Actions.fadeIn(.2f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    next.setTouchable(Touchable.enabled);
                }
            })));
            next.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first pointer counts. Touch is disabled at once so repeated clicks
                    // cannot queue another bounce, and onFinish runs after the 0.2 s bounce.
                    if (event.getPointer() <= 0) {
                        next.setTouchable(Touchable.disabled);
                        next.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .1f), Actions.scaleTo(1, 1, .1f),
                                Actions.run(onFinish)));
                    }
                }
            });
        }
    }

    public LogoStage() {
        this(null);
    }

    /**
     * The player is created through the game's event bridge and kept behind the other actors. It
     * starts playing once prepared and uses onFinish as its end-of-video callback.
     */
    private void initVideoPlayer() {
        vp = BaseGame.EVENT.createVideoPlayer();
        addActor(vp);
        vp.toBack();
        vp.setOnPrepare(new Runnable() {
            @Override
            public void run() {
                vp.play();
            }
        });
        vp.setOnFinish(onFinish);
        // Without a path the default logo fills the whole stage.
        if (path == null) {
            vp.prepare(resource.file("common/logo/logo.mp4"));
            vp.setSize(getWidth(), getHeight());
        } else {
            vp.prepare(resource.file(path));
            // The width is the stage width minus twice the left offset, and the height follows
            // 16:9. For example, width 1280 with offset 40 gives 1200 by 675, rounded up and
            // centred on whole pixels.
            float x = getOffset(Align.left) * 2;
            float width = getWidth() - x;
            float height = (width / 16) * 9;
            vp.setSize(MathUtils.ceil(width), MathUtils.ceil(height));
            vp.setOrigin(Align.center);
            Base.setPosInt(vp, getWidth() / 2, getHeight() / 2, Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Frame time accumulates until it reaches 0.5 s; the player is created on the frame after
        // that.
        if (vp == null && Gdx.app.getType() == Application.ApplicationType.Android) {
            if (deltaSum >= .5f) {
                initVideoPlayer();
            } else {
                deltaSum += delta;
            }
        }
        // Resource loading advances every frame, whether or not the video is playing.
        resource.update();
    }

    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void dispose() {
        // Runs only once, so the three-second timer and a direct dispose cannot release the player
        // twice.
        if (!isDispose) {
            isDispose = true;
            Gdx.app.log("LogoStage", "dispose");
            if (vp != null) {
                vp.dispose();
            }
            super.dispose();
        }
    }

    @Override
    public boolean onBack() {
        Gdx.app.exit();
        return false;
    }
}
