/*
 * Plays one chapter video inside a stage. The constructors build an mp4 path from the class id,
 * chapter id and index, prepare a VideoPlayer and pair it with a VideoBar. The player starts once
 * it is prepared but stays paused until show() marks the stage visible, and hide() pauses it
 * again. act() fits the video to the stage once, on the first frame the player reports a non-zero
 * size. On back, the last stage of the current chapter ends the chapter itself instead of
 * deferring to the base stage.
 */
package com.elrotro.videoStage;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.elrotro.videoPlayer.VideoBar;
import com.elrotro.videoPlayer.VideoPlayer;

public class VideoStage extends BaseStage {
    protected VideoPlayer video;
    protected VideoBar bar;
    /**
     * Set once the video has been fitted, so act() scales it only a single time.
     */
    private boolean isScale;
    /**
     * Becomes true in show() and is not reset by hide(); the prepare callback reads it to decide
     * whether to pause right after starting.
     */
    private boolean isShow;

    public VideoStage(String chId, Integer index) {
        this(chId, index, VideoType.none);
    }

    public VideoStage(String chId, Integer index, VideoType type) {
        this(chId, index, type, null, null);
    }

    public VideoStage(String chId, Integer index, VideoType type, Integer[] clickVideos) {
        this(chId, index, type, clickVideos, null, 0.8f);
    }

    public VideoStage(String chId, Integer index, VideoType type, Integer[] clickVideos, String[] words) {
        this(chId, index, type, clickVideos, words, 0.8f);
    }

    /**
     * All shorter constructors land here, with a default volume of 0.8. For lauChangeBar the bar
     * gets both language paths and the language button, and the starting language comes from app
     * mode and the default language setting. Every other type prepares the type-0 path.
     */
    public VideoStage(String chId, Integer index, VideoType type, Integer[] clickVideos, String[] words, float volume) {
        super(chId);
        video = BaseGame.EVENT.createVideoPlayer();
        bar = new VideoBar(this, video, type);
        bar.setPoints(clickVideos);
        bar.setWordPath(words);
        addActors(video, bar);
        if (type == VideoType.lauChangeBar) {
            bar.setVideoPaths(getVideoPath(chId, index, 0), getVideoPath(chId, index, 1));
            // Adds the language button to the root immediately before the bar in child order, so
            // it is drawn just behind the bar.
            getRoot().addActorBefore(bar, bar.getBtnLanguage());
            if (BaseGame.EVENT.isAppMode()) {
                if (BaseGame.EVENT.getDefaultLanguageSetting() == 1) {
                    bar.getBtnLanguage().setDrawable("common/ui/game/btn_en.png");
                    bar.getBtnLanguage().setName("en");
                    video.prepare(Resource.getFile(getVideoPath(chId, index, 0)));
                } else {
                    bar.getBtnLanguage().setDrawable("common/ui/game/btn_ch.png");
                    bar.getBtnLanguage().setName("ch");
                    video.prepare(Resource.getFile(getVideoPath(chId, index, 1)));
                }
            } else {
                bar.getBtnLanguage().setDrawable("common/ui/game/btn_ch.png");
                bar.getBtnLanguage().setName("ch");
                video.prepare(Resource.getFile(getVideoPath(chId, index, 1)));
            }
        } else {
            video.prepare(Resource.getFile(getVideoPath(chId, index, 0)));
        }
        video.setVolume(volume);
        // Once prepared, the player is started and, if show() has not run yet, paused again at
        // once, so a stage prepared ahead of time waits until it is shown.
        video.setOnPrepare(new Runnable() {
            @Override
            public void run() {
                video.play();
                if (!isShow)
                    video.pause();
            }
        });
    }

    /**
     * Builds videos/<classId>_<chId>_<index>.mp4, with _en before the extension when type is
     * non-zero; e.g. chId c1, index 3, type 1 gives videos/<classId>_c1_3_en.mp4.
     */
    private String getVideoPath(String chId, int index, int type) {
        return "videos/" + BaseGame.EVENT.getClassId() + "_" + chId + "_" + index + (type == 0 ? "" : "_en") + ".mp4";
    }

    public void asyncLoad() {
    }

    public void act(float delta) {
        super.act(delta);
        // The product check waits until the player reports both dimensions, since the scale
        // factors below divide by the video's width and height.
        if (!isScale && video != null && video.getWidth() * video.getHeight() != 0) {
            isScale = true;
            video.setOrigin(Align.center);
            Base.setPosInt(video, getWidth() / 2, getHeight() / 2, Align.center);
            float w = Gdx.graphics.getWidth();
            float h = Gdx.graphics.getHeight();
            // Usable width: the stage width minus the left offset taken from both sides.
            float sw = getWidth() - getOffset(Align.left) * 2;
            float sh = getHeight();
            if (BaseGame.EVENT.isNew()) {
                // Fits the whole video inside sw×sh keeping its aspect; e.g. sw 1920, sh 1080 and
                // a 1280×720 video give equal ratios, so the scale is 1080/720 = 1.5.
                if (sw / sh >= video.getWidth() / video.getHeight()) {
                    video.setScale(sh / video.getHeight());
                } else {
                    video.setScale(sw / video.getWidth());
                }
            } else {
                // ratio of screen aspect to stage aspect, rounded to two decimals
                float s = w * sh / h / sw;
                s = (float) MathUtils.round(s * 100) / 100;

                // The height-fit or width-fit scale is then squeezed by s on one axis; e.g. screen
                // 2400×1080 with sw 1920 and sh 1080 gives s = 1.25, so a 720-high video scales by
                // 1.5 and scaleX becomes 1.2.
                if (s >= 1) {
                    video.setScale(sh / video.getHeight());
                    video.setScaleX(video.getScaleX() / s);
                } else {
                    video.setScale(sw / video.getWidth());
                    video.setScaleY(video.getScaleY() * s);
                }
            }
            System.out.println("screenWidth:" + w + "\tscreenHeight:" + h + "\tstageWidth:" + sw + "\tstageHeight:" + sh + "\tvideo.scaleX:" + video.getScaleX() + "\tvideo.scaleY:" + video.getScaleY());
        }
    }

    public void show() {
        super.show();
        isShow = true;
        video.play();
    }

    public void hide() {
        video.pause();
        super.hide();
    }

    /**
     * Video stages report a fixed score of 100.
     */
    public int getScore() {
        return 100;
    }

    public VideoPlayer getVideo() {
        return video;
    }

    @Override
    public boolean onBack() {
        // A screen without a finish window (MainScreen2) handles back itself.
        if (BaseScreen.getScreen().getFinishWindow() == null || BaseScreen.getScreen().getFinishWindow().isShow())
            return super.onBack();
        int size = BaseScreen.getScreen().currentChapter().getStages().size;
        // Only a stage that is both the current stage and the last stage of the current chapter
        // finishes here; an empty chapter or any earlier stage falls back to the base handling.
        if (size == 0 || this != BaseScreen.getScreen().currentStage() || this != BaseScreen.getScreen().currentChapter().getStages().get(size - 1)) {
            return super.onBack();
        }
        // Pauses first so playback stops before the finish callback runs, then returns false
        // instead of the base result.
        video.pause();
        getOnFinish().run();
        return false;
    }

    public enum VideoType {
        none, videoBar, controlBar, wordsBar, lauChangeBar
    }
}
