/*
 * Shows an on-screen helper made of a clickable spine button and a hidden spine dog, and plays
 * voice or sound feedback through it. Each show overload first disables the button and clears its
 * actions, which cancels any delayed restore left on the button by an earlier call. It then plays
 * animations and audio. When the audio ends or a fixed delay passes, it sets the button back to
 * looping idle1, re-enables it and runs the finish callback. A click on the button replays the
 * stored music with the stored start and finish callbacks, but only after setMusic has given it
 * music.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class Assist extends BaseGroup {
    private SpineGroup button;
    private SpineGroup dog;
    private BaseSound assistSound;
    /**
     * Five encouragement clips at volume 0.5; one is picked at random when a wrong answer comes
     * without music.
     */
    private List<BaseMusic> mList;
    /**
     * Music, start and finish are only read by showDefault, so these setters change what a button
     * click plays and calls.
     */
    private BaseMusic music;
    private Runnable start;
    private Runnable finish;

    public Assist(BaseStage stage) {
        this(stage, null);
    }

    /**
     * The button sets the group's size. The dog is added after it, so it draws on top, and it
     * starts fully transparent until a show sequence fades it in.
     */
    public Assist(BaseStage stage, BaseMusic music) {
        this.music = music;
        initMusic();
        button = new SpineGroup("common/dogAssist/anniu.atlas");
        button.setSizeToSpine();
        setSize(button.getWidth(), button.getHeight());
        // Anchored by its top-right corner near the top of the stage, offset from
        // stage.getOffset(Align.right).
        setPosition(stage.getOffset(Align.right) - 50, stage.getHeight() - 10, Align.topRight);
        button.playAnim("idle1", true);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores clicks from any pointer above 0, so a second finger on a touch screen
                // does not start the helper.
                if (event.getPointer() <= 0)
                    showDefault();
            }
        });
        addActor(button);

        dog = new SpineGroup("common/dogAssist/xiaozhushou.atlas");
        // Positioned relative to the group, well to the left of and below the top-right button.
        dog.setPosition(-170, -700);
        dog.playAnim("idle1", true);
        dog.setColor(1, 1, 1, 0);
        addActor(dog);
    }

    private void initMusic() {
        assistSound = new BaseSound(1);
        assistSound.add("show", "common/dogAssist/sfx_show.mp3");
        // Keys are zero-based but file names are one-based: i = 2 adds key praise2 for
        // svo_praise3.mp3, giving keys praise0 to praise3.
        for (int i = 0; i < 4; i++) {
            assistSound.add("praise" + i, "common/dogAssist/sound/svo_praise1.mp3".replace("praise1", "praise" + (i + 1)));
        }

        mList = new ArrayList<>();
        mList.add(new BaseMusic("common/dogAssist/sound/lvo_encourage1.mp3", 0.5f));
        mList.add(new BaseMusic("common/dogAssist/sound/lvo_encourage2.mp3", 0.5f));
        mList.add(new BaseMusic("common/dogAssist/sound/lvo_encourage3.mp3", 0.5f));
        mList.add(new BaseMusic("common/dogAssist/sound/lvo_encourage4.mp3", 0.5f));
        mList.add(new BaseMusic("common/dogAssist/sound/lvo_encourage5.mp3", 0.5f));
    }

    /**
     * Without music a click has no effect.
     */
    public void showDefault() {
        if (music != null)
            show(AssistType.show, music, start, finish);
    }

    public void show(AssistType type, BaseMusic music, Runnable finish) {
        show(type, music, null, finish);
    }

    /**
     * Music-driven variant: the button's restore and the finish callback wait for the music's
     * completion callback instead of a timer. onStart runs synchronously before anything else.
     */
    public void show(AssistType type, final BaseMusic music, Runnable onStart, final Runnable finish) {
        if (onStart != null)
            onStart.run();
        button.setTouchable(Touchable.disabled);
        button.clearActions();
        switch (type) {
            case show:
                // The button plays out once. 0.2 s later the dog becomes visible instantly, plays
                // the show sound and then its appear animation.
                button.playAnim("out", false);
                dog.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dog.addAction(Actions.fadeIn(0));
                                assistSound.play("show", false);
                                dog.playAnim("appear", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the next frame, so the new animations are set
                                        // outside the appear animation's completion callback.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                dog.playAnim("hi", false, dog.animRun("idle1", true));
                                                // Track 1 loops mouth on top of the track-0 hi and
                                                // idle1 animations while the voice plays; clearing
                                                // track 1 afterwards stops only the mouth.
                                                dog.getSpine().getState().addAnimation(1, "mouth", true, 0);
                                                if (music != null)
                                                    music.play(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dog.getSpine().getState().clearTrack(1);
                                                            button.playAnim("idle1", true);
                                                            button.setTouchable(Touchable.enabled);
                                                            // Fades the dog out over 0.3 s; the following
                                                            // fadeOut(0) pins alpha at 0 before finish runs.
                                                            dog.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.sineOut),
                                                                    Actions.fadeOut(0), Actions.run(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (finish != null)
                                                                                finish.run();
                                                                        }
                                                                    })));
                                                        }
                                                    });
                                                else {
                                                    // Without music, the button is restored and finish
                                                    // runs at once.
                                                    button.setTouchable(Touchable.enabled);
                                                    button.playAnim("idle1", true);
                                                    if (finish != null)
                                                        finish.run();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                )));
                break;
            case right:
                // The button loops idle3 until the music finishes.
                button.playAnim("idle3", true);
                music.play(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                        if (finish != null)
                            finish.run();
                    }
                });
                break;
            case wrong:
                // The button plays idle2 once and then loops idle1; the restore after the music
                // sets idle1 again.
                button.playAnim("idle2", false, button.animRun("idle1", true));
                // without a given music, a random encouragement is played
                (music == null ? mList.get(MathUtils.random(0, mList.size() - 1)) : music).play(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true, null);
                        button.setTouchable(Touchable.enabled);
                        if (finish != null)
                            finish.run();
                    }
                });
                break;
        }
    }

    public void show(AssistType type, BaseSound sound, String name, Runnable finish) {
        show(type, sound, name, 1, finish);
    }

    public void show(AssistType type, BaseSound sound, String name, float time, Runnable finish) {
        show(type, sound, name, time, null, finish);
    }

    /**
     * Sound-driven variant: time is a fixed wait in seconds after sound.play, not tied to the
     * sound's length, before the restore and finish run; the four-argument overload passes 1
     * second. The show branch otherwise matches the music variant.
     */
    public void show(AssistType type, final BaseSound sound, final String name, final float time, Runnable onStart, final Runnable finish) {
        if (onStart != null)
            onStart.run();
        button.setTouchable(Touchable.disabled);
        button.clearActions();
        switch (type) {
            case show:
                button.playAnim("out", false);
                dog.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dog.addAction(Actions.fadeIn(0));
                                assistSound.play("show", false);
                                dog.playAnim("appear", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                dog.playAnim("hi", false, dog.animRun("idle1", true));
                                                dog.getSpine().getState().addAnimation(1, "mouth", true, 0);

                                                // The named sound starts together with hi and the
                                                // mouth track, and the wait below is measured from
                                                // this point.
                                                sound.play(name, false);

                                                // This wait runs on the dog, so a later call's
                                                // clearActions on the button does not cancel it.
                                                dog.addAction(Actions.delay(time, Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dog.getSpine().getState().clearTrack(1);
                                                        button.playAnim("idle1", true);
                                                        button.setTouchable(Touchable.enabled);
                                                        dog.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.sineOut),
                                                                Actions.fadeOut(0), Actions.run(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (finish != null)
                                                                            finish.run();
                                                                    }
                                                                })));
                                                    }
                                                })));
                                            }
                                        });
                                    }
                                });
                            }
                        }
                )));
                break;
            case right:
                button.playAnim("idle3", true);
                sound.play(name, false);
                // The delay runs on the button, so the next show call's clearActions cancels both
                // it and its finish.
                button.addAction(Actions.delay(time, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                        if (finish != null)
                            finish.run();
                    }
                })));
                break;
            case wrong:
                button.playAnim("idle2", false, button.animRun("idle1", true));
                sound.play(name, false);
                button.addAction(Actions.delay(time, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                        if (finish != null)
                            finish.run();
                    }
                })));
                break;
        }
    }

    /**
     * Feedback without a callback. right and wrong last for time seconds with no audio. praise
     * plays a random praise clip and always waits 2 seconds. Any other type, including show, only
     * re-enables the button.
     */
    public void show(AssistType type, float time) {
        button.setTouchable(Touchable.disabled);
        button.clearActions();
        switch (type) {
            case right:
                button.playAnim("idle3", true);
                button.addAction(Actions.delay(time, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                    }
                })));
                break;
            case wrong:
                button.playAnim("idle2", false, button.animRun("idle1", true));
                button.addAction(Actions.delay(time, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                    }
                })));
                break;
            case praise:
                // random(0, 3) is inclusive, matching keys praise0 to praise3.
                assistSound.play("praise" + MathUtils.random(0, 3), false);
                button.playAnim("idle3", true);
                button.addAction(Actions.delay(2, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.playAnim("idle1", true);
                        button.setTouchable(Touchable.enabled);
                    }
                })));
                break;
            default:
                button.setTouchable(Touchable.enabled);
                break;
        }
    }

    public void setMusic(BaseMusic music) {
        this.music = music;
    }

    public void setStart(Runnable start) {
        this.start = start;
    }

    public void setFinish(Runnable finish) {
        this.finish = finish;
    }

    public enum AssistType {
        show, right, wrong, praise
    }
}
