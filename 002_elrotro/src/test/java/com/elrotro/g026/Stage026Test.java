package com.elrotro.g026;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mockingDetails;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.elrotro.GdxRig;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class Stage026Test {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);

    @After
    public void tearDown() {
        rig.dispose();
    }

    /** The word asked for: the one whose voice was played. */
    private Stage026.words asked() {
        for (Stage026.words w : Stage026.words.values()) {
            if (!mockingDetails(rig.sounds.get(w.soundPath)).getInvocations().isEmpty()) return w;
        }
        throw new AssertionError("no word asked");
    }

    /**
     * Taps the fish carrying (or not carrying) the word where no other fish covers it, waiting
     * while it is covered or off screen.
     */
    private void tapFish(Stage026 stage, Stage026.words word, boolean carrying) {
        Viewport v = stage.getViewport();
        for (int tries = 0; tries < 200; tries++) {
            for (Actor a : stage.getActors()) {
                if (!(a instanceof FishSpineGroup) || (((FishSpineGroup) a).getWord() == word) != carrying) continue;
                // Points over the fish's body, as a child may tap any of them.
                for (int i = 1; i < 8; i++) {
                    for (int j = 1; j < 4; j++) {
                        // A touch comes in whole screen pixels: the stage hits the point that
                        // pixel reaches, which can lie on an overlapping fish, and ignores a pixel
                        // outside the viewport.
                        Vector2 s = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() * i / 8, a.getHeight() * j / 4)));
                        s.set((int) s.x, (int) s.y);
                        Vector2 p = stage.screenToStageCoordinates(new Vector2(s));
                        Actor hit = stage.hit(p.x, p.y, true);
                        if (hit != null && hit.isDescendantOf(a) && s.x >= v.getScreenX() && s.x < v.getScreenX() + v.getScreenWidth()) {
                            rig.tap(stage, (int) s.x, (int) s.y);
                            return;
                        }
                    }
                }
            }
            rig.act(stage, 0.1f);
        }
        throw new AssertionError("no fish to tap");
    }

    @Test
    public void theFishWithTheAskedCharacterScoresAndAnotherIsRecordedAndCostsThree() {
        List<Object> wrongs = rig.lesson();
        Stage026 stage = rig.open(new Stage026("g026"));
        rig.act(stage, 3f);
        tapFish(stage, asked(), true);
        rig.sounds.values().forEach(s -> clearInvocations(s));
        rig.act(stage, 1.2f);
        assertEquals(14, stage.getScore());
        Stage026.words second = asked();
        rig.act(stage, 3f);
        tapFish(stage, second, false);
        rig.act(stage, 1.2f);
        assertEquals(11, stage.getScore());
        assertEquals(Collections.singletonList(wrongId(second)), wrongs);
    }

    private static String wrongId(Stage026.words w) {
        switch (w) {
            case cloud: return "rz_cha0001";
            case sun: return "rz_cha0002";
            case moom: return "rz_cha0003";
            case moutain: return "rz_cha0004";
            case water: return "rz_cha0005";
            default: return "rz_cha0006";
        }
    }
}
