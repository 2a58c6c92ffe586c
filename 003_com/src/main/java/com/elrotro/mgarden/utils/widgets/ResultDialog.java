/*
 * Full-stage result popup built from Spine animations. When added to a stage, it sizes itself to
 * the stage, loads and plays sounds, builds its actors and runs a timed intro; removal from a
 * stage calls dispose. The intro fades in a dimmer, plays the light, star, background and
 * foreground animations, and inserts the dog above the background. It then adds the win banner and
 * the two buttons at staggered delays. Each button plays touch_up, then calls exit or resume on
 * the stage when the stage is a VideoScreen, and fades the dialog out, which removes it.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.video.VideoScreen;

/**
 * 弹出的结果对话框
 */
public class ResultDialog extends Group implements Disposable {
    /**
     * These actors are created in buildLayout and stay null until the dialog first reaches a
     * stage.
     */
    private AnimationGroup winAnimation;
    private AnimationGroup dogAnimation;
    private AnimationGroup lightAnimation;
    private AnimationGroup background;
    private AnimationGroup foreground;
    private AnimationGroup exitButton;
    private AnimationGroup againButton;
    private AnimationGroup starOne;
    private AnimationGroup starTwo;
    DisposableImage dimmer;
    private Texture whiteTexture;
    SoundManager soundPlayer;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The dialog takes the full stage size before buildLayout runs, because buildLayout
            // positions the children from getWidth and getHeight.
            setSize(stage.getWidth(), stage.getHeight());
            soundPlayer = new SoundManager();
            // Each sound uses its own path as its key. The third sound plays later, when the dog
            // appears.
            soundPlayer.loadSound("window/sound/sfx_ma_dog.mp3", "window/sound/sfx_ma_dog.mp3");
            soundPlayer.loadSound("window/sound/sfx_effect.mp3", "window/sound/sfx_effect.mp3");
            soundPlayer.loadSound("window/sound/svo_dog_win.mp3", "window/sound/svo_dog_win.mp3");
            soundPlayer.playSound("window/sound/sfx_ma_dog.mp3");
            soundPlayer.playSound("window/sound/sfx_effect.mp3");
            buildLayout();
        } else dispose();
    }

    private void buildLayout() {
        winAnimation = new AnimationGroup("window/anim/win.json");
        // Fixed y values such as 360, 220 and 560 are stage units from the bottom, while x
        // positions are fractions of the width.
        winAnimation.setPosition(getWidth() * .5f, 360, Align.center);

        background = new AnimationGroup("window/anim/rz_bg.json");
        background.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);
        foreground = new AnimationGroup("window/anim/rz_fg.json");
        foreground.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        lightAnimation = new AnimationGroup("window/anim/light.json");
        lightAnimation.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        exitButton = new AnimationGroup("window/anim/exit.json");
        // The buttons sit at 45% and 55% of the width, for example at 576 and 704 on a stage 1280
        // wide.
        exitButton.setPosition(getWidth() * .45f, 220, Align.center);
        againButton = new AnimationGroup("window/anim/again.json");
        againButton.setPosition(getWidth() * .55f, 220, Align.center);

        starOne = new AnimationGroup("window/anim/star.json");
        starOne.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        starTwo = new AnimationGroup("window/anim/star.json");
        starTwo.setPosition(getWidth() * .5f, getHeight() * .5f, Align.center);

        // The dog is built here but is added only later in the intro, directly above the
        // background.
        createDog();

        dimmer = new DisposableImage();
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x000000ff));
        pixmap.fill();
        // A 3x3 black texture, stretched as a nine-patch with 1-pixel borders, covers the whole
        // dialog. whiteTexture keeps a reference to it so dispose can free it.
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(whiteTexture = new Texture(pixmap), 1, 1, 1, 1));
        pixmap.dispose();
        dimmer.setDrawable(drawable);
        dimmer.setSize(getWidth(), getHeight());
        // The order of adding sets the draw order: dimmer at the back, then light, stars,
        // background and foreground. The dog is later inserted between background and foreground,
        // and the banner and buttons are appended on top.
        addActor(dimmer);
        addActor(lightAnimation);
        addActor(starOne);
        addActor(starTwo);
        addActor(background);
        addActor(foreground);

        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click waits for touch_up to finish before acting, so the dialog stays in
                // place until that animation ends.
                exitButton.playAnimationThen("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        if (getStage() != null) {
                            if (getStage() instanceof VideoScreen) {
                                ((VideoScreen) getStage()).exit();
                            }
                        }
                        fadeOutAndRemove();
                    }
                });

            }
        });

        againButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                againButton.playAnimationThen("touch_up", false, new Runnable() {
                    @Override
                    public void run() {
                        if (getStage() != null) {
                            if (getStage() instanceof VideoScreen) {
                                ((VideoScreen) getStage()).resume();
                            }
                        }
                        fadeOutAndRemove();
                    }
                });

            }
        });

        playIntro();
    }

    private void fadeOutAndRemove() {
        // The fade-out ends with removal, which sets the stage to null and so runs dispose.
        addAction(Actions.sequence(Actions.fadeOut(.3f), Actions.removeActor()));
    }

    private void createDog() {
        dogAnimation = new AnimationGroup("window/anim/ma_dog.json");
        dogAnimation.setOrigin(Align.bottom);
        dogAnimation.setPosition(getWidth() * .5f, 560, Align.center);
    }

    private void playIntro() {
        starOne.playAnimation("idle", true);
        // The second star starts 0.8 seconds after the first, so the two idle loops run out of
        // phase.
        starTwo.addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                starTwo.playAnimation("idle", true);
            }
        })));
        // The light plays its intro at full speed and then idles at half speed.
        lightAnimation.getAnimation().setTimeScale(1f);
        lightAnimation.playAnimationWithDelay("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                lightAnimation.getAnimation().setTimeScale(.5f);
                lightAnimation.playAnimation("idle", true);
            }
        });

        background.playAnimationWithDelay("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                background.playAnimation("idle", true);
            }
        });

        foreground.playAnimationWithDelay("in", false, 0f, new Runnable() {
            @Override
            public void run() {
                foreground.playAnimation("idle", true);
            }
        });

        // The dimmer animates to 0.6 alpha over 0.3 s. After a further 0.2 s, the dog is inserted
        // and its voice line plays, about 0.5 s after the intro starts.
        dimmer.addAction(Actions.sequence(Actions.alpha(.6f, .3f), Actions.delay(.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActorAfter(background, dogAnimation);
                dogAnimation.playAnimationWithDelay("idle", true, 0f, null);
                soundPlayer.playSound("window/sound/svo_dog_win.mp3");
            }
        }))));


        // The delays in a sequence add up: the banner appears at 0.7 s, the again button at 1.0 s
        // and the exit button at 1.3 s after the intro starts.
        addAction(Actions.sequence(
                Actions.delay(.7f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(winAnimation);
                        winAnimation.playAnimation("idle", false);
                    }
                })),
                Actions.delay(.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(againButton);
                        againButton.playAnimation("in", false);
                    }
                })),
                Actions.delay(.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActor(exitButton);
                        exitButton.playAnimation("in", false);
                    }
                }))));
    }

    @Override
    public void dispose() {
        // Removes all children and actions before freeing the dimmer texture and stopping the
        // sounds.
        clear();
        if (whiteTexture != null) try {
            whiteTexture.dispose();
        } catch (Exception e) {

        }

        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }
}
