package com.elrotro.mgarden.utils.particles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/** One burst of stars where the finger is; it goes back to its pool when the burst is over. */
public class StarParticle extends Actor implements Pool.Poolable {
    final ParticleEffect effect;
    private final Pool<StarParticle> pool;

    StarParticle(ParticleEffect effect, Pool<StarParticle> pool) {
        this.effect = effect;
        this.pool = pool;
    }

    public void setEmitting(boolean emitting) {
        if (emitting) {
            effect.reset();
            effect.start();
        } else {
            effect.allowCompletion();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta);
        if (effect.isComplete()) {
            remove();
            pool.free(this);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void reset() {
        effect.reset();
    }
}
