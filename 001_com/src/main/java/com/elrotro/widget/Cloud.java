package com.elrotro.widget;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;

import com.elrotro.R.R;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Clouds drifting across the top of the stage, each at its own height and speed, coming back in
 * from the left once they leave on the right.
 */
public class Cloud extends BaseGroup {

    public Cloud(BaseStage stage, int count) {
        setSize(stage.getWidth(), stage.getHeight());
        setTouchable(Touchable.disabled);
        for (int i = 0; i < count; i++) {
            BaseImage cloud = new BaseImage(R.common.ui.game.CLOUD_PNG);
            float y = stage.getHeight() * MathUtils.random(0.75f, 0.9f);
            float speed = MathUtils.random(30f, 60f);
            float start = stage.getWidth() * i / count;
            float width = stage.getWidth() + cloud.getWidth();
            cloud.setPosition(start, y);
            cloud.addAction(Actions.sequence(Actions.moveTo(stage.getWidth(), y, (stage.getWidth() - start) / speed),
                    Actions.forever(Actions.sequence(Actions.moveTo(-cloud.getWidth(), y), Actions.moveTo(stage.getWidth(), y, width / speed)))));
            addActor(cloud);
        }
    }
}
