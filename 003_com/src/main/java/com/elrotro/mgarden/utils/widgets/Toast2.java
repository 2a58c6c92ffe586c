/*
 * Shows a short white message in a translucent dark box near the top of a stage, centred across
 * it. The toast fades in for 0.3 s, holds for 1 s, fades out for 0.3 s and is removed. The font
 * and background are static: they are made on the first attach and shared by every toast until
 * releaseResources frees them. The label is built in setStage, so it exists only once the toast is
 * on a stage.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class Toast2 extends Group {
    String text;

    public Toast2(String text){
        this.text = text;
    }

    NativeLabel label;
    /**
     * Shared by all toasts; null until the first toast is attached, and null again after
     * releaseResources.
     */
    static NativeFont font;

    static NinePatchDrawable backgroundDrawable;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null){
            if (font == null){
                font = new NativeFont();
                font.setTextColor(Color.WHITE);
                font.setSize(30);
            }

            if (backgroundDrawable == null){
                // A 3x3 black pixmap with alpha 0xaa, split into a 1-pixel border and a 1-pixel
                // centre, so the box stretches to any label size.
                Pixmap backgroundPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
                backgroundPixmap.setColor(new Color(0x000000aa));
                backgroundPixmap.fill();
                backgroundDrawable = new NinePatchDrawable(
                        new NinePatch(new Texture(backgroundPixmap),1, 1, 1, 1));
                backgroundPixmap.dispose();
            }

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.background = backgroundDrawable;
            labelStyle.font = font;
            labelStyle.fontColor = Color.WHITE;
            label = new NativeLabel(text, labelStyle);
            label.setAlignment(Align.center);
            label.setSize(400,60);
            setSize(400,60);

            addActor(label);
            // Centres the 400 px box across the stage. With y-up coordinates, a y of 5/6 of the
            // stage height puts the bottom edge in the top sixth, for example 600 on a stage 720
            // high.
            setPosition((stage.getWidth() - label.getWidth()) / 2, stage.getHeight() * 5 / 6);
        }
    }

    /**
     * After this, the next toast recreates the font and background. The drawable is cleared only
     * when it has a patch texture to free.
     */
    public static void releaseResources(){
        if (backgroundDrawable != null && backgroundDrawable.getPatch() != null
                && backgroundDrawable.getPatch().getTexture() != null){
            backgroundDrawable.getPatch().getTexture().dispose();
            backgroundDrawable = null;
        }
        if (font != null){
            try {
                font.dispose();
            }catch (Exception e){

            }finally {
                font = null;
            }
        }
    }

    private void show(Stage stage) {
        if (text != null && text.length() > 0){
            // Setting alpha to 0 before adding makes the toast start invisible for the fade-in.
            this.getColor().a = 0;
            stage.addActor(Toast2.this);
            this.addAction(Actions.sequence(Actions.fadeIn(0.3F), Actions.delay(1),Actions.fadeOut(0.3F), Actions.removeActor()));
        }

    }

    public static void showMessage(Stage stage, String message){
        try {
            if (message != null && message.length() > 0 && stage != null){
                // Messages over 12 characters are cut to 10 plus "...", so "abcdefghijklmn"
                // becomes "abcdefghij..."; a message of exactly 12 is kept whole.
                if (message.length() > 12){
                    message = message.substring(0, 10) + "...";
                }
                new Toast2(message).show(stage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
