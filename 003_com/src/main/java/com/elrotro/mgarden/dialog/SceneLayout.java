/*
 * Maps each scene kind to an icon position and a label position in pixels. VIDEO has neither, so
 * both of its fields are null.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.math.Vector2;

public enum SceneLayout {
    SONG(new Vector2(259, 50), new Vector2(259, 135)),
    PY(new Vector2(656, 125), new Vector2(331, 160)),
    STORY(new Vector2(576, 125), new Vector2(325, 110)),
    RZ(new Vector2(680, 135), new Vector2(395, 150)),
    MA(new Vector2(656, 125), new Vector2(217, 140)),
    EN(new Vector2(656, 125), new Vector2(320, 135)),
    LO(new Vector2(680, 125), new Vector2(248, 130)),
    VIDEO(null, null);
    /**
     * Each constant keeps a single Vector2 per field, shared by every code that reads it.
     */
    Vector2 iconPos, labelPos;

    SceneLayout(Vector2 iconPos, Vector2 labelPos) {
        this.iconPos = iconPos;
        this.labelPos = labelPos;
    }
}
