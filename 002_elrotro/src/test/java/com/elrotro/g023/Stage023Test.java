package com.elrotro.g023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mirato.utils.BaseSpeech;

import com.badlogic.gdx.Application;
import com.elrotro.GdxRig;

import org.junit.After;
import org.junit.Test;

public class Stage023Test {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);

    @After
    public void tearDown() {
        rig.dispose();
    }

    @Test
    public void eachAnsweredWordScoresAndTheSixthEndsTheGame() {
        rig.lesson();
        BaseSpeech.init(new BaseSpeech() {
            @Override
            public void start() {
                getOnResult().result(true, 90);
            }
        });
        boolean[] finished = {false};
        Stage023 stage = new Stage023("g023");
        stage.setOnfinish(() -> finished[0] = true);
        rig.open(stage);
        rig.act(stage, 2.1f);
        assertEquals(16, stage.getScore());
        rig.finishMusics();
        for (int i = 1; i < 6; i++) {
            rig.act(stage, 2.1f);
            rig.finishMusics();
        }
        assertEquals(100, stage.getScore());
        assertTrue(finished[0]);
    }
}
