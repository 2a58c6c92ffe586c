package net.mwplay.nativefont;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Stand-in for gdx native-font's NativeLabel: a Label that has its NativeFont render the glyphs of
 * each text it is given, and is sized to its text.
 */
public class NativeLabel extends Label {

    public NativeLabel(CharSequence text, NativeFont font) {
        this(text, font, font.getColor());
    }

    public NativeLabel(CharSequence text, NativeFont font, Color color) {
        this(text, new LabelStyle(font, color));
    }

    public NativeLabel(CharSequence text, LabelStyle style) {
        super(prepare(text, style), style);
        resetWidthAndHeight();
    }

    private static CharSequence prepare(CharSequence text, LabelStyle style) {
        if (text != null && style.font instanceof NativeFont) {
            ((NativeFont) style.font).appendText(text.toString());
        }
        return text;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(prepare(text, getStyle()));
    }

    /** Sets the text on the render thread, so it may be called from any thread. */
    public void postText(final String text) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    /** Sizes the label to its text. */
    public void resetWidthAndHeight() {
        setSize(getPrefWidth(), getPrefHeight());
    }
}
