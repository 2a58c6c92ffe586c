package cn.mirato.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * An Image whose texture comes from Resource by path and which takes the texture's size.
 */
public class BaseImage extends Image {

    private static final ObjectMap<String, Texture> SOLID_TEXTURES = new ObjectMap<String, Texture>();

    public BaseImage() {
    }

    public BaseImage(String path) {
        setDrawable(path);
    }

    /**
     * A white w x h block, to be tinted or scaled.
     */
    public BaseImage(int width, int height) {
        super(getDrawable(Color.WHITE, width, height));
    }

    public BaseImage(TextureRegion region) {
        super(region);
    }

    public void setDrawable(String path) {
        Texture texture = Resource.getResource().get(path);
        setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
    }

    /**
     * The image takes the drawable's size.
     */
    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        if (drawable != null) setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * A solid drawable of one colour; it must be called on the render thread. The texture is
     * shared by every block of that colour and size, so callers must not dispose it.
     */
    public static Drawable getDrawable(Color color, int width, int height) {
        String key = color + ":" + width + "x" + height;
        Texture texture = SOLID_TEXTURES.get(key);
        if (texture == null) {
            Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            pixmap.setColor(color);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            SOLID_TEXTURES.put(key, texture);
        }
        return new TextureRegionDrawable(new TextureRegion(texture));
    }
}
