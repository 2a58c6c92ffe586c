package com.elrotro.mgarden.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;
import com.elrotro.videoPlayer.VideoPlayer;

/**
 * Stand-in for the garden's Android video actor (utils.VideoActor) on the desktop: the engine's
 * desktop player (VideoPlayer: a dark frame and an 8-second clock) behind the members that
 * VideoScreen, VideoPanel and LoadingOverlay call, with VideoActor's states (active once loaded,
 * enabled while stopped; onShow when loaded, onHide at the end).
 */
public class DesktopVideoActor extends LifecycleActor {
    private final VideoPlayer player = new VideoPlayer();

    public DesktopVideoActor() {
        player.setOnPrepare(() -> {
            active = true;
            if (onShow != null) onShow.run();
        });
        player.setOnFinish(() -> {
            enabled = true;
            if (onHide != null) onHide.run();
        });
    }

    private static void setVideoPlaying(boolean playing) {
        LearningRegistry.getInstance().getService().setVideoPlaying(playing);
    }

    @Override
    public void load(FileHandle file) {
        player.prepare(file);
        Gdx.app.removeLifecycleListener(lifecycleListener);
        Gdx.app.addLifecycleListener(lifecycleListener);
    }

    /** Plays from where it stands. */
    @Override
    public void onResumeStart() {
        if (active) {
            player.play();
            enabled = false;
            setVideoPlaying(true);
        }
    }

    @Override
    public void onPause() {
        if (active) {
            enabled = true;
            player.pause();
            setVideoPlaying(false);
        }
    }

    /** Stops. */
    @Override
    public void onStart() {
        setVideoPlaying(false);
        player.pause();
        enabled = true;
        active = false;
    }

    @Override
    public boolean isReady() {
        return player.isPlaying();
    }

    @Override
    public int getPriority() {
        return player.currentPosition();
    }

    @Override
    public int getLayer() {
        return player.duration();
    }

    @Override
    public void setLayer(int position) {
        player.seekTo(position);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        player.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (active) {
            player.setBounds(getX(), getY(), getWidth(), getHeight());
            player.draw(batch, parentAlpha);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        onStart();
        player.dispose();
    }
}
