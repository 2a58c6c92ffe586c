/*
 * Runs an English pronunciation drill over a list of words. For each word it shows a picture and
 * letter images, plays prompts and the recorded word, then starts recognition on the shared
 * BaseSpeech instance. During playback it colours each word group by its judged quality. show
 * starts the first word after an intro voice line. Each recognition result goes to score, which
 * advances the progress bar and, after three seconds, either calls startWord for the next word or
 * runs the stage's finish callback. Timing is built from chained scene2d actions, mostly queued on
 * the mic actor. The shared wordIndex selects the picture, audio and text at every step.
 */
package com.elrotro.record;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseSpeech;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.net.record.MDD;
import com.elrotro.net.record.ResultBean;
import com.elrotro.widget.SpineGroup;

import java.util.Locale;

public class RecordStageEN extends BaseStage {

    private SpineGroup head;
    private SpineGroup mic;
    private SpineGroup waveShort;
    private SpineGroup waveScore;
    private BaseGroup bgWord;
    private BaseImage imgPic;
    private TextImage imgText;
    private GameBar bar;
    private TextureAtlas alphabet;

    /**
     * Singleton recogniser. asyncLoad installs this stage's result callback on it, so recognition
     * results only reach this stage after asyncLoad has run.
     */
    private BaseSpeech speech = BaseSpeech.getInstance();

    /**
     * Stays true until the first word's recording, so the extra "follow" prompt and its 1.8 s wait
     * happen once per stage.
     */
    private boolean firstRecord = true;

    private String[] imgPath;   //每个单词对应的图片路径
    private String[] words;
    /**
     * Shared index into words, imgPath and wordMusics. Only the delayed step in score advances it.
     */
    private int wordIndex;
    private BaseMusic[] wordMusics;

    private BaseSound sounds;

    public RecordStageEN(String name, Class<?> resClz, String[] words) {
        super(name);
        this.words = words;
        alphabet = (TextureAtlas) Resource.getResource().get("common/record/recordStageEN/img/alphabet.atlas");
        sounds = new BaseSound(this);
        try {
            // The resource classes are nested classes of resClz, loaded through the lesson class
            // loader. Their static String fields hold the asset paths.
            Class<?> imgClz = BaseGame.getLessonLoader().loadClass(resClz.getName() + "$img");
            Class<?> soundClz = BaseGame.getLessonLoader().loadClass(resClz.getName() + "$sound");
            imgPath = new String[words.length];
            wordMusics = new BaseMusic[words.length];
            for (int i = 0; i < words.length; i++) {
                // Key derivation, for example "don't stop" becomes "DONT_STOP", which is read from
                // DONT_STOP_PNG and LVO_DONT_STOP_MP3. Locale.ENGLISH keeps upper-casing
                // independent of the device locale.
                String temp = words[i].toUpperCase(Locale.ENGLISH).replace("'", "").replace(" ", "_");
                imgPath[i] = (String) imgClz.getDeclaredField(temp + "_PNG").get(null);
                wordMusics[i] = new BaseMusic(this, (String) soundClz.getDeclaredField("LVO_" + temp + "_MP3").get(null), 1f);
            }
        } catch (Exception e) {
            // Any reflection failure is only printed. Entries after the failing word stay null, or
            // the arrays stay unset if a class could not be loaded.
            e.printStackTrace();
        }
    }

    @Override
    public void asyncLoad() {
        bgWord = new BaseGroup("common/record/recordStageEN/img/rgb888_bg_words.png");
        // The background shifts 71 px left unless BaseGame.EVENT.isNew() is true.
        bgWord.setPosition(BaseGame.EVENT.isNew() ? 0 : -71, 0);

        // The bar is given 0 and words.length, one step per word. score adds a step after each
        // result.
        bar = new GameBar(this, 0, words.length);

        addActors(bgWord, bar);

        waveShort = new SpineGroup("common/record/recordStageEN/anim/quxian.atlas");
        waveShort.setSizeToSpine();
        waveShort.setPosition(160, 235);

        waveScore = new SpineGroup("common/record/recordStageEN/anim/quxian.atlas");
        waveScore.setSizeToSpine();
        waveScore.setPosition(1075, 235);

        head = new SpineGroup("common/record/recordStageEN/anim/dog.atlas");
        head.setSizeToSpine();
        head.setPosition(164, 578, Align.left);
        head.playAnim("idle", true);

        mic = new SpineGroup("common/record/recordStageEN/anim/maikefeng1.atlas");
        mic.setSizeToSpine();
        mic.setPosition(1083, 490);
        Base.intPos(mic);
        mic.playAnim("bz_idle", true);

        imgPic = new BaseImage();
        imgText = new TextImage(alphabet);

        bgWord.addActors(head, waveShort, mic, waveScore, imgPic, imgText);

        sounds.add("start", "common/record/recordStageEN/sound/svo_start.mp3");
        sounds.add("follow", "common/record/recordStageEN/sound/svo_follow.mp3");
        sounds.add("again", "common/record/recordStageEN/sound/svo_again.mp3");
        sounds.add("mic", "common/sound/sfx_mic.mp3");
        sounds.add("score", "common/record/recordStageEN/sound/sfx_score.mp3");
        sounds.add("passed", "common/record/recordStageEN/sound/sfx_passed.mp3");
        sounds.add("unpassed", "common/record/recordStageEN/sound/sfx_unpassed.mp3");

        for (int i = 1; i <= 6; i++) {
            // Registers result1 to result6. replace swaps the only "1" in the path, so result3
            // maps to svo_record3.mp3.
            sounds.add("result" + i, "common/record/recordStageEN/sound/svo_record1.mp3".replace("1", i + ""));
        }

        // Callback installed on the shared speech instance. result returns the mic and score wave
        // to idle before scoring.
        BaseSpeech.OnResult result = speech.new OnResult(true, false) {
            @Override
            public void result(boolean pass, int score) {
                mic.playAnim("bz_idle", true);
                waveScore.playAnim("qixian_idle", true);

                RecordStageEN.this.score(pass, score);
            }

            @Override
            public void onPlayBackStart() {
                mic.playAnim("bz_atk2", true);
                waveShort.playAnim("qixian_idle", true);
                waveScore.playAnim("qixian_atk", true);

                // When getResultBean returns null, no letters are coloured.
                ResultBean resultBean = getResultBean();
                if (resultBean != null) {
                    Color color;
                    // Walks the result's word list in step with imgText.imgArray, so it expects at
                    // least as many judged words as displayed word groups. Times are in
                    // milliseconds: start 500 and end 1200 give each letter a 0.5 s delay, then a
                    // 0.7 s colour tween, so a word lights up as playback reaches it. Correct and
                    // Fair share one colour, Unclear and Error share another, and anything else is
                    // white.
                    for (int i = 0; i < imgText.imgArray.size; i++) {
                        float startTime = resultBean.getWords().get(i).getStart() / 1000f;
                        float endTime = resultBean.getWords().get(i).getEnd() / 1000f;
                        if (resultBean.getWords().get(i).getMdd() == MDD.Correct) {
                            color = new Color(0x3DEE25FF);
                        } else if (resultBean.getWords().get(i).getMdd() == MDD.Fair) {
                            color = new Color(0x3DEE25FF);
                        } else if (resultBean.getWords().get(i).getMdd() == MDD.Unclear) {
                            color = new Color(0xFD3B3BFF);
                        } else if (resultBean.getWords().get(i).getMdd() == MDD.Error) {
                            color = new Color(0xFD3B3BFF);
                        } else {
                            color = Color.WHITE;
                        }

                        for (int j = 0; j < imgText.imgArray.get(i).getChildren().size; j++) {
                            imgText.imgArray.get(i).getChildren().get(j).addAction(Actions.sequence(
                                    Actions.delay(startTime),
                                    Actions.color(color, endTime - startTime)
                            ));
                        }
                    }
                }
            }

            @Override
            public boolean onError() {
                // On a recognition error the "again" prompt plays, and after 3 s the whole record
                // sequence restarts for the same word, since wordIndex is unchanged.
                sounds.play("again", false);
                mic.addAction(Actions.delay(3, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        record();
                    }
                })));
                return true;
            }

            @Override
            public void onVolumeChanged(int volume) {
                // Above 10 the short wave switches to its active loop, below 10 to idle, and
                // exactly 10 leaves it as it is. clearActions drops a pending switch, so only the
                // latest change within 0.5 s takes effect.
                if (volume > 10) {
                    waveShort.clearActions();
                    waveShort.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            waveShort.playAnim("qixian_atk", true);
                        }
                    })));
                } else if (volume < 10) {
                    waveShort.clearActions();
                    waveShort.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            waveShort.playAnim("qixian_idle", true);
                        }
                    })));
                }
            }
        };
        result.setMark(true);
        speech.setOnResult(result);
    }

    @Override
    public void show() {
        super.show();

        // Paired with wake(false) in hide, so it is held only while the stage is shown.
        BaseGame.EVENT.wake(true);

        head.playAnim("talk", true);
        // The first word starts only after the intro line finishes.
        BaseMusic bmBegin = new BaseMusic(this, "common/record/recordStageEN/sound/lvo_begin.mp3");
        bmBegin.play(new Runnable() {
            @Override
            public void run() {
                head.playAnim("idle", true);
                startWord();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        BaseGame.EVENT.wake(false);
    }

    private void score(boolean pass, int score) {
        // The bar advances on every result, pass or not.
        bar.addTimes(true);
        // MathUtils.random(int, int) includes both ends, so this picks one of result1 to result6.
        sounds.play("result" + MathUtils.random(1, 6), false);
        mic.addAction(Actions.delay(3, Actions.run(new Runnable() {
            @Override
            public void run() {
                // wordIndex is advanced 3 s after the result. When it reaches words.length, the
                // finish callback runs instead of another startWord.
                if (++wordIndex >= words.length) {
                    getOnFinish().run();
                } else {
                    startWord();
                }
            }
        })));
    }

    private void startWord() {
        // Horizontal flip: the picture squeezes to 1.1, then to zero width. The drawable is
        // swapped while it is hidden, and then it grows back. record() starts at that hidden
        // midpoint, so the prompt begins while the new picture grows.
        imgPic.addAction(Actions.sequence(
                Actions.scaleTo(1.1f, 1, 0.2f),
                Actions.scaleTo(0, 1, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imgPic.setScale(1);
                        imgPic.setDrawable(imgPath[wordIndex]);
                        // The picture is centred at 50% width and 65% height of the background,
                        // with its pivot at the centre so the squeeze stays centred.
                        Base.setPosInt(imgPic, bgWord.getWidth() * 0.5f, bgWord.getHeight() * 0.65f, Align.center);
                        Base.intPos(imgPic);
                        imgPic.setOrigin(Align.center);
                        imgPic.setScale(0, 1);

                        record();
                    }
                }),
                Actions.scaleTo(1.1f, 1, 0.3f),
                Actions.scaleTo(1, 1, 0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        imgText.setScale(1);
                        // The text is rebuilt only after the picture has grown back, then pops in
                        // vertically from zero height at 42% of the background height.
                        imgText.setWord(words[wordIndex]);
                        Base.setPosInt(imgText, bgWord.getWidth() * 0.5f, bgWord.getHeight() * 0.42f, Align.center);
                        Base.intPos(imgText);
                        imgText.setOrigin(Align.center);
                        imgText.setScale(1, 0);
                        imgText.addAction(Actions.sequence(
                                Actions.scaleTo(1, 1.1f, 0.3f),
                                Actions.scaleTo(1, 1, 0.2f)));
                    }
                })
        ));
    }

    private void record() {
        // Timeline before listening: "start" prompt, 2.2 s wait, the word audio to its end, 0.5 s,
        // then for the first word only "follow" plus 1.8 s, then the mic sound and 0.5 s more.
        // Example with 1 s of word audio: listening starts about 6.0 s after record() for the
        // first word and about 4.2 s for later words.
        head.playAnim("talk", true);
        sounds.play("start", false);
        mic.addAction(
                Actions.sequence(
                        Actions.delay(2.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                wordMusics[wordIndex].play(new Runnable() {
                                    @Override
                                    public void run() {
                                        mic.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                float duration = 0;
                                                if (firstRecord) {
                                                    sounds.play("follow", false);
                                                    firstRecord = false;
                                                    duration = 1.8f;
                                                }
                                                mic.addAction(Actions.sequence(
                                                        Actions.delay(duration),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                head.playAnim("idle", true);
                                                                sounds.play("mic", false);
                                                            }
                                                        }),
                                                        Actions.delay(0.5f),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mic.playAnim("bz_atk", true);
                                                                // setWords must come before start so that
                                                                // recognition scores against the current word.
                                                                speech.setWords(words[wordIndex]);
                                                                speech.start();
                                                            }
                                                        })
                                                ));
                                            }
                                        })));
                                    }
                                });
                            }
                        })
                )
        );
    }

    @Override
    public int getScore() {
        // Integer percentage of bar steps: 3 of 4 gives 75, and 2 of 3 gives 66 because the
        // division truncates.
        return bar.getTimes() * 100 / bar.getMaxTimes();
    }

    /**
     * Builds a row of letter images with one BaseGroup per space-separated word. Index i of
     * imgArray is the group for word i, which onPlayBackStart relies on when colouring.
     */
    private class TextImage extends BaseGroup {
        private TextureAtlas atlas;
        private Array<String> wordArray;
        private Array<BaseGroup> imgArray;

        public TextImage(TextureAtlas atlas) {
            this.atlas = atlas;
            this.wordArray = new Array<>();
            this.imgArray = new Array<>();
        }

        void setWord(String word) {
            // Removes the previous word's groups so the size restarts from zero.
            reset();
            // Consecutive spaces produce empty strings here, and each becomes an empty group.
            String[] words = word.split(" ");
            for (int i = 0; i < words.length; i++) {
                wordArray.add(words[i]);
                BaseGroup group = new BaseGroup();
                imgArray.add(group);
                for (char aChar : words[i].toCharArray()) {
                    // The region name is the character itself, plus "_up" for upper case: 'a'
                    // gives "a" and 'A' gives "A_up". Each letter is placed at the group's current
                    // width, so letters sit edge to edge. The group grows to the letter's right
                    // edge and to the tallest letter.
                    BaseImage img = new BaseImage(atlas.findRegion(aChar + (Character.isUpperCase(aChar) ? "_up" : "")));
                    img.setPosition(group.getWidth(), 0);
                    group.addActor(img);
                    group.setSize(img.getX(Align.right), Math.max(group.getHeight(), img.getHeight()));
                }
                // Words after the first start 20 px past the row's current width.
                group.setPosition(i == 0 ? 0 : getWidth() + 20, 0);
                addActor(group);
                setSize(group.getX(Align.right), Math.max(group.getHeight(), getHeight()));
            }
        }

        void reset() {
            setSize(0, 0);
            wordArray.clear();
            for (int i = 0; i < imgArray.size; i++) {
                // Each word group is emptied before the lists and the row itself are cleared.
                imgArray.get(i).clear();
            }
            imgArray.clear();
            clear();
        }
    }
}
