/*
 * Shows a whole number as a row of digit images from an atlas, one region per digit, looked up by
 * prefix and digit index.
 */
package com.elrotro.mgarden.bookshelf;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.elrotro.mgarden.utils.widgets.DisposableImage;

public class NumberLabel extends HorizontalGroup {

    private int number;
    private TextureAtlas atlas;
    private String regionPrefix;

    public NumberLabel(TextureAtlas atlas, int number, String regionPrefix) {
        this.atlas = atlas;
        this.regionPrefix = regionPrefix;
        setNumber(number);
    }

    public void setNumber(int number) {
        // Rebuilds from scratch: the size grows per digit to the total width and the tallest
        // height, and 305 uses regions 3, 0 and 5. A negative number leaves the label empty at
        // size 0.
        clearChildren();
        setSize(0, 0);
        this.number = number;
        if (number >= 0) {
            String text = Integer.toString(this.number);
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                TextureAtlas.AtlasRegion color = atlas.findRegion(this.regionPrefix, Integer.parseInt(ch + ""));
                DisposableImage chImg = new DisposableImage(color);
                addActor(chImg);
                setSize(getWidth() + chImg.getWidth(), Math.max(getHeight(), chImg.getHeight()));
            }
        }
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        for (Actor child : getChildren()) {
            child.setColor(color);
        }
    }
}
