package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** A strip of sky (clouds) drifting slowly sideways across the top of the stage, repeated. */
public class AnimatedActor extends Actor {
    private static final float SPEED = 20;
    private final Texture texture;
    private float offset;

    public AnimatedActor(Texture texture) {
        this.texture = texture;
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
        setSize(texture.getWidth(), texture.getHeight());
    }

    @Override
    protected void setStage(com.badlogic.gdx.scenes.scene2d.Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setBounds(0, stage.getHeight() - getHeight(), stage.getWidth(), getHeight());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        offset = (offset + SPEED * delta) % texture.getWidth();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        float u = -offset / texture.getWidth();
        batch.draw(texture, getX(), getY(), getWidth(), getHeight(), u, 1, u + getWidth() / texture.getWidth(), 0);
    }
}
