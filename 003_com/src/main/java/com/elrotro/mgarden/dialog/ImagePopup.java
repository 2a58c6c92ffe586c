/*
 * Shows an image from a path, centred over a full-stage mask, and adds itself to the given stage.
 * Clicking the image starts a fade-out and runs the callback straight away, without waiting for
 * the fade to finish. The mask texture is created in the constructor and disposed when the popup
 * leaves the stage after the fade.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

public class ImagePopup extends Group implements Disposable {

    private Texture texture;

    public ImagePopup(GameStage stage, String path, final Runnable callback) {
        setSize(stage.getWidth(), stage.getHeight());

        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x00000055));
        pixmap.fill();
        texture = new Texture(pixmap);
        DisposableImage mask = new DisposableImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
        pixmap.dispose();

        mask.setSize(getWidth(), getHeight());
        addActor(mask);

        // The image is drawn at its natural size, centred in the stage-sized group.
        DisposableImage img = new DisposableImage(path);
        img.setPosition((getWidth() - img.getWidth()) / 2, (getHeight() - img.getHeight()) / 2);
        addActor(img);

        img.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The closed check stops repeated clicks during the fade from running the callback
                // again. The mask has no listener, so only the image closes the popup.
                if (closed) return;
                close();
                if (callback != null) {
                    callback.run();
                }
            }
        });

        stage.addActor(this);
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            // Called when remove() runs at the end of the fade.
            dispose();
        }
    }

    private boolean closed;

    void close() {
        if (!closed) {
            closed = true;
            addAction(Actions.sequence(
                    Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                        }
                    })
            ));
        }
    }
}
