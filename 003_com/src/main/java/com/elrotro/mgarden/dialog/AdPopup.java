/*
 * Shows a locally stored ad image centred over a full-stage mask, with a close button, and
 * dismisses itself when the mask, the close button or the ad is clicked. The constructor only
 * loads the ad texture and the close button. Layout, the mask and all listeners are built in
 * setStage once the group is attached, and detaching from a stage disposes the textures. The
 * overridden addAction animates the ad image and only then shows and enables the close button,
 * while addPlainAction reaches the group's own action list. close fades and shrinks the ad, then
 * removes the group, which leads to setStage(null) and disposal.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.data.PopupADResponse;

import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import java.util.HashMap;
import java.util.Map;

public class AdPopup extends Group implements Disposable {
    /**
     * Created in setStage and released in dispose; it stays null until the group is first given a
     * stage.
     */
    Texture maskTexture;

    public AdPopup(final PopupADResponse.PopupADInfo adInfo) {
        // The third argument turns on mipmaps, which keeps the ad readable when it is scaled down
        // in setStage.
        adTexture = new Texture(Gdx.files.absolute(adInfo.getLocalPath()), Pixmap.Format.RGBA8888, true);
        adImage = new DisposableImage(adTexture);
        adImage.setOrigin(Align.center);
        setOrigin(Align.center);

        closeButton = new DisposableImage("main/imgs/ad_close.png");
        closeButton.getColor().a = 0.6f;
        // The button ignores touches until the entry action passed to addAction finishes, so it
        // cannot be hit during the opening animation.
        closeButton.setTouchable(Touchable.disabled);

        this.adInfo = adInfo;
    }

    @Override
    protected void setStage(final Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof GameStage) {
                // The usable width is the GameStage's left-to-right bounds, not the stage width.
                // Example: bounds 1280 wide and a 1500x1000 image gives 1180x786.67; with a group
                // height of 720 the second step gives 930x620.
                float width = ((GameStage) stage).getRightBound() - ((GameStage) stage).getLeftBound();
                if (adImage.getWidth() >= width) {
                    adImage.setSize(width - 100, (width - 100) * adImage.getHeight() / adImage.getWidth());
                    // The height check runs only inside the width branch, so an image narrower
                    // than the bounds but taller than the stage keeps its size.
                    if (adImage.getHeight() >= getHeight()) {
                        adImage.setSize(adImage.getWidth() * (getHeight() - 100) / adImage.getHeight(), getHeight() - 100);
                    }
                }
            }

            // A 3x3 pixmap filled with one colour becomes a nine-patch with 1-pixel edges, so it
            // stretches to any size.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x00000088));
            pixmap.fill();
            maskTexture = new Texture(pixmap);
            maskImage = new DisposableImage(new NinePatchDrawable(new NinePatch(maskTexture, 1, 1, 1, 1)));
            // The pixmap can be freed here because the Texture already holds its pixels.
            pixmap.dispose();

            maskImage.setSize(getWidth(), getHeight());
            addActor(maskImage);

            // The ad image is added after the mask, so a tap on the ad reaches the ad's listener,
            // and this listener only handles taps outside it.
            maskImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });

            adImage.setPosition((stage.getWidth() - adImage.getWidth()) / 2, (stage.getHeight() - adImage.getHeight()) / 2);
            addActor(adImage);

            // Centres the close button on the ad's top-right corner, so half of it hangs outside
            // the image.
            closeButton.setPosition(adImage.getX() + adImage.getWidth() - closeButton.getWidth() / 2, adImage.getY() + adImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);

            closeButton.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Overriding touchUp without calling super skips ClickListener's
                    // over-the-actor check, so any release after a press closes the popup.
                    // touchDown sets the red channel to 0.8 as press feedback, and this restores
                    // it.
                    event.getListenerActor().getColor().r = 1.0f;
                    close();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }
            });
            adImage.addListener(adClickListener);
        } else {
            // Removal from the stage releases both textures.
            dispose();
        }
    }

    /**
     * Set once by close, so repeated taps do not restart the closing animation.
     */
    private boolean closing;

    void close() {
        try {
            // Drops actions queued on the group itself, such as the delayed close from
            // adClickListener. Actions on the ad image and the mask are separate and are not
            // affected.
            clearActions();
            if (!closing) {
                closing = true;
                closeButton.setVisible(false);
                maskImage.addAction(Actions.fadeOut(0.5f));
                // Shrinks the ad about the centre origin set in the constructor, then removes the
                // group, which leads to dispose.
                adImage.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeOut(0.5f),
                                Actions.scaleTo(0, 0, .5f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                            }
                        })
                ));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DisposableImage adImage;
    DisposableImage maskImage;

    private Texture adTexture;

    DisposableImage closeButton;

    /**
     * Queues the action on the group itself, bypassing the override below, which sends actions to
     * the ad image.
     */
    public void addPlainAction(Action action, boolean plain) {
        super.addAction(action);
    }

    // Plays the action on the ad image, then makes the close button usable.
    @Override
    public void addAction(Action action) {
        // The caller's action starts from zero scale and 0.3 alpha on the ad image.
        adImage.setScale(0);
        adImage.getColor().a = 0.3f;

        adImage.addAction(Actions.sequence(
                action,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setTouchable(Touchable.enabled);
                        closeButton.setVisible(true);
                    }
                })
        ));
        // Hidden until the sequence above reaches its run step.
        closeButton.setVisible(false);
    }

    /**
     * Wraps close so it can be scheduled with Actions.run.
     */
    Runnable closeAction = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    PopupADResponse.PopupADInfo adInfo;

    /**
     * Handles a single click: it removes itself, then queues close after 0.3 s on the group. Only
     * when ad_url is non-empty does it log ad_click_event with the ad id and the time, then open
     * the URL. Open mode 0 uses openInBrowser and any other value uses openUrl, and both paths set
     * a GameStage to blocked. The group is still on the stage at this point because the close is
     * delayed.
     */
    public ClickListener adClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            adImage.removeListener(this);
            clearActions();
            addPlainAction(Actions.delay(.3f, Actions.run(closeAction)), true);
            if (adInfo == null || adInfo.getAd_url() == null || adInfo.getAd_url().length() == 0){
                return;
            }
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("ad_id", "" + adInfo.getId());
            extra.put("time", "" + System.currentTimeMillis());
            LearningRegistry.getInstance().getService().logEvent(Gdx.app, "ad_click_event", extra);
            if (adInfo.getOpen_mode() == 0) {
                LearningRegistry.getInstance().getService().openInBrowser(Gdx.app, adInfo.getAd_url());
                if (getStage() != null && getStage() instanceof GameStage) {
                    ((GameStage) getStage()).setBlocked(true);
                }
            } else {
                LearningRegistry.getInstance().getService().openUrl(adInfo.getAd_url());
                if (getStage() != null && getStage() instanceof GameStage) {
                    ((GameStage) getStage()).setBlocked(true);
                }
            }
        }
    };

    @Override
    public void dispose() {
        // Removes children and actions before the textures they draw are released.
        clear();
        if (adTexture != null) {
            adTexture.dispose();
        }
        if (maskTexture != null){
            maskTexture.dispose();
        }
    }
}
