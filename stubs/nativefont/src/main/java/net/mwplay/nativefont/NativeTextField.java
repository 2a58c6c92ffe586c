package net.mwplay.nativefont;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Stand-in for gdx native-font's NativeTextField: a TextField whose NativeFont renders the glyphs
 * of every text it shows (typed, set or hinted).
 */
public class NativeTextField extends TextField {

    public NativeTextField(String text, TextFieldStyle style) {
        super(prepare(text, style), style);
    }

    private static String prepare(String text, TextFieldStyle style) {
        if (text != null && style.font instanceof NativeFont) {
            ((NativeFont) style.font).appendText(text);
        }
        return text;
    }

    @Override
    public void setText(String text) {
        super.setText(prepare(text, getStyle()));
    }

    @Override
    public void appendText(String text) {
        super.appendText(prepare(text, getStyle()));
    }

    @Override
    public void setMessageText(String messageText) {
        super.setMessageText(prepare(messageText, getStyle()));
    }
}
