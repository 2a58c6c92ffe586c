package com.elrotro.g026;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.widget.SpineGroup;

/**
 * The bubble a fish carries, with the character of its word on it.
 */
public class BubbleSpineGroup extends SpineGroup {
    private final Stage026.words words;
    private final BaseImage character;

    public BubbleSpineGroup(Stage026.words words) {
        super("ch2/g026/anim/l00rz001_bubble.atlas");
        this.words = words;
        character = new BaseImage(words.path);
        character.setTouchable(Touchable.disabled);
        addActor(character);
    }

    /**
     * Sizes the bubble to its skeleton and centres the character on it.
     */
    @Override
    public void setSizeToSpine() {
        super.setSizeToSpine();
        character.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    public Stage026.words getWords() {
        return words;
    }
}
