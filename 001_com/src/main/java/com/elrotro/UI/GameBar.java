package com.elrotro.UI;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.R.R;

/**
 * The round counter at the top of a game: one mark per round, filled for each success. times is
 * the number of successes so far (a game's score is times * 100 / maxTimes).
 */
public class GameBar extends BaseGroup {
    private static final float GAP = 8;
    private final BaseImage[] marks;
    private int times;
    private final int maxTimes;

    public GameBar(BaseStage stage, int times, int maxTimes) {
        this.maxTimes = maxTimes;
        marks = new BaseImage[maxTimes];
        setTouchable(Touchable.disabled);
        for (int i = 0; i < maxTimes; i++) {
            marks[i] = new BaseImage(R.common.ui.game.MARK_EMPTY_PNG);
            marks[i].setPosition(i * (marks[i].getWidth() + GAP), 0);
            addActor(marks[i]);
            setSize(marks[i].getRight(), marks[i].getHeight());
        }
        setPosition(stage.getWidth() / 2, stage.getHeight() - 20, Align.top);
        for (int i = 0; i < times; i++) addTimes(true);
    }

    public void addTimes(boolean success) {
        if (success && times < maxTimes) {
            marks[times].setDrawable(R.common.ui.game.MARK_RIGHT_PNG);
            times++;
        }
    }

    public int getTimes() {
        return times;
    }

    public int getMaxTimes() {
        return maxTimes;
    }
}
