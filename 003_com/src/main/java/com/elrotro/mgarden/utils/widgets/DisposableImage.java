/*
 * A scene2d image that can show an asset-store texture, an atlas or plain region, a texture, a
 * drawable, or a generated solid-colour texture. On dispose it detaches itself from its parent and
 * frees the texture behind its drawable, but only when that texture reports itself as not managed.
 * setDrawable also resizes the actor to the new drawable's preferred size, so swapping art keeps
 * the bounds matching the image.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

public class DisposableImage extends Image implements Disposable {

    public DisposableImage(String texture) {
        // The key is looked up in the Assets singleton, and the cast fails with a
        // ClassCastException if that entry is not a Texture.
        super((Texture)Assets.getInstance().get(texture));
    }

    public DisposableImage(TextureRegion region){
        super(region);
    }

    public DisposableImage(TextureAtlas atlas,String name){
        this(atlas.findRegion(name));
    }

    public DisposableImage(Texture texture){
        super(texture);
    }

    public DisposableImage(){
    }

    public DisposableImage(int width,int height){
        // The solid colour is white, so a tint set through setColor fully decides the colour
        // drawn, as ScreenTransition's overlay does.
        super(createSolidDrawable(Color.WHITE, width, height));
    }

    /**
     * Fills an RGBA8888 pixmap with the colour and uploads it into a new Texture, then frees the
     * pixmap because the texture no longer reads it. The caller owns the returned texture, and a
     * DisposableImage showing it releases it in dispose.
     */
    public static final Drawable createSolidDrawable(Color color, int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new TextureRegionDrawable(new TextureRegion(texture));
    }


    public DisposableImage(Drawable drawable){
        super(drawable);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // Without this resize, the actor would keep the size of the previous drawable.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void dispose() {
        // The drawable is read before remove() so that teardown and texture release happen in one
        // call.
        Drawable drawable = getDrawable();
        remove();
        if (drawable != null) {
            if (drawable instanceof TextureRegionDrawable) {
                TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
                if (region != null) {
                    Texture texture = region.getTexture();
                    // Managed textures are skipped, so textures owned elsewhere are not freed
                    // here.
                    if (texture != null && !texture.isManaged()) {
                        texture.dispose();
                    }
                }
            } else if (drawable instanceof NinePatchDrawable) {
                NinePatch patch = ((NinePatchDrawable) drawable).getPatch();
                if (patch != null) {
                    Texture texture = patch.getTexture();
                    if (texture != null && !texture.isManaged()) {
                        texture.dispose();
                    }
                }
            }
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }
}
