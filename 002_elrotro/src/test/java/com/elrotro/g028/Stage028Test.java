package com.elrotro.g028;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.GdxRig;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class Stage028Test {
    private final GdxRig rig = new GdxRig(Application.ApplicationType.HeadlessDesktop);

    @After
    public void tearDown() {
        rig.dispose();
    }

    /** Drops the leaf carrying part `part` on target `target`. */
    private void drop(Stage028 stage, int part, int target) {
        LotusLeafSpineGroup leaf = stage.getLeafSpineGroups().get(part);
        Vector2 from = leaf.localToStageCoordinates(new Vector2(leaf.getWidth() / 2, leaf.getHeight() / 2));
        rig.drag(stage, from, new Vector2(LotusLeafSpineGroup.vector2s[target]).add(100, 100));
    }

    @Test
    public void leavesInOrderMakeTheFrogJumpAndOutOfOrderAreRecordedAndCostThree() {
        List<Object> wrongs = rig.lesson();
        Stage028 stage = rig.open(new Stage028("g028"));
        rig.act(stage, 1.2f);
        drop(stage, 0, 0);
        drop(stage, 1, 1);
        assertEquals(16, stage.getScore());
        rig.act(stage, 1.5f);
        drop(stage, 0, 1);
        drop(stage, 1, 0);
        assertEquals(13, stage.getScore());
        assertEquals(1, wrongs.size());
        assertTrue(((String) wrongs.get(0)).startsWith("rz_sen000"));
    }
}
