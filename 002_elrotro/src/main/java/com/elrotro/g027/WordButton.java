package com.elrotro.g027;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * A character button: the button image with the character on it, and the wrong mark shown over
 * it after a wrong choice. point is where the button stands and wordPoint where its character
 * starts when it flies to the scene, both measured from the top.
 */
public class WordButton extends BaseGroup {
    private final BaseImage btn, wrong, word_img;
    private final Vector2 point, wordPoint;

    public WordButton(BaseImage btn, BaseImage wrong, BaseImage word, Vector2 point, Vector2 wordPoint) {
        this.btn = btn;
        this.wrong = wrong;
        this.word_img = word;
        this.point = point;
        this.wordPoint = wordPoint;
        setSize(btn.getWidth(), btn.getHeight());
        word.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        wrong.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        wrong.setTouchable(Touchable.disabled);
        addActor(btn);
        addActor(word);
        refresh();
    }

    public Vector2 getPoint() {
        return point;
    }

    public Vector2 getWordPoint() {
        return wordPoint;
    }

    public BaseImage getWord_img() {
        return word_img;
    }

    /**
     * Back to the plain look, taking touches again.
     */
    public void refresh() {
        wrong.remove();
        setTouchable(Touchable.enabled);
    }

    public void wrong() {
        addActor(wrong);
    }
}
