/*
 * A scene2d group pairing one word string with its card image, which is added as a child when
 * built; Stage024 animates that image and compares the word to decide whether a tap is right.
 */
package com.elrotro.g024;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

public class WordCard extends BaseGroup {
    private String word;
    private BaseImage image;

    public WordCard(String word, String image) {
        this.word = word;
        this.image = new BaseImage(image);
        addActor(this.image);
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public BaseImage getImage() {
        return image;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    /**
     * Hides only the image; the group and any listeners on it stay in place.
     */
    public void setWordCardVisible(boolean visible) {
        image.setVisible(visible);
    }
}
