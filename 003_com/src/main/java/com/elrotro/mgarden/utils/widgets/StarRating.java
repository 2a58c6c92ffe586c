/*
 * Draws a three-star rating from two textures. Three empty stars, spaced 5 units apart, are
 * overlaid with filled stars cropped to fraction. Each third of the range from 0 to 1 fills one
 * star from its left edge.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * 星级
 */
public class StarRating extends Actor implements Disposable {
    Texture emptyTexture, filledTexture;
    private float fraction;

    public StarRating(Texture empty, Texture filled) {
        this.emptyTexture = empty;
        this.filledTexture = filled;
        // The width is three stars plus two 5-unit gaps, and the height is one star.
        setSize(emptyTexture.getWidth() * 3 + 10, emptyTexture.getHeight());
    }

    public void setFraction(float value) {
        this.fraction = value;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        getColor().a = parentAlpha;
        batch.setColor(getColor());

        batch.draw(emptyTexture, getX(), getY());
        batch.draw(emptyTexture, getX() + emptyTexture.getWidth() + 5, getY());
        batch.draw(emptyTexture, getX() + emptyTexture.getWidth() * 2 + 10, getY());

        // The branches decide how many stars are full. A value of 1 or more fills all three; below
        // each third boundary the next star is cropped. For example, fraction 0.2 with 30-pixel
        // stars crops the first star to 18 pixels.
        if (fraction >= 1) {
            //full texture
            batch.draw(filledTexture, getX(), getY());
            batch.draw(filledTexture, getX() + filledTexture.getWidth() + 5, getY());
            batch.draw(filledTexture, getX() + filledTexture.getWidth() * 2 + 10, getY());
        } else if (fraction >= 2f / 3f) {
            //draw first and second textures
            batch.draw(filledTexture, getX(), getY());
            batch.draw(filledTexture, getX() + filledTexture.getWidth() + 5, getY());
            //draw partial
            batch.draw(filledTexture, getX() + filledTexture.getWidth() * 2 + 10, getY(), 0, 0, (int) (filledTexture.getWidth() * ((fraction - 2f / 3f) * 3)), filledTexture.getHeight());

        } else if (fraction >= 1f / 3f) {
            //draw first
            batch.draw(filledTexture, getX(), getY());
            //draw partial
            batch.draw(filledTexture, getX() + filledTexture.getWidth() + 5, getY(), 0, 0, (int) (filledTexture.getWidth() * ((fraction - 1f / 3f) * 3)), filledTexture.getHeight());
        } else {
            //draw partial
            batch.draw(filledTexture, getX(), getY(), 0, 0, (int) (filledTexture.getWidth() * (fraction * 3)), filledTexture.getHeight());
        }
    }

    @Override
    public void dispose() {
        // dispose only detaches the actor; the textures are passed in by the caller and are not
        // disposed here.
        remove();
    }
}
