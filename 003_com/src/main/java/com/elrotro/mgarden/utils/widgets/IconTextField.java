/*
 * Builds an input row from a background region, a left icon and a native text field, with the
 * group sized to the background. The icon sits 34 units from the left edge and is centred
 * vertically. The field starts 34 units after the icon and leaves a 34-unit right margin. For
 * example, a width of 600 and an icon 40 wide give a field at x=108 with width 600-68-34-40=458.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import net.mwplay.nativefont.NativeTextField;

public class IconTextField extends Group {

    public NativeTextField textField;

    public IconTextField(TextureRegion icon, TextureRegion backgroundRegion, TextField.TextFieldStyle textFieldStyle) {
        DisposableImage background = new DisposableImage(backgroundRegion);
        setSize(background.getWidth(), background.getHeight());
        addActor(background);

        textField = new NativeTextField("", textFieldStyle);
        textField.setAlignment(Align.left | Align.center);

        DisposableImage iconImage = new DisposableImage(icon);
        float iconWidth = iconImage.getWidth();

        iconImage.setPosition(34, (getHeight() - iconImage.getHeight()) / 2);

        textField.setSize(getWidth() - 34 * 2 - 34 - iconWidth, getHeight());
        textField.setX(34 * 2 + iconWidth);

        addActor(iconImage);
        addActor(textField);
    }
}
