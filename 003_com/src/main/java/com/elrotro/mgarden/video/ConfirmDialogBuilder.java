package com.elrotro.mgarden.video;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.dialog.ConfirmDialog;
import com.elrotro.mgarden.utils.widgets.GameStage;

import net.mwplay.nativefont.NativeLabel;

/**
 * A confirm/cancel question: the one-button ConfirmDialog with its button split into "确定" and
 * "取消". Cancelling, or a tap beside the panel, runs the cancel callback.
 */
public class ConfirmDialogBuilder {
    private String title = "提示";
    private String message = "";

    public ConfirmDialogBuilder withDefaults() {
        title = "提示";
        return this;
    }

    public ConfirmDialogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        return message(message);
    }

    public ConfirmDialogBuilder build() {
        return this;
    }

    public ConfirmDialog show(GameStage stage, Runnable onConfirm, final Runnable onCancel) {
        final ConfirmDialog dialog = new ConfirmDialog(stage, title, message, onConfirm);
        Actor mask = dialog.getChildren().first();
        Group panel = (Group) dialog.getChildren().peek();
        Label confirm = (Label) panel.getChildren().peek();
        confirm.setWidth(panel.getWidth() / 2);
        confirm.setX(panel.getWidth() / 2);

        Label.LabelStyle style = new Label.LabelStyle(confirm.getStyle());
        style.background = ((NinePatchDrawable) style.background).tint(Color.GRAY);
        NativeLabel cancel = new NativeLabel("取消", style);
        cancel.setSize(panel.getWidth() / 2, confirm.getHeight());
        cancel.setAlignment(confirm.getLabelAlign());
        panel.addActor(cancel);

        ClickListener cancelled = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.remove();
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        };
        cancel.addListener(cancelled);
        mask.addListener(cancelled);
        return dialog;
    }
}
