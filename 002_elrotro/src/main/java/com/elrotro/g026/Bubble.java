package com.elrotro.g026;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Air bubbles rising from the sea floor where the group stands, one big and two small, each
 * starting again at the bottom when it reaches the surface.
 */
public class Bubble extends BaseGroup {
    private static final float RISE = 300;

    public Bubble() {
        setTouchable(Touchable.disabled);
        String[] paths = {"ch2/g026/image/l00rz001_bubble.png", "ch2/g026/image/l00rz001_bubble_small.png", "ch2/g026/image/l00rz001_bubble_small.png"};
        for (int i = 0; i < paths.length; i++) {
            BaseImage bubble = new BaseImage(paths[i]);
            float x = MathUtils.random(-20f, 20f), time = MathUtils.random(3f, 5f);
            bubble.setPosition(x, 0);
            bubble.addAction(Actions.delay(i * 1.2f, Actions.forever(Actions.sequence(
                    Actions.moveTo(x, 0), Actions.alpha(1), Actions.parallel(Actions.moveTo(x, RISE, time), Actions.fadeOut(time))))));
            addActor(bubble);
        }
    }
}
