/*
 * Builds a modal dialog in a fixed 389x468 panel, centred over a full-stage mask, with a title, a
 * divider, a message and one confirm button, and adds itself to the given stage in the
 * constructor. One 3x3 texture backs the panel, divider, button background and mask through
 * differently tinted nine-patches. It is disposed once, together with the three fonts, when the
 * dialog leaves the stage. The button closes with the callback, while a click on the mask closes
 * without it. close fades out, removes the dialog and then runs the callback, and dismissed keeps
 * that from happening twice.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.widgets.DisposableImage;
import com.elrotro.mgarden.utils.widgets.GameStage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ConfirmDialog extends Group implements Disposable {

    /**
     * Shared by every nine-patch in the dialog, so it is freed only in dispose.
     */
    Texture texture;
    NativeFont titleFont;
    NativeFont messageFont;
    NativeLabel messageLabel;
    NativeFont buttonFont;

    public ConfirmDialog(final GameStage stage, String title, String message, final Runnable callback) {
        // Sized to the stage so the mask covers all of it.
        setSize(stage.getWidth(), stage.getHeight());

        // The panel group; children are placed in its local coordinates, with y pointing up. From
        // the bottom: button 0 to 102, message 102 to 359, divider at 359, title 360 to 468.
        Group shadow = new Group();
        shadow.setSize(389, 468);

        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        // This is the base colour that each tint() multiplies with to get the panel, divider,
        // button and mask colours.
        pixmap.setColor(new Color(0xFFFFFFFE));
        pixmap.fill();
        texture = new Texture(pixmap);
        DisposableImage bg = new DisposableImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
        pixmap.dispose();

        bg.setSize(shadow.getWidth(), shadow.getHeight());
        shadow.addActor(bg);

        titleFont = new NativeFont();
        titleFont.setColor(new Color(0xFDAF00FF));
        titleFont.setSize(36);
        NativeLabel titleLabel = new NativeLabel(title, titleFont, new Color(0xFDAF00FF));
        titleLabel.setSize(shadow.getWidth(), 108);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(0, shadow.getHeight() - titleLabel.getHeight());
        shadow.addActor(titleLabel);

        DisposableImage line = new DisposableImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0xFDAF00FF)));
        line.setSize(334, 3);
        line.setPosition((shadow.getWidth() - line.getWidth()) / 2, shadow.getHeight() - 109);
        shadow.addActor(line);

        messageFont = new NativeFont();
        messageFont.setColor(new Color(0x575757FF));
        messageFont.setSize(30);
        messageLabel = new NativeLabel(message, messageFont, new Color(0x575757FF));
        messageLabel.setAlignment(Align.center);
        messageLabel.setSize(shadow.getWidth(), 257);
        messageLabel.setPosition(0, 102);
        shadow.addActor(messageLabel);

        buttonFont = new NativeFont();
        buttonFont.setColor(Color.WHITE);
        buttonFont.setSize(42);
        Label.LabelStyle buttonStyle = new Label.LabelStyle();
        buttonStyle.font = buttonFont;
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.background = new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0xFDAF00FF));
        // The label's style background is the tinted nine-patch, so the label itself draws the
        // button.
        NativeLabel buttonLabel = new NativeLabel("确定", buttonStyle);
        buttonLabel.setSize(shadow.getWidth(), 102);
        buttonLabel.setAlignment(Align.center);
        buttonLabel.setPosition(0, 0);
        shadow.addActor(buttonLabel);

        buttonLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Overriding touchUp without calling super skips ClickListener's over check, so
                // any release after a press confirms.
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1.0f;
                close(callback);
            }
        });

        // Added before the panel, so the panel draws on top and receives touches inside its area
        // first.
        DisposableImage mask = new DisposableImage(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)).tint(new Color(0x00000055)));
        mask.setSize(getWidth(), getHeight());
        addActor(mask);

        addActor(shadow);
        shadow.setPosition((getWidth() - shadow.getWidth()) / 2, (getHeight() - shadow.getHeight()) / 2);

        // The dialog adds itself to the stage, so callers must not add it again.
        stage.addActor(this);
        // Dismissing through the mask passes no callback, so the callback runs only on confirm.
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close(null);
            }
        });
    }


    @Override
    public void dispose() {
        // Each resource is nulled after release, so a second dispose does nothing. Each font is
        // disposed in its own try, so one failure does not skip the others.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        try {
            if (null != titleFont) {
                titleFont.dispose();
                titleFont = null;
            }
        } catch (Exception e) {
        }
        try {
            if (null != messageFont) {
                messageFont.dispose();
                messageFont = null;
            }
        } catch (Exception e) {
        }
        try {
            if (null != buttonFont) {
                buttonFont.dispose();
                buttonFont = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void setStage(Stage stage) {
        // Removal, including the one at the end of close, triggers dispose.
        super.setStage(stage);
        if (stage == null) {
            dispose();
        }
    }

    private boolean dismissed;

    void close(final Runnable callback) {
        if (!dismissed) {
            dismissed = true;
            // The callback runs after remove, so by then the dialog is already off the stage and
            // disposed.
            addAction(Actions.sequence(
                    Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    })
            ));
        }
    }
}
