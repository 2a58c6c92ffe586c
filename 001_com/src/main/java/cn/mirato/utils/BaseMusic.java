/*
 * Wraps one libGDX Music stream that is created lazily on the first play from a stored file handle
 * and registered with a stage. Non-looping tracks release their Music when they finish and then
 * run the optional finish callback. The handle stays, so a later play creates a new stream,
 * whereas dispose drops the handle and the stage as well.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

public class BaseMusic implements Dispose {
    private Music music;
    private float volume;
    private BaseStage stage;
    private FileHandle handle;
    private Runnable finish;

    public BaseMusic(BaseStage stage, String path, float volume) {
        this(stage, Resource.getFile(path), volume);
    }

    public BaseMusic(BaseStage stage, String path) {
        this(stage, path, 0.5f);
    }

    /**
     * Uses the current stage of the BaseScreen singleton, so a screen must exist when this is
     * constructed.
     */
    public BaseMusic(FileHandle handle, float volume) {
        this(BaseScreen.getScreen().currentStage(), handle, volume);
    }

    public BaseMusic(BaseStage stage, FileHandle handle, float volume) {
        this.stage = stage;
        this.handle = handle;
        this.volume = volume;
    }

    public BaseMusic(String path, float volume) {
        this(BaseScreen.getScreen().currentStage(), path, volume);
    }

    public Music getMusic() {
        return music;
    }

    public void play(final boolean loop) {
        if (music == null && handle != null) {
            music = Gdx.audio.newMusic(handle);
            music.setVolume(volume);
            stage.addmusic(this);
            // The listener keeps the loop value of the call that created the Music; later play
            // calls change looping but not whether completion disposes it.
            music.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    if (!loop) {
                        BaseMusic.this.disposeMusic();
                    }
                    if (finish != null) {
                        finish.run();
                    }
                }
            });
        }
        try {
            music.setLooping(loop);
            // Skips play when the track is already playing, so repeated calls do not restart it.
            if (!music.isPlaying()) {
                music.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(Runnable finish) {
        setFinish(finish);
        play(false);
    }

    public void pause() {
        if (music != null) {
            music.pause();
        }
    }

    public void stop() {
        if (music != null) {
            music.stop();
        }
    }

    public void setFinish(Runnable finish) {
        this.finish = finish;
    }

    public Runnable getFinish() {
        return finish;
    }

    public void disposeMusic() {
        if (music != null) {
            music.dispose();
        }
        music = null;
    }

    @Override
    public void dispose() {
        if (music != null) {
            music.dispose();
        }
        music = null;
        handle = null;
        stage = null;
    }
}
