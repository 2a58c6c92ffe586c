package com.elrotro.widget;

import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.math.MathUtils;
import com.elrotro.R.R;

/**
 * Speaks a praise after a right answer, a different clip each time at random.
 */
public class PraiseVoice {
    private static PraiseVoice instance;
    private static final String[] PRAISE = {R.common.sound.LVO_PRAISE1_MP3, R.common.sound.LVO_PRAISE2_MP3, R.common.sound.LVO_PRAISE3_MP3};

    private int last = -1;

    public enum Type {
        praise
    }

    public static PraiseVoice getInstance() {
        if (instance == null) {
            instance = new PraiseVoice();
        }
        return instance;
    }

    /**
     * Plays one clip of the type on the stage; onDone runs when it has been spoken.
     */
    public void play(BaseStage stage, Type type, Runnable onDone) {
        int i = MathUtils.random(PRAISE.length - 1);
        if (i == last) i = (i + 1) % PRAISE.length;
        last = i;
        new BaseMusic(stage, PRAISE[i], 1).play(onDone);
    }

    public static void dispose() {
        instance = null;
    }
}
