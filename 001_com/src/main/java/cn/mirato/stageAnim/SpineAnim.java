package cn.mirato.stageAnim;

import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;

/**
 * The spine look of the stage switch, chosen per class type when a screen starts. The switch is
 * a plain fade for every type here, so only the type is kept.
 */
public class SpineAnim {
    private static BaseEvent.ClassType spineType;

    public static void initSpineType() {
        spineType = BaseGame.EVENT.getClassType();
    }

    public static void disposeAll() {
        spineType = null;
    }
}
