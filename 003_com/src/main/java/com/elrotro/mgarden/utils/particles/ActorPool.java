package com.elrotro.mgarden.utils.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;

/**
 * A pool of star bursts. The emitter is read from a particle-designer .plist (the keys it uses:
 * maxParticles, duration, particleLifespan, speed, angle and their variances, start/finish particle
 * sizes and the start colour); every burst draws the given texture.
 */
public class ActorPool extends Pool<StarParticle> {
    private final ParticleEffect prototype;

    public ActorPool(int initialCapacity, int max, String plist, Texture texture) {
        super(initialCapacity, max);
        prototype = new ParticleEffect();
        prototype.getEmitters().add(readEmitter(plist, texture));
    }

    @Override
    protected StarParticle newObject() {
        return new StarParticle(new ParticleEffect(prototype), this);
    }

    static ParticleEmitter readEmitter(String plist, Texture texture) {
        XmlReader.Element dict = new XmlReader().parse(Gdx.files.internal(plist)).getChildByName("dict");
        java.util.Map<String, String> values = new java.util.HashMap<>();
        for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
            values.put(dict.getChild(i).getText(), dict.getChild(i + 1).getText());
        }
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.setMaxParticleCount((int) number(values, "maxParticles", 20));
        emitter.setSprites(Array.with(new Sprite(texture)));
        float duration = number(values, "duration", 0.2f) * 1000;
        emitter.getDuration().setLow(duration <= 0 ? 200 : duration);
        emitter.getEmission().setHigh(number(values, "maxParticles", 20) / Math.max(0.1f, number(values, "particleLifespan", 0.5f)));
        float life = number(values, "particleLifespan", 0.5f) * 1000;
        emitter.getLife().setHigh(life, life + number(values, "particleLifespanVariance", 0) * 1000);
        emitter.getVelocity().setActive(true);
        float speed = number(values, "speed", 100);
        emitter.getVelocity().setHigh(speed, speed + number(values, "speedVariance", 0));
        emitter.getAngle().setActive(true);
        float angle = number(values, "angle", 90), spread = number(values, "angleVariance", 180);
        emitter.getAngle().setHigh(angle - spread, angle + spread);
        emitter.getXScale().setHigh(number(values, "startParticleSize", 24));
        emitter.getXScale().setTimeline(new float[]{0, 1});
        emitter.getXScale().setScaling(new float[]{1, number(values, "finishParticleSize", 0) / Math.max(1, number(values, "startParticleSize", 24))});
        emitter.getTransparency().setHigh(1);
        emitter.getTransparency().setTimeline(new float[]{0, 1});
        emitter.getTransparency().setScaling(new float[]{1, 0});
        emitter.getTint().setColors(new float[]{number(values, "startColorRed", 1), number(values, "startColorGreen", 1),
                number(values, "startColorBlue", 1)});
        emitter.setContinuous(false);
        return emitter;
    }

    private static float number(java.util.Map<String, String> values, String key, float fallback) {
        String value = values.get(key);
        return value == null ? fallback : Float.parseFloat(value);
    }
}
