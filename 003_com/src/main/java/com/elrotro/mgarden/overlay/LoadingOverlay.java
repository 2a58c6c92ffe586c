/*
 * Shows a full-screen loading cover. When added to a stage it fetches an animation actor from the
 * LearningRegistry service and loads the file in paths[0]. It then adds a translucent dimmer, a
 * solid frame and the animation, each centred, in that drawing order. The animation is fitted to a
 * 1280:800 box inside the usable stage area. When the animation reports it has hidden, the overlay
 * removes itself, and removal clears its children and disposes the animation.
 */
package com.elrotro.mgarden.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;

public class LoadingOverlay extends Group implements Disposable {
    LifecycleActor animation;
    private boolean cancelable;
    private String[] paths;

    /**
     * paths needs at least one entry, because loadAnimation reads paths[0] when the overlay joins
     * a stage.
     */
    public LoadingOverlay(boolean cancelable, String... paths) {
        this.cancelable = cancelable;
        this.paths = paths;
    }

    /**
     * The hide callback is set before loading so that the animation's hide removes this overlay.
     * Playback starts right away through onResumeStart, and again each time the show callback
     * runs.
     */
    private void loadAnimation() {
        animation = LearningRegistry.getInstance().getService().getSuperManager();
        animation.setOnHide(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
        animation.load(Gdx.files.internal(paths[0]));
        animation.setOnShow(new Runnable() {
            @Override
            public void run() {
                animation.onResumeStart();
            }
        });
        animation.onResumeStart();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {

            loadAnimation();

            setSize(stage.getWidth(), stage.getHeight());

            //add dimmer
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            // As an RGBA8888 int, 0x88 is black with alpha 136/255, so the scene behind stays
            // partly visible.
            pixmap.setColor(new Color(0x88));
            pixmap.fill();

            DisposableImage dimmer = new DisposableImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            dimmer.setSize(getWidth(), getHeight());
            addActor(dimmer);
            pixmap.dispose();


            //resize animation
            float w, h;

            if(stage instanceof GameStage) {
                // On a GameStage the side padding on both edges is left out of the width available
                // to the animation.
                w=stage.getWidth() - ((GameStage)stage).getSidePadding() * 2;
                h=stage.getHeight();
            }else {
                w=stage.getWidth();
                h=stage.getHeight();
            }
            // Fits the largest 1280:800 box into w by h. Example 1920x1080: 1280*1080/800 = 1728,
            // which fits, so the box is 1728x1080. Example 1024x768: 1228.8 is wider than 1024, so
            // h = 1024*800/1280 = 640.
            if (1280 * h / 800 > w) {
                h = w * 800f / 1280;
            } else {
                w = 1280f * h / 800;
            }
            animation.setSize(w, h);

            pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(new Color(0x807832ff));
            pixmap.fill();

            DisposableImage bg = new DisposableImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            // The frame is 4 px larger than the animation and both are centred, leaving a 2 px
            // border on every side. It is added before the animation so it is drawn beneath it.
            bg.setSize(animation.getWidth()+4, animation.getHeight()+4);
            addActor(bg);
            pixmap.dispose();

            bg.setPosition((getWidth()-bg.getWidth())/2, (getHeight()-bg.getHeight())/2);
            animation.setPosition((getWidth() - animation.getWidth()) / 2, (getHeight() - animation.getHeight()) / 2);
            addActor(animation);

        } else {
            // Detaching drops the dimmer and frame and releases the animation. Adding the overlay
            // again would run the branch above and rebuild everything.
            clearChildren();
            dispose();
        }

    }

    @Override
    public void dispose() {
        // Nulling the field after dispose makes a second dispose call do nothing.
        if (animation != null) {
            animation.onStart();
            animation.dispose();
            animation = null;
        }
    }
}
