/*
 * An image that darkens while pressed. Each constructor builds the image through the matching
 * parent constructor and adds a listener. On touch down the listener scales the red, green and
 * blue channels to 0.8, and on touch up it sets them back to 1. Alpha is left alone, so fades
 * still apply.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Any colour set on the button before a press is lost, because touch up writes 1 instead of
 * restoring the old values.
 */
public class TintButton extends DisposableImage {
    public TintButton(TextureRegion region) {
        super(region);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Setting the channels on the actor's colour tints the drawn image to 80%
                // brightness.
                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintButton(TextureAtlas atlas, String regionName) {
        super(atlas, regionName);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    public TintButton(String path) {
        super(path);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }

    /**
     * Builds the image with no region; it gets the same pressed tint as the other constructors.
     */
    public TintButton() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 0.8f;
                getColor().g = 0.8f;
                getColor().b = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                getColor().r = 1f;
                getColor().g = 1f;
                getColor().b = 1f;
            }
        });
    }
}
