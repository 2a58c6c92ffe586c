/*
 * Runs a six-word speaking exercise: each round shows a word card and its picture, plays the
 * recorded word and then starts speech evaluation of that word. asyncLoad builds the rounds,
 * sounds, recogniser callback and spine animation and places round 0, so it has to run before the
 * intro voice started by show ends, because that voice's finish starts the first round with them.
 * The recogniser's result callback adds a success to the bar, plays praise and calls next, which
 * advances the shared index, swaps what the two reused groups hold and starts the next round, or
 * runs the finish callback after the sixth word.
 */
package com.elrotro.g023;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseSpeech;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.PraiseVoice;
import com.elrotro.widget.SpineGroup;

import java.util.ArrayList;
import java.util.List;

public class Stage023 extends BaseStage {

    private BaseMusic beginMusic;
    private BaseImage bg;
    private BaseImage hat;
    /**
     * Word keys in round order; index selects the current one, and the same strings name the
     * sounds registered in initStage and the text handed to the recogniser.
     */
    private String[] words = {"cloud", "mountain", "sun", "moon", "water", "fire"};
    private List<Step> stepList;
    private BaseSound sounds;
    private SpineGroup magic;
    private BaseSpeech speech;
    /**
     * Both groups are reused across rounds: each round clears them and adds that round's images,
     * so only one word card and one picture are on stage at a time.
     */
    private BaseGroup currentWordImg;
    private BaseGroup currentImg;
    /**
     * Current round, 0 to 5 while playing; next raises it and treats 6 as the end.
     */
    private int index = 0;

    GameBar bar;

    public Stage023(String name) {
        super(name);
    }

    public void asyncLoad() {
        this.initStage();
        this.showStage();
    }

    @Override
    public void show() {
        super.show();
        beginMusic = new BaseMusic(this, "ch1/g023/sound/lvo_ch1_g023.mp3", 1);
        beginMusic.setFinish(new Runnable() {
            @Override
            public void run() {
                playSpeech(words[index]);
            }
        });
        beginMusic.play(false);
    }

    private void initStage() {
        System.out.println("初始化进度条");
        // Progress bar built with 0 and 6; each evaluation result adds one to it, and getScore
        // divides its count by its max.
        bar = new GameBar(this, 0, 6);
        String[] wordPath = {"ch1/g023/image/l00rz001_cloud_word.png", "ch1/g023/image/l00rz001_mountain_word" +
                ".png", "ch1/g023/image/l00rz001_sun_word.png", "ch1/g023/image/l00rz001_moon_word.png",
                "ch1/g023/image/l00rz001_water_word.png", "ch1/g023/image/l00rz001_fire_word.png"};
        String[] imagePath = {"ch1/g023/image/l00rz001_cloud.png", "ch1/g023/image/l00rz001_mountain.png",
                "ch1/g023/image/l00rz001_sun.png", "ch1/g023/image/l00rz001_moon.png", "ch1/g023/image/l00rz001_water" +
                ".png", "ch1/g023/image/l00rz001_fire.png"};
        // Word-card points per round with y measured from the top edge; they are converted with
        // height - y - 42 when placed.
        List<Vector2> wordPoints = new ArrayList<>();
        wordPoints.add(new Vector2(203, 510));
        wordPoints.add(new Vector2(237, 515));
        wordPoints.add(new Vector2(261, 518));
        wordPoints.add(new Vector2(240, 520));
        wordPoints.add(new Vector2(212, 518));
        wordPoints.add(new Vector2(205, 506));
        List<Vector2> points = new ArrayList<>();
        points.add(new Vector2(682, 531));
        points.add(new Vector2(713, 519));
        points.add(new Vector2(682, 553));
        points.add(new Vector2(724, 540));
        points.add(new Vector2(704, 539));
        points.add(new Vector2(720, 530));
        String[] soundsPath = {"ch1/g023/sound/svo_cloud.mp3", "ch1/g023/sound/svo_mountain.mp3",
                "ch1/g023/sound/svo_sun.mp3", "ch1/g023/sound/svo_moon.mp3", "ch1/g023/sound/svo_water.mp3",
                "ch1/g023/sound/svo_fire.mp3"};
        stepList = new ArrayList<>();
        sounds = new BaseSound(this, 1);
        // One Step and one sound per word, each sound registered under its word so
        // sounds.play(words[index]) finds the current clip; the six arrays must stay in the same
        // order.
        for (int i = 0; i < 6; i++) {
            stepList.add(new Step(words[i], wordPath[i], imagePath[i], wordPoints.get(i), points.get(i)));
            sounds.add(words[i], soundsPath[i], 1);
        }
        currentWordImg = new BaseGroup();
        currentImg = new BaseGroup();
        speech = BaseSpeech.getInstance();
        speech.setOnResult(speech.new OnResult(true) {
            @Override
            public void result(boolean isPronunciationRight, int score) {
                System.out.println("score=" + score);
                PraiseVoice.Type type = PraiseVoice.Type.praise;
                // Every result counts one success whatever isPronunciationRight or score say, and
                // next runs only once the praise voice has finished.
                bar.addTimes(true);
                PraiseVoice.getInstance().play(Stage023.this, type, new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        });
        // 加载魔法动画
        magic = new SpineGroup("ch1/g023/anim/magic/l00rz001_magic.atlas");
    }

    private void showStage() {
        System.out.println("加载舞台");
        // 添加背景
        bg = new BaseImage("ch1/g023/image/l00rz001_bg.png");
        hat = new BaseImage("ch1/g023/image/l00rz001_hat.png");
        hat.setPosition(getWidth() - 387, getHeight() - 224);
        addActor(bg);
        addActor(hat);
        // 显示单词卡片
        Step step = stepList.get(index);
        currentWordImg.clear();
        currentWordImg.addActor(step.getWordimage());
        // Stage y grows upwards, so height - y turns the top-based point into stage space and 42
        // more lowers it; point (203, 510) puts the group at height - 552.
        currentWordImg.setPosition(step.getWordPosition().x, getHeight() - step.getWordPosition().y - 42);
        // 显示单词图片
        currentImg.clear();
        currentImg.addActor(step.getImage());
        currentImg.setPosition(step.getImagePosition().x, getHeight() - step.getImagePosition().y - 42);
        addActor(currentWordImg);
        addActor(currentImg);
        // 添加魔法动画
        magic.setPosition(648, 150);
        addActor(magic);
        addActor(bar);
    }

    //播放单词读音，并开启语音识别
    private void playSpeech(String word) {
        // Plays the idle animation once and the word clip; the 2 s delay leaves time for the clip
        // before recording, and the delayed action rereads words[index] then rather than using the
        // word argument.
        magic.playAnim("idle", false);
        sounds.play(word, false);
        addAction(Actions.delay(2, Actions.run(new Runnable() {
            @Override
            public void run() {
                speech.setWords(words[index]);
                speech.start();// 开始录音测评
            }
        })));
    }

    /**
     * Runs from the praise callback: rebuilds both groups the way showStage does and starts the
     * new round's speech; on the sixth call index reaches 6 and the finish callback runs instead,
     * so getOnFinish must be set by then.
     */
    final void next() {
        index++;
        if (index == 6) {
            getOnFinish().run();
        } else {
            Step step = stepList.get(index);
            currentWordImg.clear();
            currentWordImg.addActor(step.getWordimage());
            currentWordImg.setPosition(step.getWordPosition().x, getHeight() - step.getWordPosition().y -
                    42);        // 显示单词图片
            currentImg.clear();
            currentImg.addActor(step.getImage());
            currentImg.setPosition(step.getImagePosition().x, getHeight() - step.getImagePosition().y - 42);
            playSpeech(this.words[index]);
        }
    }

    /**
     * Integer percentage: with a max of 6, four successes give 400 / 6 = 66.
     */
    public int getScore() {
        return this.bar.getTimes() * 100 / bar.getMaxTimes();
    }
}
