/*
 * Runs a six-round listening game: a word is spoken, its picture shown, and the player taps the
 * matching card among six. asyncLoad loads assets and lays out round 0; show plays the intro
 * voice, whose end speaks the first word, allows taps and starts a 3 s replay loop on the
 * background. Each tap clears clickable, which comes back only through a replay, the wrong-answer
 * animation or the next round. A right tap animates card and picture, and the picture's sequence
 * ends in next, which advances the shared index and rebuilds the round or, after the sixth word,
 * runs the finish callback.
 */
package com.elrotro.g024;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Stage024 extends BaseStage {

    private BaseMusic beginMusic;
    private BaseImage bg;
    private String[] words;
    private String[] imagePath;
    private String[] wordcardPath;
    private String[] soundPath;
    /**
     * Indexed like words, so wordCards[index] is the right card; showStage replaces all six with
     * new cards every round.
     */
    private WordCard[] wordCards;
    private List<ImageCard> images;
    private BaseSound sounds;
    /**
     * Top-based card slots in words order; showStage converts each with height - y.
     */
    private List<Vector2> wordPoints;
    private WordCard currentCard;
    ImageCard currentImg;
    private GameBar bar;
    private int index = 0;
    /**
     * Wrong taps over the whole game; each costs 3 points in getScore.
     */
    private int wrongtimes = 0;
    /**
     * Set by each accepted tap and cleared on every 3 s tick, so a tap suppresses only the next
     * replay.
     */
    private  boolean clicked = false;
    private HashMap<String, String> wrongId;
    /**
     * Gates the card listeners: false until the intro ends in round 0, then set again by replays,
     * the wrong-answer sequence and each later showStage.
     */
    private boolean clickable = false;

    public Stage024(String name) {
        super(name);
    }

    public void asyncLoad() {

        this.initStage();
        this.showStage();
    }

    private void initStage() {
        bg = new BaseImage("ch1/g024/image/l00rz001_bg.png");
        addActor(bg);
        wordCards = new WordCard[6];
        bar = new GameBar(this,0,6);
        wordcardPath = new String[]{"ch1/g024/image/l00rz001_cloud_word.png", "ch1/g024/image/l00rz001_mountain_word" +
                ".png", "ch1/g024/image/l00rz001_sun_word.png", "ch1/g024/image/l00rz001_moon_word.png",
                "ch1/g024/image/l00rz001_water_word.png", "ch1/g024/image/l00rz001_fire_word.png"};
        imagePath = new String[]{"ch1/g024/image/l00rz001_cloud.png", "ch1/g024/image/l00rz001_mountain.png",
                "ch1/g024/image/l00rz001_sun.png", "ch1/g024/image/l00rz001_moon.png", "ch1/g024/image/l00rz001_water" +
                ".png", "ch1/g024/image/l00rz001_fire.png"};
        soundPath = new String[]{"ch1/g024/sound/svo_cloud.mp3", "ch1/g024/sound/svo_mountain.mp3",
                "ch1/g024/sound/svo_sun.mp3", "ch1/g024/sound/svo_moon.mp3", "ch1/g024/sound/svo_water.mp3",
                "ch1/g024/sound/svo_fire.mp3"};
        words = new String[]{"cloud", "mountain", "sun", "moon", "water", "fire"};
        sounds = new BaseSound(this, 1);
        // Sounds are keyed by word, so every play(words[index]) picks the clip for the current
        // round.
        for (int i = 0; i < 6; i++) {
            sounds.add(words[i], soundPath[i], 1);
        }
        initPoint();
        initImages();
        // Maps each word to the string passed to setWrong when the player misses that word.
        wrongId = new HashMap<>();
        wrongId.put("cloud","rz_cha0001");
        wrongId.put("sun","rz_cha0002");
        wrongId.put("moon","rz_cha0003");
        wrongId.put("mountain","rz_cha0004");
        wrongId.put("water","rz_cha0005");
        wrongId.put("fire","rz_cha0006");
    }

    private void initPoint() {
        wordPoints = new ArrayList<>();
        wordPoints.add(new Vector2(715, 272));
        wordPoints.add(new Vector2(728, 654));
        wordPoints.add(new Vector2(964, 654));
        wordPoints.add(new Vector2(729, 469));
        wordPoints.add(new Vector2(940, 469));
        wordPoints.add(new Vector2(941, 272));
    }

    private void initImages() {
        // Top-based picture points in words order; showStage places each picture at height - y.
        List<Vector2> points = new ArrayList<>();
        points.add(new Vector2(166, 582));
        points.add(new Vector2(198, 571));
        points.add(new Vector2(166, 606));
        points.add(new Vector2(208, 593));
        points.add(new Vector2(188, 592));
        points.add(new Vector2(213, 578));
        images = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            images.add(new ImageCard(imagePath[i], points.get(i)));
        }
    }

    @Override
    public void show() {
        super.show();
        beginMusic = new BaseMusic(this, "ch1/g024/sound/lvo_ch1_g024.mp3", 1);
        beginMusic.setFinish(new Runnable() {
            @Override
            public void run() {
                sounds.play(words[index], false);
                clickable=true;
                // Every 3 s: if no tap was accepted since the previous tick and a round is still
                // open, replay the word and reopen taps; either way clear clicked so the following
                // tick can replay.
                bg.addAction(Actions.forever(Actions.delay(3,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!clicked&&index<6) {
                            sounds.play(words[index], false);
                            clickable = true;
                        }
                        clicked=false;
                    }
                }))));
            }
        });
        beginMusic.play(false);
        playBgm("ch1/g024/sound/bgm_ch1.mp3", -1);
    }

    private void showStage() {
        // Round 0's loop is started by show after the intro; later rounds drop the old loop and
        // start a fresh one, so the 3 s count restarts with the new picture.
        if (index!=0){
            bg.clearActions();
            bg.addAction(Actions.forever(Actions.delay(3,Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!clicked&&index<6) {
                        sounds.play(words[index], false);
                        clickable = true;
                    }
                    clicked=false;
                }
            }))));
        }
        currentImg = images.get(index);
        currentImg.setPosition(images.get(index).getPosition().x, getHeight() - images.get(index).getPosition().y);
        currentImg.addAction(Actions.alpha(1, 0.5f));
        addActor(currentImg);

        // Round 0 stays locked until the intro voice ends.
        if (index!=0)
            clickable = true;
        // New cards every round, all starting transparent and fading in over 0.5 s; currentCard is
        // the one whose word matches this round and is the card shaken after a wrong tap.
        for (int i = 0; i < 6; i++) {
            wordCards[i] = new WordCard(words[i], wordcardPath[i]);
            Vector2 point = wordPoints.get(i);
            wordCards[i].setPosition(point.x, getHeight() - point.y);
            wordCards[i].setColor(1, 1, 1, 0);
            wordCards[i].addAction(Actions.alpha(1, 0.5f));
            addActor(wordCards[i]);
            if (wordCards[i].getWord().equals(words[index])) {
                currentCard = wordCards[i];
            }
        }
        for (int i = 0; i < 6; i++) {
            final WordCard card = wordCards[i];
            // Each card is captured as final so its listener knows which card was tapped.
            card.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clearing clickable at once makes further taps wait until the outcome reopens
                    // them, and clicked stops the next tick from replaying.
                    if (clickable) {
                        clickable=false;
                        clicked=true;
                        card.toFront();
                        // Right card: it stops taking touches and bounces to 1.1 and back.
                        if (card.getWord().equals(words[index])) {
                            card.getImage().setOrigin(Align.center);
                            card.setTouchable(Touchable.disabled);
                            card.getImage().addAction(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 0.2f),
                                    Actions.scaleTo(1, 1, 0.2f)));
                            currentImg.getImage().setOrigin(Align.center);
                            // The image's coordinates are local to the card group, so subtracting
                            // the card's position lands the centred image at the stage centre
                            // while it grows to 1.5; then the word is spoken, the image pulses to
                            // 1.8 and back and fades out over 0.8 s.
                            card.getImage().addAction(Actions.sequence(
                                    Actions.parallel(
                                            Actions.moveToAligned(getWidth() / 2 - card.getX(), getHeight() / 2 -
                                                    card.getY(), Align.center, 0.5f),
                                            Actions.scaleTo(1.5f, 1.5f, 0.5f)),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sounds.play(words[index], false);
                                        }
                                    }),
                                    Actions.delay(0.2f),
                                    Actions.scaleTo(1.8f, 1.8f, 0.5f),
                                    Actions.scaleTo(1.5f, 1.5f, 0.5f),
                                    Actions.fadeOut(0.8f)));
                            // The picture waits, pulses, waits and fades for 0.7 + 0.5 + 0.5 + 0.5
                            // + 0.8 = 3 s in all, and only then calls next.
                            currentImg.getImage().addAction(Actions.sequence(
                                    Actions.delay(0.7f),
                                    Actions.scaleTo(1.1f, 1.1f, 0.5f),
                                    Actions.scaleTo(1f, 1f, 0.5f),
                                    Actions.delay(0.5f),
                                    Actions.fadeOut(0.8f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            next();
                                        }
                                    })
                            ));
                            // After 2 s every other card still on stage fades and is removed; the
                            // right card, wordCards[index], only fades out and is not removed
                            // here.
                            for (int i= 0 ; i<6;i++){
                                if (getActors().contains(wordCards[i],false)&&i!=index){
                                    wordCards[i].addAction(Actions.sequence(Actions.delay(2),Actions.alpha(0,0.5f),
                                            Actions.removeActor()));
                                }
                            }
                            bar.addTimes(true);
                        } else {
                            // Wrong tap: counted as a penalty, the right card shakes three times
                            // between 5 and -5 degrees as a hint, and setWrong gets the id mapped
                            // to this round's word.
                            wrongtimes++;
                            currentCard.getImage().setOrigin(Align.center);
                            currentCard.getImage().addAction(Actions.repeat(3,Actions.sequence(
                                    Actions.rotateTo(5, 0.05f),
                                    Actions.rotateTo(-5, 0.1f),
                                    Actions.rotateTo(0, 0.05f)
                            )));
                            System.out.println(wrongId.get(words[index]));
                            setWrong(wrongId.get(words[index]));

                            card.getImage().setOrigin(Align.center);
                            // The wrong card shrinks to nothing over 0.8 s, then the word is
                            // replayed and clicks are allowed again; its image fades and goes.
                            card.getImage().addAction(Actions.sequence(Actions.scaleTo(0, 0,0.8f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sounds.play(words[index],false);
                                            clickable=true;
                                        }
                                    }),Actions.fadeOut(1f),Actions.removeActor()));
                        }
                    }
                }
            });
        }
        addActor(bar);
    }

    /**
     * Rounds 1 to 5 are rebuilt by showStage and the word is spoken at once instead of waiting for
     * a tick; after the sixth word the finish callback runs, so getOnFinish must be set by then.
     */
    private void next() {
        index++;
        if (index == 6) {
            getOnFinish().run();
        } else {
            showStage();
            sounds.play(words[index],false);
        }
    }

    /**
     * Percentage of successes minus 3 per wrong tap, floored at 0: with a max of 6, six successes
     * and two misses give 100 - 6 = 94, while one success and 12 misses give 16 - 36, which
     * becomes 0.
     */
    public int getScore() {
        int score = this.bar.getTimes() * 100 / bar.getMaxTimes() - wrongtimes * 3;
        if (score <= 0)
            score = 0;
        return score;
    }
}
