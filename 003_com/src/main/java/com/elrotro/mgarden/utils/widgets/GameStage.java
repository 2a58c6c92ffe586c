package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Base of every garden screen: a Stage on a PolygonSpriteBatch (SpineActor needs it) with a 1280x720
 * design area that extends sideways on wider screens. ScreenTransition sets {@link #screen}, the
 * stage to go back to.
 */
public class GameStage extends Stage {
    public static final float DESIGN_WIDTH = 1280, DESIGN_HEIGHT = 720;

    /** The stage this one was entered from; onBack/exit return to it. */
    public GameStage screen;
    public GameStage previousScreen;

    protected boolean persistent;
    private boolean disposed;
    private final Array<GameStage> screens = new Array<>();
    private final Array<Music> voices = new Array<>();
    private final InputMultiplexer input = new InputMultiplexer();
    private Actor blocker;

    public GameStage() {
        super(new ExtendViewport(DESIGN_WIDTH, DESIGN_HEIGHT), new PolygonSpriteBatch());
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    // ------------ lifecycle hooks

    /** Called by ScreenTransition when this stage becomes the shown one. */
    public void onEnter() {
        onShow();
    }

    /** Called by ScreenTransition on the stage that is being left. */
    public void refresh() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    /** Back key: leaves for the stage this one was entered from. */
    public void onBack() {
        exit();
    }

    public void pause() {
        for (Music music : voices) {
            music.pause();
        }
    }

    /** Switches back to {@link #screen} and disposes this stage once the fade is done. */
    public void exit() {
        final GameStage back = screen;
        ScreenTransition.switchScreen(this, back, new Runnable() {
            @Override
            public void run() {
                onHide();
                dispose();
            }
        });
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /** A persistent stage (the login stage) survives dispose() so it can be shown again. */
    @Override
    public void dispose() {
        if (persistent || disposed) {
            return;
        }
        disposed = true;
        for (Music music : voices) {
            music.dispose();
        }
        voices.clear();
        super.dispose();
        getBatch().dispose();
    }

    // ------------ stages shown on top of this one

    public void addScreen(GameStage stage) {
        screens.add(stage);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (GameStage stage : screens) {
            stage.act(delta);
        }
    }

    @Override
    public void draw() {
        super.draw();
        for (GameStage stage : screens) {
            stage.getViewport().apply();
            stage.draw();
        }
    }

    /** The stages added with addScreen get input first, the last added first of all. */
    public InputProcessor getInputProcessor() {
        input.clear();
        for (int i = screens.size - 1; i >= 0; i--) {
            input.addProcessor(screens.get(i).getInputProcessor());
        }
        input.addProcessor(this);
        return input;
    }

    /** Shows a modal popup above a mask that takes the touches outside it. */
    public void addPopup(Actor mask, Actor popup) {
        addActor(mask);
        addActor(popup);
    }

    /** While busy a transparent full-stage actor swallows every touch (e.g. during a purchase). */
    public void setBlocked(boolean blocked) {
        if (blocked) {
            if (blocker == null) {
                blocker = new Actor();
                blocker.setTouchable(Touchable.enabled);
            }
            blocker.setSize(getWidth(), getHeight());
            addActor(blocker);
        } else if (blocker != null) {
            blocker.remove();
        }
    }

    public void setBusy(boolean busy) {
        setBlocked(busy);
    }

    public void setLoading(boolean loading) {
        setBlocked(loading);
    }

    /** Shows the avatar the child picked (assets://select_head0N); a stage with an avatar overrides it. */
    public void loadAvatar(java.net.URI avatar) {
    }

    // ------------ layout

    /** Width outside the 1280 design area on each side. */
    public float getSidePadding() {
        return Math.max(0, (getWidth() - DESIGN_WIDTH) / 2);
    }

    public float getLeftBound() {
        return getSidePadding();
    }

    public float getRightBound() {
        return getWidth() - getSidePadding();
    }

    public float getUiScale() {
        return Math.min(Gdx.graphics.getWidth() / DESIGN_WIDTH, Gdx.graphics.getHeight() / DESIGN_HEIGHT);
    }

    // ------------ audio

    /**
     * Plays an audio file as Music (voices are long). The returned Music stays in the playing
     * list until it completes or the stage is disposed.
     */
    public Music playVoice(String path, boolean loop, float volume, float pan) {
        final Music music = Gdx.audio.newMusic(Gdx.files.internal(path));
        music.setLooping(loop);
        music.setPan(pan, volume);
        music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music m) {
                voices.removeValue(m, true);
                m.dispose();
            }
        });
        voices.add(music);
        music.play();
        return music;
    }

    public Music playSound(String path, boolean loop, float volume, float pan) {
        return playVoice(path, loop, volume, pan);
    }

    public Array<Music> getPlayingVoices() {
        return voices;
    }

    public Array<Music> getPlayingSounds() {
        return voices;
    }

    public Array<Music> getVoiceQueue() {
        return voices;
    }

    public void addLifecycleActor(LifecycleActor actor) {
        addActor(actor);
        Gdx.app.addLifecycleListener(actor.lifecycleListener);
    }
}
