/*
 * Builds the overlay of video controls shown over a video player: a top bar with a back button and
 * a bottom bar with a play/stop toggle and a draggable progress bar. show() and hide() slide both
 * bars in from or out past the panel's edges and add or remove the panel from the screen. Each
 * frame, act() reads the player's getPriority() and getLayer() into the progress bar and keeps the
 * toggle in step with isReady(). While a drag is in progress, the shared seeking flag stops
 * setProgress from moving the thumb, and releasing the drag passes the chosen fraction back to the
 * player through setLayer.
 */
package com.elrotro.mgarden.video;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.widgets.ActorUtils;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;
import com.elrotro.mgarden.utils.widgets.TintButton;

public class VideoPanel extends Group implements Disposable {
    private TextureAtlas atlas;
    private VideoScreen screen;

    private Group topBar;
    private Group bottomBar;

    private DisposableImage dimBackground;
    private Button playButton;

    private DisposableImage progressTrack;
    private DisposableImage progressFill;
    private DisposableImage progressThumb;

    private LifecycleActor player;

    private TintButton backButton;
    private boolean seeking;

    public VideoPanel(VideoScreen screen) {
        this.screen = screen;

        atlas = (TextureAtlas) Assets.instance().get("classes/videos/video.atlas");
        // The panel spans the screen minus the side padding on both sides, so its local x of 0 is
        // the screen's padding edge.
        setSize(screen.getWidth() - screen.getSidePadding() * 2, screen.getHeight());
        setPosition(screen.getSidePadding(), 0);

        topBar = new Group();
        bottomBar = new Group();

        topBar.setSize(getWidth(), 100f);
        bottomBar.setSize(getWidth(), 120f);
        // Both bars start off-screen
        topBar.setPosition(0f, getHeight(), Align.bottomLeft);
        bottomBar.setPosition(0f, 0f, Align.topLeft);

        dimBackground = new DisposableImage(1, 1);
        dimBackground.setColor(0, 0, 0, 0.6f);
        dimBackground.setSize(bottomBar.getWidth(), bottomBar.getHeight());

        Drawable stopDrawable = new TextureRegionDrawable(atlas.findRegion("stop"));
        Drawable playDrawable = new TextureRegionDrawable(atlas.findRegion("play"));
        playButton = new Button(new Button.ButtonStyle(playDrawable, null, stopDrawable));
        // The style's up image is play and its checked image is stop, so a checked button means
        // playback is running.
        playButton.setPosition(30, bottomBar.getHeight() * 0.5f, Align.left);


        // The nine-patch splits are 20 left, 20 right, 10 top and 10 bottom, so 40 pixels of width
        // are fixed ends; that is why every progress calculation below starts at 40.
        progressTrack = new DisposableImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_big"), 20, 20, 10, 10)));
        progressFill = new DisposableImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_big"), 20, 20, 10, 10)));
        progressThumb = new DisposableImage(atlas, "progress_bar_move_big");
        progressThumb.setSize(progressThumb.getWidth() * 1.5f, progressThumb.getHeight() * 1.5f);
        progressFill.setTouchable(Touchable.disabled);
        progressThumb.setTouchable(Touchable.disabled);

        // This leaves a 20-pixel gap on each side of the track. For example, with a 1000-wide bar
        // and the button's right edge at 110, the track is 850 wide, its right edge is at 980 and
        // its left edge is at 130.
        progressTrack.setWidth(bottomBar.getWidth() - playButton.getRight() - 40);
        progressTrack.setPosition(bottomBar.getWidth() - 20, bottomBar.getHeight() * 0.5f, Align.right);
        progressFill.setPosition(progressTrack.getX(), progressTrack.getY(Align.center), Align.left);
        progressThumb.setPosition(progressFill.getX(), progressFill.getY(Align.center), Align.left);

        setProgress(0);

        ActorUtils.addActors(bottomBar, dimBackground, progressTrack, progressFill, progressThumb, playButton);

        backButton = new TintButton(atlas.findRegion("ic_back"));
        backButton.setPosition(30, topBar.getHeight() - 30, Align.topLeft);
        topBar.addActor(backButton);


        ActorUtils.addActors(this, bottomBar, topBar);

        // With childrenOnly, taps on empty parts of the panel pass through to the player
        // underneath, whose click listener toggles the panel.
        topBar.setTouchable(Touchable.childrenOnly);
        bottomBar.setTouchable(Touchable.childrenOnly);
        setTouchable(Touchable.childrenOnly);

        setupListeners();
    }


    /**
     * Requires setPlayer to have been called first. If an animation is still running, nothing
     * happens, so repeated taps cannot stack animations. The exception is a finished video: its
     * pending actions are cleared so the panel always appears, with the bar full.
     */
    public void show() {

        if(screen.finished) {
            topBar.clearActions();
            bottomBar.clearActions();
            setProgress(1);
        }

        if(bottomBar.getActions().size <= 0) {
            // The top bar's top edge moves to the panel's height and the bottom bar's bottom edge
            // moves to 0, which brings both bars fully inside the panel.
            topBar.addAction(Actions.moveToAligned(0f, getHeight(), Align.topLeft, 0.3f, Interpolation.circleOut));
            bottomBar.addAction(Actions.moveToAligned(0f, 0, Align.bottomLeft, 0.3f, Interpolation.circleOut));
            screen.addActor(this);
            playButton.setChecked(player.isReady());
        }
    }

    public void hide() {
        // These are the reverse of show's moves. Only the bottom bar's sequence removes the panel,
        // which is enough because both slides last 0.3 seconds; a null parent is what VideoScreen
        // later reads as hidden.
        if(bottomBar.getActions().size <= 0) {
            topBar.addAction(Actions.moveToAligned(0f, getHeight(), Align.bottomLeft, 0.3f, Interpolation.circleOut));
            bottomBar.addAction(Actions.sequence(Actions.moveToAligned(0f, 0, Align.topLeft, 0.3f, Interpolation.circleOut), Actions.removeActor(this)));
        }
    }


    private void setupListeners() {
        ClickListener buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button's own listener is added in its constructor and has already toggled the
                // checked state, so isChecked() here is the state the user just asked for.
                Actor button = event.getListenerActor();
                if (button == backButton) {
                    screen.exit();
                } else if(button == playButton) {
                    if(playButton.isChecked()) {
                        // Once playback has finished, play goes through the screen's resume(),
                        // which resets the player, instead of simply continuing.
                        if(screen.finished){
                            screen.resume();
                        }else {
                            player.onResumeStart();
                        }
                    } else {
                        player.onPause();
                    }
                }
            }
        };

        backButton.addListener(buttonListener);
        playButton.addListener(buttonListener);

        progressTrack.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer can drag the thumb; returning true claims the touch so
                // that touchDragged and touchUp follow.
                if(pointer > 0) return false;
                seeking = true;
                // x is clamped to the range 40 to track width, and the thumb's right edge is
                // placed at that x. This matches setProgress's range for progress 0 to 1.
                if(x < 40) x = 40;
                else if(x > progressTrack.getWidth()) x = progressTrack.getWidth();
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(x < 40) x = 40;
                else if(x > progressTrack.getWidth()) x = progressTrack.getWidth();
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Seek to the position under the thumb: the inverse of setProgress (the thumb's
                // right edge runs from 40 to the track's width)
                float progress = (progressThumb.getRight() - progressTrack.getX() - 40) / (progressTrack.getWidth() - 40);
                // The fraction is scaled by the player's current getLayer() value and truncated to
                // an int. For example, 0.5 × 300 gives 150.
                float newPriority = progress * player.getLayer();
                player.setLayer((int)newPriority);
                seeking = false;
            }
        });

        progressFill.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(pointer > 0) return false;
                seeking = true;
                if(x < 40) x = 40;
                else if(x > progressTrack.getWidth()) x = progressTrack.getWidth();
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(x < 40) x = 40;
                else if(x > progressTrack.getWidth()) x = progressTrack.getWidth();
                progressThumb.setX(progressTrack.getX() + x - progressThumb.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float progress = (progressThumb.getRight() - progressTrack.getX() - 40) / (progressTrack.getWidth() - 40);
                float newPriority = progress * player.getLayer();
                player.setLayer((int)newPriority);
                seeking = false;
            }
        });
    }

    /**
     * The fill's width runs from 40 at progress 0 to the track's width at 1. With a 540-wide
     * track, 0.5 gives 40 + 500 × 0.5 = 290. The thumb's right edge is aligned to the fill's right
     * edge unless the user is dragging it.
     */
    public void setProgress(float progress) {
        progressFill.setWidth(40 + (progressTrack.getWidth() - 40) * progress);
        if(!seeking) progressThumb.setX(progressFill.getRight() - progressThumb.getWidth());
    }

    /**
     * The toggle starts checked, which shows the stop image, because a newly set player is
     * expected to play.
     */
    public void setPlayer(LifecycleActor player) {
        this.player = player;
        playButton.setChecked(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(player.isReady()) {
            // Progress is getPriority() divided by getLayer(), computed in float. act() then
            // overrides any click on the toggle every frame, according to isReady().
            setProgress(player.getPriority() * 1f/ player.getLayer());
            playButton.setChecked(true);
        }else{
            playButton.setChecked(false);
        }
    }

    @Override
    public void dispose() {
        // Only the dim background is released here. Any exception it throws is ignored so that
        // teardown by the screen carries on.
        try{if(dimBackground != null) dimBackground.dispose();} catch(Exception ignore){}
    }
}
