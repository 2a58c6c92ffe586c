package com.elrotro.g024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.GdxRig;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class Stage024Test {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);

    @After
    public void tearDown() {
        rig.dispose();
    }

    private WordCard card(Stage024 stage, String word) {
        for (Actor a : stage.getActors()) {
            if (a instanceof WordCard && ((WordCard) a).getWord().equals(word)) return (WordCard) a;
        }
        throw new AssertionError(word);
    }

    @Test
    public void theMatchingCardScoresAndAWrongOneIsRecordedCostsThreeAndGoes() {
        List<Object> wrongs = rig.lesson();
        Stage024 stage = rig.open(new Stage024("g024"));
        rig.tap(card(stage, "cloud").getImage());
        assertEquals(16, stage.getScore());
        rig.act(stage, 3.5f);
        WordCard fire = card(stage, "fire");
        rig.tap(fire.getImage());
        assertEquals(Collections.singletonList("rz_cha0004"), wrongs);
        assertEquals(13, stage.getScore());
        rig.act(stage, 2f);
        assertFalse(fire.getImage().hasParent());
    }
}
