package com.elrotro.g024;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.math.Vector2;

/**
 * The picture of a round: its image, and where it stands measured from the top of the stage. It
 * starts transparent and is faded in when its round begins.
 */
public class ImageCard extends BaseGroup {
    private final BaseImage image;
    private final Vector2 position;

    public ImageCard(String imagePath, Vector2 position) {
        this.position = position;
        image = new BaseImage(imagePath);
        setSize(image.getWidth(), image.getHeight());
        addActor(image);
        getColor().a = 0;
    }

    public Vector2 getPosition() {
        return position;
    }

    public BaseImage getImage() {
        return image;
    }
}
