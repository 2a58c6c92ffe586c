package cn.mirato.stageAnim;

import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * The switch between two stages: the old one is hidden, the new one shown and given the input,
 * and it fades in over the old one, which the screen then lets go (clearLast).
 */
public class StageAnim {
    public static final float DURATION = 0.3f;

    public static void anim(BaseStage from, BaseStage to) {
        if (from != to) from.hide();
        to.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        to.show();
        Gdx.input.setInputProcessor(to);
        to.getRoot().getColor().a = 0;
        to.getRoot().addAction(Actions.sequence(Actions.fadeIn(DURATION), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (BaseScreen.getScreen() != null) BaseScreen.getScreen().clearLast();
            }
        })));
    }
}
