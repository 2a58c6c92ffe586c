/*
 * Runs a six-round picture-matching game on a scene2d stage: one picture is shown at a time, and
 * the player taps the word button that belongs to it. The images array sets the order of the
 * rounds, and successTimes is both the round index and the count of correct answers. A correct tap
 * flies the word onto the scene and plays the matched scene object's animation. The callback then
 * calls change(), which either shows the next picture, switches the scene to night after the
 * fourth answer, or fades everything out and runs the finish callback after the sixth. The
 * pictures, words and scene objects are chained through setUserObject, so a button's word leads to
 * its picture and the picture leads to the scene actor it animates.
 */
package com.elrotro.g027;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.SpineGroup;

import java.util.HashMap;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static java.lang.Math.sqrt;

public class Stage027 extends BaseStage{
    private BaseImage dayBg,nightBg,ground,grass,fg,heshui;
    private BaseGroup fillingGroup;
    private BaseImage currentFilling,currentword;

    private BaseImage baiyun,dashan,luori,yueliang,huoba;
    private BaseImage cloud,cloud_btn;
    private SpineGroup mountain,sun,moon,river,fire;
    private BaseImage mountain_btn,sun_btn,moon_btn,water_btn,fire_btn;
    private BaseImage yun,shan,ri,yue,shui,huo;

    /**
     * White overlay that is scaled to the stage's width and height in asyncLoad; change() fades it
     * in and out to hide the swap from day to night.
     */
    private BaseImage shading;
    private WordButton[] buttons;
    private GameBar bar;
    private int totalTimes = 6;
    private int successTimes;
    private int wrongTimes;
    /**
     * Pictures in round order; the entry at successTimes is the one the player must match now.
     */
    private BaseImage[] images;
    /**
     * Screen positions with y measured from the top, read as getHeight() - y and indexed by round:
     * points places each picture, points2 is where the matched word lands.
     */
    private Vector2[] points,points2;
    private ClickListener listener;
    private BaseMusic begin;
    /**
     * Maps a picture's name to the id passed to setWrong when the player taps a wrong button for
     * that picture.
     */
    private HashMap<String,String> wrongId;
    private BaseSound sounds;

    public Stage027(String name) {
        super(name);
        shading = new BaseImage(1, 1);
    }

    @Override
    public void asyncLoad() {
        // The listener must exist before show() builds the buttons, because initButton attaches
        // this one shared instance to all six.
        setListener();
        bar = new GameBar(this, 0, 6);
        dayBg = new BaseImage("ch3/image/day_bg.png");
        nightBg = new BaseImage("ch3/image/night_bg.png");
        ground = new BaseImage("ch3/image/ground.png");
        grass = new BaseImage("ch3/image/grass.png");
        fg = new BaseImage("ch3/image/fg.png");
        shading.setColor(Color.WHITE);
        shading.setScale(getWidth(), getHeight());
        grass.setPosition(68, 270);
        points = new Vector2[]{
                new Vector2(388,281), new Vector2(832,297), new Vector2(31,319),
                new Vector2(955,535), new Vector2(355,332), new Vector2(898,382)
        };
        points2 = new Vector2[]{
                new Vector2(514,257), new Vector2(952,251), new Vector2(153,272),
                new Vector2(1070,489), new Vector2(410,308), new Vector2(948,338)
        };
        wrongId = new HashMap<String,String>();
        wrongId.put("baiyun", "rz_wrd0001");
        wrongId.put("luori", "rz_wrd0002");
        wrongId.put("yueliang", "rz_wrd0003");
        wrongId.put("dashan", "rz_wrd0004");
        wrongId.put("heshui", "rz_wrd0005");
        wrongId.put("huoba", "rz_wrd0006");

        // Order matters: initFilling links pictures to the scene actors made in initBody, and
        // initWord links words to the pictures made in initFilling, so reordering these calls
        // would store null user objects.
        initBody();
        initFilling();
        initWord();
        // Insertion order is draw order; nightBg, moon and fire stay off the stage until change()
        // inserts them at the night switch.
        addActor(dayBg);
        addActor(sun);
        addActor(ground);
        addActor(grass);
        addActor(mountain);
        addActor(cloud);
        addActor(river);
        addActor(fg);
        addActor(fillingGroup);
        addActor(bar);
        initAudio();
    }

    private void initAudio(){
        sounds = new BaseSound(this, 1);
        // Voice keys match the picture names, so touchUp can play images[successTimes].getName()
        // directly.
        sounds.add("baiyun", "ch3/sound/l00rz001_svo_baiyun.mp3", 1);
        sounds.add("dashan", "ch3/sound/l00rz001_svo_dashan.mp3", 1);
        sounds.add("luori", "ch3/sound/l00rz001_svo_luori.mp3", 1);
        sounds.add("yueliang", "ch3/sound/l00rz001_svo_yueliang.mp3", 1);
        sounds.add("heshui", "ch3/sound/l00rz001_svo_heshui.mp3", 1);
        sounds.add("huoba", "ch3/sound/l00rz001_svo_huoba.mp3", 1);
        sounds.add("right", "ch3/sound/l00rz001_sfx_right.mp3", 1);
        sounds.add("wrong", "ch3/sound/l00rz001_sfx_wrong.mp3", 1);
    }

    private void initWord(){
        yun=new BaseImage("ch3/image/yun.png");
        shan=new BaseImage("ch3/image/shan.png");
        ri=new BaseImage("ch3/image/ri.png");
        yue=new BaseImage("ch3/image/yue.png");
        shui=new BaseImage("ch3/image/shui.png");
        huo=new BaseImage("ch3/image/huo.png");

        // Each word's user object is its picture; touchUp compares it with the current picture to
        // decide whether a tap is right.
        yun.setUserObject(baiyun);
        shan.setUserObject(dashan);
        ri.setUserObject(luori);
        yue.setUserObject(yueliang);
        shui.setUserObject(heshui);
        huo.setUserObject(huoba);

        cloud_btn=new BaseImage("ch3/image/cloud_btn.png");
        mountain_btn=new BaseImage("ch3/image/mountain_btn.png");
        sun_btn=new BaseImage("ch3/image/sun_btn.png");
        moon_btn=new BaseImage("ch3/image/moon_btn.png");
        water_btn=new BaseImage("ch3/image/water_btn.png");
        fire_btn=new BaseImage("ch3/image/fire_btn.png");

        // Round order is cloud, mountain, sun, river, moon, fire, so the day part ends after four
        // rounds, when the river is matched, and the moon and fire come after the night switch.
        images = new BaseImage[]{baiyun, dashan, luori, heshui, yueliang, huoba};
    }

    private void initFilling(){
        fillingGroup = new BaseGroup();
        baiyun = new BaseImage("ch3/image/baiyun.png");
        dashan = new BaseImage("ch3/image/dashan.png");
        luori = new BaseImage("ch3/image/luori.png");
        yueliang = new BaseImage("ch3/image/yueliang.png");
        heshui = new BaseImage("ch3/image/heshui.png");
        huoba = new BaseImage("ch3/image/huoba.png");

        // Each picture's user object is the scene actor that success() animates once the picture
        // is matched.
        baiyun.setUserObject(cloud);
        dashan.setUserObject(mountain);
        luori.setUserObject(sun);
        yueliang.setUserObject(moon);
        heshui.setUserObject(river);
        huoba.setUserObject(fire);

        // These names are the keys for both the voice clips and wrongId.
        baiyun.setName("baiyun");
        dashan.setName("dashan");
        luori.setName("luori");
        yueliang.setName("yueliang");
        heshui.setName("heshui");
        huoba.setName("huoba");
    }

    private void initButton(){
        buttons = new WordButton[6];
        Vector2[] points3 = new Vector2[]{
                new Vector2(195, 755), new Vector2(350, 755), new Vector2(503, 755),
                new Vector2(658, 755), new Vector2(812, 755), new Vector2(966, 755)
        };
        Vector2[] points4 = new Vector2[]{
                new Vector2(233, 716), new Vector2(391, 715), new Vector2(548, 712),
                new Vector2(699, 711), new Vector2(849, 714), new Vector2(1003, 714)
        };
        BaseImage[] btns = {cloud_btn, mountain_btn, sun_btn, moon_btn, water_btn, fire_btn};
        BaseImage[] wrongs = {
                new BaseImage("ch3/image/cloud_wrong.png"),
                new BaseImage("ch3/image/mountain_wrong.png"),
                new BaseImage("ch3/image/sun_wrong.png"),
                new BaseImage("ch3/image/moon_wrong.png"),
                new BaseImage("ch3/image/water_wrong.png"),
                new BaseImage("ch3/image/fire_wrong.png")
        };
        BaseImage[] words = {yun, shan, ri, yue, shui, huo};
        for(int i = 0; i < 6; i++){
            buttons[i] = new WordButton(btns[i], wrongs[i], words[i], points3[i], points4[i]);
            // Button positions are stored from the top of the screen, so y is flipped against the
            // stage height.
            buttons[i].setPosition(buttons[i].getPoint().x, getHeight() - buttons[i].getPoint().y);
            buttons[i].addListener(listener);
            // Zero width scale keeps the buttons invisible until the intro voice finishes and the
            // show() callback widens them.
            buttons[i].setScale(0f, 1f);
            buttons[i].setOrigin(Align.center);//设置原点
            addActor(buttons[i]);
        }
    }

    private Runnable setFilling() {
        if (currentFilling != null) {
            // This fade runs when setFilling() is called, that is, when the action is built, not
            // when the returned Runnable runs later, so the old picture and word fade while the
            // delay before the next picture is still counting.
            currentFilling.addAction(sequence(alpha(0, 0.3f),removeActor()));
            currentword.addAction(sequence(alpha(0, 0.3f),removeActor()));
        }
        Runnable fill = new Runnable() {
            @Override
            public void run() {
                // Places the current round's picture at scale 0 and pops it up to 1.08 and back to
                // 1; only after that pop are the buttons made tappable again.
                BaseImage filling = images[successTimes];
                filling.setOrigin(Align.center);//设置原点
                filling.setScale(0);
                filling.setPosition(points[successTimes].x, getHeight() - points[successTimes].y);
                filling.addAction(sequence(scaleTo(1.08f, 1.08f, 0.22f), scaleTo(1f, 1f, 0.1f),Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (successTimes != 0){
                            buttons[successTimes-1].setTouchable(Touchable.disabled);
                            for (int i = 0;i < 6;i++){
                                buttons[i].refresh();
                            }
                        }
                        // Enabling all six also re-enables buttons disabled by wrong taps in the
                        // previous round; the loop below then disables every button whose picture
                        // was already matched in images[0..successTimes-1].
                        setTouchable(true);
                        for (int i = 0; i < 6; i++){
                            for (int j = 0; j < successTimes; j++){
                                if (images[j].equals(buttons[i].getWord_img().getUserObject())){
                                    buttons[i].setTouchable(Touchable.disabled);
                                }
                            }
                        }
                    }
                })));
                fillingGroup.addActor(filling);
                currentFilling = filling;
            }
        };
        return fill;
    }

    private void initBody(){
        cloud = new BaseImage("ch3/image/cloud.png");
        mountain = new SpineGroup("ch3/anim/mountain.atlas");
        sun = new SpineGroup("ch3/anim/sun.atlas");
        moon = new SpineGroup("ch3/anim/moom.atlas");
        river = new SpineGroup("ch3/anim/water.atlas");
        fire = new SpineGroup("ch3/anim/fire.atlas");
        mountain.setSizeToSpine();
        sun.setSizeToSpine();
        moon.setSizeToSpine();
        river.setSizeToSpine();
        fire.setSizeToSpine();
        cloud.setPosition(150,580);
        mountain.setPosition(621,330);
        sun.setPosition(36,120);
        moon.setPosition(147,443);
        river.setPosition(252,0);
        fire.setPosition(802,300);
        cloud.setUserObject(new Vector2(486,688));
        mountain.setUserObject(new Vector2(939, 609));
        sun.setUserObject(new Vector2(153, 528));
        moon.setUserObject(new Vector2(448,658));
        river.setUserObject(new Vector2(1070, 311));
        fire.setUserObject(new Vector2(948,462));
        // success() plays the animation that has the group's own name, so these names must match
        // the animation names in each atlas.
        mountain.setName("mountain");
        sun.setName("sun");
        moon.setName("moom");
        river.setName("water");
        fire.setName("fire");
    }

    @Override
    public void show() {
        super.show();
        initButton();
        // setFilling() runs now, with no previous picture to fade, and the first picture pops in
        // 0.8 seconds later.
        fillingGroup.addAction(delay(0.8f,run(setFilling())));
        begin = new BaseMusic(this, "ch3/sound/l00rz001_lvo_begin.mp3", 1);
        // When the intro voice ends, each button is stretched from width scale 0 to 1.05 over 0.5
        // seconds and then settles at 1.
        begin.setFinish(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 6; i++) {
                    buttons[i].addAction(sequence(scaleTo(1.05f, 1f, 0.5f), scaleTo(1f, 1f, 0.05f)));
                }
            }
        });
        begin.play(false);
        playBgm("ch3/sound/l00rz001_bgm_ch3.mp3", -1);
    }

    private void setListener(){
        listener = new ClickListener(){
            Vector2 initVec = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean allow = true;
                Actor actor = event.getListenerActor();
                // A button that is still animating refuses the touch; returning false also means
                // this listener gets no touchUp for that press.
                if (actor.getActions().size > 0) {
                    allow = false;
                } else {
                    initVec.set(actor.getX(), actor.getY());
                    actor.setOrigin(Align.center);
                    // The press-down duration shrinks as the scale grows: from scale 1 it takes
                    // (1.2 - 1) / 2 = 0.1 seconds.
                    actor.addAction(scaleTo(0.8f, 0.8f, (1.2f - actor.getScaleX()) / 2));
                }
                return allow;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                final WordButton btn = (WordButton)event.getListenerActor();
                btn.setOrigin(Align.center);
                SequenceAction action = new SequenceAction();
                // Button centre and release point, both in stage coordinates because the buttons
                // are direct children of the stage root; releasing more than 65 pixels away counts
                // as a cancelled press.
                final Vector2 pos = new Vector2(btn.getX()+btn.getWidth()/2,btn.getY()+btn.getHeight()/2);
                Vector2 temp = btn.localToStageCoordinates(new Vector2(x, y));
                // released close enough to the button centre
                if (pos.sub(temp).len() < 65){
                    // Correct when the button's word points to the picture of the current round.
                    if (btn.getWord_img().getUserObject().equals(images[successTimes])){
                        sounds.play("right", false);
                        // Every button is locked while the word animates; the next setFilling pop
                        // enables them again.
                        setTouchable(false);
                        // The button keeps a plain face, and its word image is moved onto the
                        // stage so it can fly to the scene.
                        btn.clearChildren();
                        btn.addActor(new BaseImage("ch3/image/button.png"));
                        final BaseImage word = btn.getWord_img();
                        word.setOrigin(Align.center);
                        word.setPosition(btn.getWordPoint().x,getHeight() - btn.getWordPoint().y);
                        addActor(word);
                        // Straight-line distance to the word's target, which sets a flight speed
                        // of 2000 pixels per second: a target 400 pixels away takes 400 / 2000 =
                        // 0.2 seconds.
                        final float distance = (float)sqrt((word.getX()-points2[successTimes].x)*(word.getX()-points2[successTimes].x)
                                +(word.getY()-getHeight()+points2[successTimes].y)*(word.getY()-getHeight()+points2[successTimes].y));
                        sounds.play(images[successTimes].getName(), false);
                        action.addAction(scaleTo(1f,1f,0.2f));
                        action.addAction(run(new Runnable() {
                            @Override
                            public void run() {
                                // successTimes still holds this round's index here, because it is
                                // only incremented in success() at the end of this sequence.
                                SequenceAction wordAction = new SequenceAction();
                                wordAction.addAction(moveTo(points2[successTimes].x, getHeight() - points2[successTimes].y, distance/2000));
                                wordAction.addAction(delay(0.5f,alpha(0f,0.2f)));
                                wordAction.addAction(delay(0.5f,alpha(1f,0.2f)));
                                wordAction.addAction(scaleTo(1.2f,1.2f,0.3f));
                                wordAction.addAction(scaleTo(1f,1f,0.2f));
                                wordAction.addAction(Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        success(btn);
                                    }
                                }));
                                word.addAction(wordAction);
                                // Stored so the next setFilling fades this word out together with
                                // its picture.
                                currentword = word;
                            }
                        }));
                    }else {
                        sounds.play("wrong", false);
                        System.out.println(wrongId.get(images[successTimes].getName()));
                        // Reports the wrong tap under the id for the current picture; the button
                        // is then disabled until the next round re-enables it.
                        setWrong(wrongId.get(images[successTimes].getName()));
                        wrongTimes++;
                        btn.wrong();
                        btn.setOrigin(Align.center);
                        action.addAction(scaleTo(1f, 1f, (1.2f - btn.getScaleX()) / 2));
                        btn.setTouchable(Touchable.disabled);
                    }
                }else{
                    // A release off the button just restores its scale with no sound and no score
                    // change.
                    action.addAction(scaleTo(1f, 1f, 0.2f));
                }
                btn.addAction(action);
            }
        };
    }

    private void success(Actor actor){
        WordButton btn = (WordButton) actor;
        // Follows word to picture to scene actor through the user-object links set up in
        // asyncLoad.
        Actor body = (Actor) ((Actor) btn.getWord_img().getUserObject()).getUserObject();
        bar.addTimes(true);
        // Incrementing here moves the game to the next round before change() reads the count.
        successTimes++;
        // The cloud is a plain image, so it gets the floating action; the other scene objects are
        // Spine groups that play their own animation. Either way change() runs when that first
        // part finishes.
        if (body == cloud){
            cloud.setOrigin(Align.center);
            cloud.addAction(floating(new Runnable() {
                @Override
                public void run() {
                    change();
                }
            }));
        }else if (body instanceof SpineGroup){
            SpineGroup sg = (SpineGroup)body;
            sg.playAnim(sg.getName(), true, new Runnable() {
                @Override
                public void run() {
                    change();
                }
            });
        }
    }

    private void change(){
        // After the fourth correct answer, the sun sinks, the buttons fold away, the white overlay
        // covers the swap to the night background, the moon rises, and then the next picture and
        // the buttons come back before the overlay removes itself.
        if (successTimes == 4){
            System.out.println("\u6362\u80cc\u666f");
            // Moves the sun down until its top edge sits at y = 300, then removes it.
            sun.addAction(sequence(moveBy(0, 300 - sun.getY(Align.top), 1.5f), removeActor()));
            for (int i = 0; i < 6; i++) {//按钮消失
                buttons[i].addAction(sequence(delay(0.5f),scaleTo(0f, 1f,0.5f)));
            }
            shading.setColor(1f, 1f, 1f, 0f);
            addActor(shading);
            shading.addAction(sequence(delay(0.5f), alpha(1f, 1f),run(new Runnable() {
                @Override
                public void run() {
                    dayBg.remove();
                    cloud.remove();
                    // Index 0 places the night background behind every other actor.
                    getRoot().addActorAt(0,nightBg);
                    float moonHeight = moon.getY();
                    // The moon starts with its top edge at y = 300 and rises back to its stored y
                    // over two seconds; it is inserted just before ground so the ground hides its
                    // lower part.
                    moon.setPosition(moon.getX(), 300, Align.topLeft);
                    moon.addAction(moveTo(moon.getX(), moonHeight, 2));
                    getRoot().addActorBefore(ground, moon);
                    getRoot().addActorBefore(fillingGroup, fire);
                }
            }),delay(0.2f),alpha(0f,2f),run(setFilling()),delay(0.2f),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i =0;i < 6;i++){
                                buttons[i].addAction(sequence(scaleTo(1.05f,1f,0.5f),scaleTo(1f,1f,0.05f)));
                            }
                        }
                    }),removeActor()));
        }
        else if (successTimes == 6){
            // Last round: the final word and the pictures fade over three seconds, the buttons
            // fold away, and after one more second the stage's finish callback runs.
            huo.addAction(alpha(0f,3f));
            fillingGroup.addAction(sequence(alpha(0f,3f),run(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0;i < 6;i++){
                                                buttons[i].addAction(sequence(delay(0.5f),scaleTo(0f, 1f,  0.5f)));
                                            }
                                        }
                                    }),delay(1f),run(new Runnable() {
                                        @Override
                                        public void run() {
                                            getOnFinish().run();
                                        }
                                    })));
        }else {
            // Any other round shows the next picture after a 0.8-second pause.
            fillingGroup.addAction(delay(0.8f,run(setFilling())));
        }
    }

    /**
     * Plays a pulse and a 30-pixel drift left, runs the callback once, and then loops forever: a
     * 60-pixel swing right and back, so the actor moves between 30 pixels left and 30 pixels right
     * of where it started, together with a pulse every two seconds.
     */
    private Action floating(Runnable run){
        SequenceAction action = sequence();
        action.addAction(scaleTo(1.05f, 1.05f,0.5f));
        action.addAction(scaleTo(1f,1f,0.5f));
        action.addAction(moveBy(-30,0,1));
        if (run != null){
            action.addAction(run(run));
        }
        SequenceAction forever = sequence();
        forever.addAction(moveBy(60, 0, 2.5f));
        forever.addAction(moveBy(-60,0,2.5f));
        ParallelAction para = parallel(forever(forever),
                forever(sequence(scaleTo(1.05f, 1.05f, 0.5f), scaleTo(1f, 1f, 0.5f), delay(1f))));
        action.addAction(para);
        return action;
    }

    @Override
    public int getScore() {
        // 15 per correct answer, plus 10 once all 6 are done, minus 3 per wrong press. For
        // example, 6 correct and 2 wrong give 90 + 10 - 6 = 94. Never below 0.
        int i = successTimes*15;
        int score = i+((successTimes>=totalTimes)?10:0)-wrongTimes*3;
        return score <= 0 ? 0 : score;
    }

    /**
     * Sets all six buttons on or off together. It does not check which ones were already matched;
     * setFilling does that after calling it.
     */
    public void setTouchable(boolean touchable) {
        for (int i = 0; i < 6; i++) {
            if (touchable){
                buttons[i].setTouchable(Touchable.enabled);
            }else {
                buttons[i].setTouchable(Touchable.disabled);
            }
        }
    }
}
