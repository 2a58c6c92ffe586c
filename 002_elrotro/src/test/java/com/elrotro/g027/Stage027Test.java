package com.elrotro.g027;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.GdxRig;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Stage027Test {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);

    @After
    public void tearDown() {
        rig.dispose();
    }

    @Test
    public void aWrongCharacterIsRecordedAndCostsThreeWithoutGoingBelowZeroAndTheRightOneScores() {
        List<Object> wrongs = rig.lesson();
        Stage027 stage = rig.open(new Stage027("g027"));
        rig.act(stage, 1.5f);
        List<WordButton> buttons = new ArrayList<>();
        for (Actor a : stage.getActors()) if (a instanceof WordButton) buttons.add((WordButton) a);
        rig.tap(buttons.get(1));
        assertEquals(Collections.singletonList("rz_wrd0001"), wrongs);
        assertEquals(0, stage.getScore());
        rig.act(stage, 0.5f);
        rig.tap(buttons.get(0));
        rig.act(stage, 3f);
        assertEquals(12, stage.getScore());
    }

    @Test
    public void anAnsweredCharacterTakesNoFurtherPress() {
        List<Object> wrongs = rig.lesson();
        Stage027 stage = rig.open(new Stage027("g027"));
        rig.act(stage, 1.5f);
        List<WordButton> buttons = new ArrayList<>();
        for (Actor a : stage.getActors()) if (a instanceof WordButton) buttons.add((WordButton) a);
        rig.tap(buttons.get(0));
        rig.act(stage, 7f);
        rig.tap(buttons.get(0));
        assertEquals(Collections.emptyList(), wrongs);
        assertEquals(15, stage.getScore());
    }
}
