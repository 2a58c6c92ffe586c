/*
 * Cross-fades between two GameStages using one overlay image. The overlay fades in on the old
 * stage over 0.35 s, moves to the new stage and fades out over another 0.35 s, so a switch takes
 * 0.7 s. The static stack and lastSwitchTime are shared by every call. A new switch first clears
 * any leftover stage and its overlay, and calls within 400 ms of the last accepted one are refused
 * with false.
 */
package com.elrotro.mgarden.utils.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.video.WrappedScreen;

public class ScreenTransition {

    private static final Array<GameStage> stack = new Array<>();
    public static long lastSwitchTime = 0;

    public static final boolean switchScreen(final GameStage from, final GameStage to, final Runnable onFinish) {
        if (from == null || to == null) {
            return false;
        }

        // ignore switches requested within 400 ms of the previous one
        if (Math.abs(System.nanoTime() - lastSwitchTime) < 400 * (long) 1e6) {
            return false;
        } else {
            lastSwitchTime = System.nanoTime();
        }

        if (stack.size > 0) {
            // An unfinished earlier switch can leave its overlay as the top actor of the stacked
            // stage, so that overlay is removed and freed before the stack is reset.
            if (stack.first().getActors().size > 0) {
                Actor top = stack.first().getActors().peek();
                if (top instanceof DisposableImage) {
                    DisposableImage snapshot = (DisposableImage) top;
                    snapshot.remove();
                    snapshot.dispose();
                }
            }
            stack.clear();
        }

        stack.add(from);

        // The target inherits the wrapped screen when the source is a WrappedScreen, and otherwise
        // points back to the source stage itself.
        if (from instanceof WrappedScreen) {
            to.screen = from.screen;
        } else {
            to.screen = from;
        }

        // fade an overlay in on the old stage, swap stages, then fade it out on the new one
        final DisposableImage overlay = new DisposableImage(1, 1);
        // CLEAR is fully transparent black, and the alpha actions change only alpha, so the screen
        // fades through opaque black.
        overlay.setColor(Color.CLEAR);
        overlay.setTouchable(Touchable.disabled);
        overlay.setSize(from.getWidth(), from.getHeight());

        overlay.addAction(Actions.sequence(
                Actions.alpha(1, 0.35f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is at full opacity at this point, so swapping stages,
                        // entering the target and running onFinish all happen out of sight.
                        stack.removeValue(from, true);
                        stack.add(to);

                        AnalyticsTracker.getInstance().trackScreen(to);
                        to.onEnter();
                        overlay.setSize(to.getWidth(), to.getHeight());
                        // Adding the overlay to the target moves it off the source stage, and its
                        // remaining actions go with it.
                        to.addActor(overlay);

                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                }),
                Actions.alpha(0, 0.35f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stack.removeValue(to, true);
                        overlay.remove();
                        overlay.dispose();
                    }
                })
        ));

        // The overlay only starts animating once it is attached to a stage, so the action must be
        // queued before this call.
        from.addActor(overlay);
        from.refresh();

        return true;
    }

}
