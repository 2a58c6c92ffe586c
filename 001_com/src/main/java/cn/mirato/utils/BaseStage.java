package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FillViewport;

import java.util.HashMap;
import java.util.Locale;

/**
 * One step of a chapter (a video, a game) or a screen of its own (logo, menu, progress). The world
 * is BaseGame.WIDTH x BaseGame.HEIGHT and fills the screen; what the screen's aspect cuts off at
 * the sides is given by getOffset. The stage switch calls show() on the incoming and hide() on the
 * outgoing stage; a stage that is done runs getOnFinish().
 */
public class BaseStage extends Stage {
    private Runnable onFinish;
    private final Array<BaseMusic> baseMusics = new Array<BaseMusic>();
    private final Array<BaseSound> sounds = new Array<BaseSound>();
    private Music bgm;
    private boolean disposed;

    public BaseStage(String name) {
        super(new FillViewport(BaseGame.WIDTH, BaseGame.HEIGHT));
        getRoot().setName(name);
    }

    /**
     * Builds the stage's actors from already loaded assets; runs on the screen's executor.
     */
    public void asyncLoad() {
    }

    public void show() {
    }

    /**
     * Stops what the stage plays; its background music is freed and made again by the next
     * playBgm.
     */
    public void hide() {
        for (BaseMusic music : baseMusics) music.stop();
        for (BaseSound sound : sounds) sound.stop();
        disposeBgm();
    }

    public int getScore() {
        return 0;
    }

    /**
     * True lets the screen handle back (return to the menu or exit).
     */
    public boolean onBack() {
        return true;
    }

    public Runnable getOnFinish() {
        return onFinish;
    }

    public void setOnfinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Records a wrong answer (rec_wrong: study_id, u_study_wrong_times) for the running chapter.
     */
    public void setWrong(String studyId) {
        BaseScreen screen = BaseScreen.getScreen();
        String chId = screen != null && screen.currentChapter() != null ? screen.currentChapter().getChapterId() : null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("study_id", studyId);
        map.put("u_study_wrong_times", 1);
        BasePraise.getInstance().insert(BaseGame.EVENT.getUid(), BaseGame.EVENT.getClassId().toUpperCase(Locale.ENGLISH), chId, map);
    }

    /**
     * Loops the track as this stage's background music; a negative volume keeps full volume.
     */
    public void playBgm(String path, float volume) {
        disposeBgm();
        bgm = Resource.getResource().get(path);
        if (bgm != null) {
            bgm.setLooping(true);
            bgm.setVolume(volume < 0 ? 1 : volume);
            bgm.play();
        }
    }

    private void disposeBgm() {
        if (bgm != null) {
            bgm.stop();
            bgm.dispose();
            bgm = null;
        }
    }

    /**
     * x of the visible left edge (Align.left) or right edge (Align.right) of the world.
     */
    public float getOffset(int align) {
        int screenWidth = getViewport().getScreenWidth();
        float visible = screenWidth == 0 ? getWidth() : getWidth() * Gdx.graphics.getWidth() / screenWidth;
        float left = Math.max(0, (getWidth() - visible) / 2);
        if ((align & Align.left) != 0) return left;
        if ((align & Align.right) != 0) return getWidth() - left;
        return 0;
    }

    /**
     * The tracks of this stage that exist now (a one-shot BaseMusic frees its track when done).
     */
    public Array<Music> getMusics() {
        Array<Music> musics = new Array<Music>();
        for (BaseMusic music : baseMusics) {
            if (music.getMusic() != null) musics.add(music.getMusic());
        }
        if (bgm != null) musics.add(bgm);
        return musics;
    }

    public void addmusic(BaseMusic music) {
        if (!baseMusics.contains(music, true)) baseMusics.add(music);
    }

    public void setSounds(BaseSound sound) {
        sounds.add(sound);
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) addActor(actor);
    }

    /**
     * Runs once: a screen may dispose a stage that its chapter disposes again.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;
        hide();
        for (BaseMusic music : baseMusics) music.dispose();
        baseMusics.clear();
        for (BaseSound sound : sounds) sound.dispose();
        sounds.clear();
        super.dispose();
    }
}
