package com.elrotro.videoPlayer;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The engine's video player actor, the one BaseEvent hands out on the desktop. Stand-in: no
 * package decodes video for libGDX's desktop backend, so this player shows a plain dark frame
 * (16:9) for a fixed DURATION_MS and keeps the clock of a player (play, pause, seek, position).
 * Its prepare and finish callbacks run on the render thread. The Android player
 * (VideoPlayerAndroid) extends it and plays the file.
 */
public class VideoPlayer extends Actor {
    public static final int DURATION_MS = 8000;
    private static final Color FRAME = new Color(0.1f, 0.12f, 0.25f, 1);

    private Drawable frame;
    private Runnable onPrepare, onFinish;
    private boolean prepared, playing;
    private float position;
    private float volume = 1;

    /**
     * Opens the file; the player takes the video's size and onPrepare runs on the next frame.
     */
    public void prepare(FileHandle file) {
        prepared = false;
        playing = false;
        position = 0;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                setSize(1280, 720);
                if (onPrepare != null) onPrepare.run();
            }
        });
    }

    public void play() {
        if (prepared) playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, DURATION_MS));
    }

    public boolean isPlaying() {
        return playing;
    }

    public int currentPosition() {
        return (int) position;
    }

    public int duration() {
        return DURATION_MS;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setOnPrepare(Runnable onPrepare) {
        this.onPrepare = onPrepare;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playing) {
            position += delta * 1000;
            if (position >= DURATION_MS) {
                position = DURATION_MS;
                playing = false;
                if (onFinish != null) onFinish.run();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (frame == null) frame = BaseImage.getDrawable(FRAME, 1, 1);
        batch.setColor(1, 1, 1, parentAlpha);
        frame.draw(batch, getX() + getOriginX() * (1 - getScaleX()), getY() + getOriginY() * (1 - getScaleY()), getWidth() * getScaleX(), getHeight() * getScaleY());
    }

    public void dispose() {
        frame = null;
        playing = false;
        onPrepare = null;
        onFinish = null;
    }
}
