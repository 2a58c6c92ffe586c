package cn.mirato.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Layout helpers in world units (BaseGame.WIDTH x BaseGame.HEIGHT).
 */
public class Base {

    /**
     * Places the actor's align point at (x, y), then rounds its position to whole pixels.
     */
    public static void setPosInt(Actor actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        intPos(actor);
    }

    public static void intPos(Actor actor) {
        actor.setPosition(MathUtils.round(actor.getX()), MathUtils.round(actor.getY()));
    }

    /**
     * A fraction of the world width: w2px(1) is the full width.
     */
    public static float w2px(float fraction) {
        return BaseGame.WIDTH * fraction;
    }

    public static float h2px(float fraction) {
        return BaseGame.HEIGHT * fraction;
    }
}
