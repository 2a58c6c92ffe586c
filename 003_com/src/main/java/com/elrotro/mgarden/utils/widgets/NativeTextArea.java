/*
 * A TextArea whose text is drawn with a NativeFont. Every string it receives as initial, message,
 * appended or replaced text goes to the font's appendText before the field stores it. A key
 * listener does the same with the whole text after each typed character. The style's font must be
 * a NativeFont, or the cast throws ClassCastException.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.mwplay.nativefont.NativeFont;

public class NativeTextArea extends TextArea {
    NativeTextArea textArea;

    public NativeTextArea(String text, TextFieldStyle style) {
        super(appendToFont(text, style), style);
        setOnlyFontChars(false);
        textArea = this;
        this.addListener(new ClickListener() {
            // The field's own input listener is added by the superclass constructor and runs
            // first, so getText() already holds the typed character. Control characters other than
            // enter, delete and backspace are left unhandled, as is any key while this area lacks
            // keyboard focus.
            @Override
            public boolean keyTyped(InputEvent event, char character) {

                if (isDisabled()) return false;

                boolean enter = character == '\r' || character == '\n';
                boolean delete = character == 127;
                boolean backspace = character == 8;
                boolean tab = character == '\t';
                boolean tab2 = character == '\n';
                boolean isMText = enter || delete || backspace || tab || tab2 || character >= 32;

                if (!isMText) return false;

                Stage stage = getStage();
                if (stage == null || stage.getKeyboardFocus() != NativeTextArea.this) return false;

                if (tab || tab2) {
                    return true;
                }

                if (enter && !writeEnters) return true;

                appendToFont(getText(), getStyle());
                setPasswordMode(textArea.isPasswordMode());
                return true;
            }
        });
    }

    @Override
    public void setMessageText(String messageText) {
        super.setMessageText(appendToFont(messageText, getStyle()));
    }

    /**
     * Returns the text unchanged so that callers can pass it straight on to the superclass.
     */
    private static String appendToFont(String text, TextFieldStyle style) {
        NativeFont font = ((NativeFont) (style.font));
        font.appendText(text);
        return text;
    }

    @Override
    public void appendText(String str) {
        super.appendText(appendToFont(str, getStyle()));
    }

    @Override
    public void setText(String text) {
        super.setText(appendToFont(text, getStyle()));
    }
}
