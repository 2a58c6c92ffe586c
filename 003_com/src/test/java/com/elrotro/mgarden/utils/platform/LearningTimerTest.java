package com.elrotro.mgarden.utils.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The learning-time control: switched on with a one-minute limit, the countdown ends once the child is idle. */
public class LearningTimerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void learningTimeRunsOutAndRestBegins() throws Exception {
        Preferences settings = new HeadlessPreferences(new FileHandle(new java.io.File(tmp.getRoot(), "settings")));
        Application app = Mockito.mock(Application.class);
        Mockito.when(app.getPreferences("settings")).thenReturn(settings);
        Gdx.app = app;

        LearningTimer.instance = null; // an earlier test's application made the singleton
        LearningTimer timer = LearningTimer.getInstance(app);
        assertTrue("control is closed by default", timer.isLimited());
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        timer.addObserver((o, arg) -> events.add(arg));

        LearningTimer.setLearnMinutes(app, 1);
        LearningTimer.setControlClosed(app, false);
        assertFalse(settings.getBoolean("isCloseLearningControl"));
        assertTrue(timer.isLimited());

        timer.onUserIdle();
        assertEquals(1, events.poll(10, TimeUnit.SECONDS));
        synchronized (LearningTimer.class) { // the tick that announced it holds this lock until it is done
            assertFalse(timer.isLimited());
            assertEquals(0, settings.getInteger("surplusLearnTime", -1));
        }
    }

    @Test
    public void controlSwitchedOnCountsAtOnceAndRestOutlivesARestart() throws Exception {
        Preferences settings = new HeadlessPreferences(new FileHandle(new java.io.File(tmp.getRoot(), "settings")));
        Application app = Mockito.mock(Application.class);
        Mockito.when(app.getPreferences("settings")).thenReturn(settings);
        Gdx.app = app;
        LearningTimer.instance = null;
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        LearningTimer.getInstance(app).addObserver((o, arg) -> events.add(arg));

        LearningTimer.setLearnMinutes(app, 1);
        LearningTimer.setControlClosed(app, false); // no idle callback follows
        assertEquals(1, events.poll(10, TimeUnit.SECONDS));
        synchronized (LearningTimer.class) {
            LearningTimer.instance = null; // the app is closed and started again within the minute
            assertFalse("the rest goes on", LearningTimer.getInstance(app).isLimited());
        }
    }
}
