package com.elrotro.mgarden.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.video.WrappedScreen;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Screen switches through the main listener: the fade, the stage shown, the back target. */
public class ScreenTransitionTest {

    static class Screen extends GameStage {
        int entered, disposed;

        @Override
        public void onEnter() {
            entered++;
        }

        @Override
        public void dispose() {
            disposed++;
            super.dispose();
        }
    }

    @Before
    public void gdx() {
        HeadlessGdx.start();
    }

    /** Runs on the libGDX thread, where stages are made and acted. */
    static <T> T onGdx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Renders a second of frames: the shown stage acts (the fade runs on it). */
    static void fade() {
        for (int frame = 0; frame < 20; frame++) {
            AnalyticsTracker.getInstance().getCurrentStage().act(0.05f);
        }
    }

    @Test
    public void switchShowsTheNewStageAndBackReturnsAndDisposesIt() throws Exception {
        onGdx(() -> {
            AnalyticsTracker tracker = new AnalyticsTracker();
            Screen main = new Screen(), lesson = new Screen();
            tracker.trackScreen(main);
            ScreenTransition.lastSwitchTime = 0;

            assertTrue(ScreenTransition.switchScreen(main, lesson, null));
            main.act(0.3f);
            assertSame("nothing changes before the screen is black", main, tracker.getCurrentStage());
            fade();
            assertSame(lesson, tracker.getCurrentStage());
            assertEquals(1, lesson.entered);
            assertSame("back target", main, lesson.screen);
            assertEquals("the overlay is gone after the fade", 0, lesson.getActors().size);

            // a second switch within 400 ms is ignored
            assertFalse(ScreenTransition.switchScreen(lesson, new Screen(), null));

            ScreenTransition.lastSwitchTime = 0;
            lesson.onBack();
            fade();
            assertSame(main, tracker.getCurrentStage());
            assertEquals(1, main.entered);
            assertEquals(1, lesson.disposed);
            return null;
        });
    }

    @Test
    public void aWrappedScreenPassesTheBackTargetOn() throws Exception {
        onGdx(() -> {
            AnalyticsTracker tracker = new AnalyticsTracker();
            Screen login = new Screen(), channel = new Screen();
            WrappedScreen loading = new WrappedScreen();
            loading.setChannel(channel);
            tracker.trackScreen(login);
            ScreenTransition.lastSwitchTime = 0;

            ScreenTransition.switchScreen(login, loading, null);
            fade();
            assertSame(loading, tracker.getCurrentStage());
            // the loading stage moves on by itself once its assets are loaded and 0.4 s have passed
            ScreenTransition.lastSwitchTime = 0;
            fade();
            fade();
            assertSame(channel, tracker.getCurrentStage());
            assertSame("Back from the channel skips the loading stage", login, channel.screen);
            return null;
        });
    }
}
