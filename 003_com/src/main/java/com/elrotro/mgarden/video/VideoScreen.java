/*
 * Plays a video file on a stage, with a player obtained from LearningRegistry and a VideoPanel
 * overlay that is recreated on each open(). open() loads the file, hands the player to the panel
 * and switches screens. Tapping the player shows or hides the panel. When the player hides, the
 * finished flag is set, the panel is shown and a ResultDialog is added. The panel reads finished
 * to choose between resume() and a plain resume of the player. exit() switches back and calls
 * close() only after the transition ends; close() and dispose() release the player and the panel
 * and null them.
 */
package com.elrotro.mgarden.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;
import com.elrotro.mgarden.utils.widgets.ResultDialog;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;

public class VideoScreen extends GameStage {
    /**
     * Package-private so that VideoPanel can read it.
     */
    boolean finished;
    private FileHandle videoFile;
    protected VideoPanel panel;
    protected LifecycleActor player;

    /**
     * The player is created once and reused across open() calls until close() or dispose() sets it
     * to null.
     */
    private void createPlayer() {
        player =  LearningRegistry.getInstance().getService().getSuperManager();
        // When playback hides, finished is set and the panel is shown, so the next press of play
        // goes through resume() instead of continuing; the result dialog offers again or exit.
        player.setOnHide(new Runnable() {
            @Override
            public void run() {
                finished = true;
                panel.show();
                // Posting the dialog defers it to the next frame instead of adding it in the
                // middle of the hide callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        addActor(new ResultDialog());
                    }
                });
            }
        });

        // Portion is the fraction of the width left after padding. For example, a width of 1000
        // with a padding of 150 gives 0.7. That is below 0.8, so the player is scaled to 70% in
        // both dimensions and centred at x = 150; otherwise it fills the stage.
        float portion = (getWidth() - getSidePadding() * 2) / getWidth();

        if(portion < 0.8f) {
            player.setSize(getWidth() * portion, getHeight() * portion);
            player.setPosition((getWidth() - player.getWidth()) / 2, (getHeight() - player.getHeight()) / 2);
        }else{
            player.setSize(getWidth(), getHeight());
            player.setPosition(0, 0);
        }

        player.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A null parent means the panel is hidden, because hide() ends by removing it.
                if (panel.getParent() == null) {
                    panel.show();
                } else {
                    panel.hide();
                }
            }
        });
    }

    @Override
    public void onBack() {

    }

    /**
     * Clears finished and sets the layer to 0 before resuming, so later play presses on the panel
     * continue normally.
     */
    public void resume() {
        finished = false;
        player.setLayer(0);
        player.onResumeStart();
    }


    public void open(String videoFile) {
        // Any previous panel is detached and disposed so that only one overlay exists; a new one
        // is built with this screen's current size.
        if(panel != null) {
            panel.remove();
            panel.dispose();
            panel = null;
        }

        panel = new VideoPanel(this);
        finished = false;
        // The current screen is recorded before switching, so that exit() can return to it.
        previousScreen = AnalyticsTracker.getInstance().getCurrentScreen();
        if(player == null) createPlayer();
        this.videoFile = Gdx.files.absolute(videoFile);
        player.load(this.videoFile);
        panel.setPlayer(player);
        addLifecycleActor(player);
        ScreenTransition.switchScreen(previousScreen, this, null);
    }

    @Override
    public void pause() {
        super.pause();
        if(player != null) player.onPause();
    }

    /**
     * Safe to call more than once: each part is released only if it is not null and is then set to
     * null, so the next open() rebuilds it.
     */
    public void close() {
        if(player != null) {
            player.onStart();
            player.dispose();
            player.remove();
            player = null;
        }

        if(panel != null) {
            panel.remove();
            panel.dispose();
            panel = null;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        player.onResumeStart();
        // Registers a callback so that each later show event from the player resumes playback as
        // well.
        player.setOnShow(new Runnable() {
            @Override
            public void run() {
                player.onResumeStart();
            }
        });
    }

    @Override
    public void exit() {
        // close() runs only after the transition ends, so the video stays on stage while the
        // screens switch. The screen returned to keeps its own back target, not this stage.
        final GameStage back = previousScreen.screen;
        ScreenTransition.switchScreen(this, previousScreen, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        previousScreen.screen = back;
    }

    @Override
    public void dispose() {
        super.dispose();
        if(player != null) {
            player.dispose();
            player.remove();
            player = null;
        }

        if(panel != null) {
            panel.remove();
            panel.dispose();
            panel = null;
        }
    }
}
