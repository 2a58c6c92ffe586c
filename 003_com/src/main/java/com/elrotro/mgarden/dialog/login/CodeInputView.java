package com.elrotro.mgarden.dialog.login;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The row that takes an SMS code on the login panels; shown read-only (false) it only keeps its
 * place in the layout, as on the baby profile.
 */
public class CodeInputView extends Group {

    public CodeInputView(boolean editable) {
        setTouchable(editable ? Touchable.childrenOnly : Touchable.disabled);
    }
}
