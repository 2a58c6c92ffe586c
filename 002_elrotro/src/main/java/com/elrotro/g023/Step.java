/*
 * Holds one round of the speaking exercise: the word, the card image and the picture, both loaded
 * from their paths as soon as the Step is built, and two top-based points that Stage023 turns into
 * stage coordinates.
 */
package com.elrotro.g023;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.math.Vector2;

//单词语音测试
public class Step {
    private String word;
    private BaseImage wordimage;
    private BaseImage image;
    /**
     * Both points keep y measured from the top edge; callers subtract it from the stage height.
     */
    private Vector2 wordPosition;
    private Vector2 imagePosition;

    public Step(String word, String wordpath, String imagepath,
                Vector2 wordPosition, Vector2 imagePosition) {
        this.word = word;
        this.wordimage = new BaseImage(wordpath);
        this.image = new BaseImage(imagepath);
        this.wordPosition = wordPosition;
        this.imagePosition = imagePosition;
    }

    public BaseImage getWordimage() {
        return wordimage;
    }

    public void setWordimage(BaseImage wordimage) {
        this.wordimage = wordimage;
    }

    public BaseImage getImage() {
        return image;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    public Vector2 getWordPosition() {
        return wordPosition;
    }

    public void setWordPosition(Vector2 wordPosition) {
        this.wordPosition = wordPosition;
    }

    public Vector2 getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(Vector2 imagePosition) {
        this.imagePosition = imagePosition;
    }

}
