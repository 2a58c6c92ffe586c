package com.elrotro.g026;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.elrotro.widget.SpineGroup;

/**
 * The fishing cat on the fish box. A fish that bites is brought to the hook, the end of the line
 * in the water below the cat, and hangs there while it is the current fish.
 */
public class CatSpineGroup extends SpineGroup {
    /** The hook, from the cat's bottom-left corner. */
    private static final Vector2 HOOK = new Vector2(40, -220);

    private FishSpineGroup currentFish;

    public CatSpineGroup() {
        super("ch2/g026/anim/l00rz001_lianmao_fish.atlas");
        setSizeToSpine();
    }

    /**
     * The hook in stage coordinates.
     */
    public Vector2 getFishVector2() {
        return localToStageCoordinates(new Vector2(HOOK));
    }

    public void setCurrentFish(FishSpineGroup fish) {
        currentFish = fish;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentFish != null) {
            Vector2 hook = getFishVector2();
            currentFish.setPosition(hook.x, hook.y, Align.center);
        }
    }
}
