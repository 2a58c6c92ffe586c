/*
 * Plays a reward animation that presents an item image at the end of a chapter, or otherwise opens
 * the screen's finish window. The constructor posts init to the next frame, so all actors, sounds
 * and the finish window reference are created then. show(score) needs init to have run and the
 * group to sit on a BaseStage. The reward path ends by fading the group and running onfinish; the
 * other path replaces the stage's finish callback and runs it immediately.
 */
package com.elrotro.widget;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseDb;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class Component extends BaseGroup {
    private final float width = BaseGame.WIDTH;
    private final float height = BaseGame.HEIGHT;
    private SpineGroup huode1;
    private SpineGroup huode2;
    private SpineGroup star;
    private SpineGroup light;
    private BaseImage component;
    private BaseImage bg;
    private Runnable onfinish;
    private FinishWindow finishwindow;
    private BaseSound sounds;
    private BaseMusic getcom;


    public Component(final String path) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                init(path);
            }
        });
    }


    private void init(String path) {
        // The current stage and finish window are read when init runs, a frame after construction.
        getcom = new BaseMusic(BaseScreen.getScreen().currentStage(), "common/component/lvo_gongxihuode.mp3");
        finishwindow = BaseScreen.getScreen().getFinishWindow();
        // A 1×1 clear image scaled by Base.w2px(1) and Base.h2px(1) serves as a backdrop; show
        // fades it to alpha 0.6.
        bg = new BaseImage(1, 1);
        bg.setColor(Color.CLEAR);
        bg.setScale(Base.w2px(1), Base.h2px(1));
        addActor(bg);
        huode2 = new SpineGroup("common/component/huode2.atlas");
        huode2.setSizeToSpine();
        huode2.setOrigin(Align.center);
        // Centres huode2 on the BaseGame size; huode1 below is centred horizontally and sits 220
        // below the vertical centre.
        huode2.setPosition(width / 2 - huode2.getWidth() / 2, height / 2 - huode2.getHeight() / 2);
        addActor(huode2);
        huode2.setVisible(false);
        component = new BaseImage(path);
        component.setOrigin(Align.center);
        component.setPosition(width / 2, height / 2, Align.center);
        // Starts hidden at scale 0.4; show grows it to 0.8.
        component.setScale(0.4f);
        // star and light start transparent and are added only once the item has finished growing.
        star = new SpineGroup("common/finishWindow/other/star.atlas");
        star.setPosition(width / 2, height / 2, Align.center);
        star.setColor(1, 1, 1, 0);
        light = new SpineGroup("common/component/base3.atlas");
        light.setScale(0.7f);
        light.setPosition(width / 2, 130, Align.center);
        light.setColor(1, 1, 1, 0);
        huode1 = new SpineGroup("common/component/huode1.atlas");
        huode1.setSizeToSpine();
        huode1.setOrigin(Align.center);
        huode1.setPosition(width / 2 - huode1.getWidth() / 2, height / 2 - 220);

        addActor(component);
        addActor(huode1);
        component.setVisible(false);
        huode1.setVisible(false);
        sounds = new BaseSound(1);
        sounds.add("knock", "common/component/sfx_bonus1_robot.mp3", 1f);
        sounds.add("jump", "common/component/sfx_bonus2_jumpin.mp3", 1f);
    }

    public void show(int score) {
        // The reward plays only when queryChapterComp returns 0 for this user and chapter and the
        // score is at least 80; e.g. a score of 79 always takes the finish-window path.
        if (BaseDb.getInstance().queryChapterComp(BaseGame.EVENT.getUid(), BaseScreen.getScreen().currentChapter().getChapterId()) == 0 && score >= 80) {
            bg.addAction(Actions.alpha(0.6f, 0.3f));
            huode2.setVisible(true);
            getcom.play(false);
            // The rest runs when good-4 completes: huode2 fades while the item and huode1 appear
            // with the knock sound, and huode1 fades out after 2 s.
            huode2.playAnim("good-4", false, new Runnable() {
                @Override
                public void run() {
                    huode2.addAction(Actions.alpha(0, 0.3f));
                    component.setVisible(true);
                    huode1.setVisible(true);
                    sounds.play("knock", false);
                    huode1.playAnim("idle", false);
                    huode1.addAction(Actions.sequence(Actions.delay(2), Actions.alpha(0, 0.5f)));
                    // After 2 s the item scales from 0.4 to 0.8 over 1 s. Then star and light are
                    // added and the item is brought to the front, so it draws above them.
                    component.addAction(Actions.sequence(Actions.delay(2), Actions.scaleTo(0.8f, 0.8f, 1), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sounds.play("jump", false);
                            addActor(star);
                            addActor(light);
                            star.addAction(Actions.alpha(1, 0.3f));
                            light.addAction(Actions.alpha(1, 0.3f));
                            star.playAnim("idle", true);
                            light.playAnim("idle", true);
                            component.toFront();
                        }
                    }), Actions.parallel(
                            Actions.forever(Actions.sequence(Actions.moveBy(0, 8, 0.2f), Actions.moveBy(0, -24, 0.6f), Actions.moveBy(0, 16, 0.4f))),
                            Actions.sequence(Actions.delay(2.5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 2.5 s into the parallel. The bob of +8, -24, +16 sums
                                    // to 0, so each 1.2 s cycle returns the item to its place.
                                    // Because the forever action never completes, the fade and
                                    // onfinish live in the sibling sequence; onfinish runs 0.2 s
                                    // after this 0.3 s fade ends.
                                    addAction(Actions.alpha(0, 0.3f));
                                }
                            }), Actions.delay(0.5f), Actions.run(onfinish)))));
                }
            });
        } else {
            ((BaseStage) getStage()).setOnfinish(new Runnable() {

                // Replaces the stage's finish callback with one that adds the finish window and
                // shows the chapter score, and the line after the callback runs it at once.
                @Override
                public void run() {
                    ((BaseStage) Component.this.getStage()).addActor(finishwindow);
                    finishwindow.show(BaseScreen.getScreen().currentChapter().getScore());
                }
            });
            ((BaseStage) getStage()).getOnFinish().run();
        }
    }

    /**
     * Must be set before show to take effect on the reward path, because Actions.run captures the
     * value when show builds the sequence.
     */
    public void setOnfinish(Runnable onfinish) {
        this.onfinish = onfinish;
    }
}
