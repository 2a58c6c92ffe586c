/*
 * Static helpers for scene2d: adding several actors to a group, building a spinning loading
 * overlay that matches another actor's size and center, and a text field filter that rejects
 * characters from some Unicode blocks.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

/**
 * 一些形式类的方法都放在这
 */
public class ActorUtils {

    public static final void addActors(Group target, Actor... actors) {
        for (Actor actor : actors)
            target.addActor(actor);
    }

    /**
     * Returns null for a null target. Otherwise it returns a group that is not attached to any
     * parent, has the target's size and center, and stores the target's parent as its user object.
     */
    public static final Actor createLoadingOverlay(Actor target) {
        if (target == null) return null;

        Group actor = new Group();
        DisposableImage loading = new DisposableImage("common/ic_loading.png");
        loading.setOrigin(Align.center);

        // A negative angle turns clockwise, one quarter turn per second, and the action loops
        // forever.
        loading.addAction(Actions.forever(Actions.rotateBy(-90f, 1f)));
        actor.addActor(loading);
        actor.setSize(target.getWidth(), target.getHeight());
        actor.setPosition(target.getX(Align.center), target.getY(Align.center), Align.center);
        actor.getChildren().get(0).setPosition(actor.getWidth() * .50f, actor.getHeight() * .50f, Align.center);

        actor.setUserObject(target.getParent());
        return actor;
    }

    public static final TextField.TextFieldFilter createTextFilter() {
        return new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Rejects characters in the high and low surrogate, Miscellaneous Symbols and
                // Variation Selectors blocks, so characters outside the Basic Multilingual Plane
                // cannot be entered as split halves.
                Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

                return (block != Character.UnicodeBlock.HIGH_SURROGATES
                        && block != Character.UnicodeBlock.LOW_SURROGATES
                        && block != Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS
                        && block != Character.UnicodeBlock.VARIATION_SELECTORS);
            }
        };
    }

    /** 空方法体 */
    public static final void noop() {
    }
}
