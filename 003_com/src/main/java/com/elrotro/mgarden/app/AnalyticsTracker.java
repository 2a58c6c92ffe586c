package com.elrotro.mgarden.app;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.sync.LogSyncManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.elrotro.mgarden.utils.ChannelFactory;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.widgets.GameStage;
import com.elrotro.mgarden.video.VideoScreen;
import com.elrotro.mgarden.video.WrappedScreen;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The garden's libGDX ApplicationListener. It holds the garden's stages, renders the current one
 * (the one ScreenTransition last tracked) and hands the Back key to it. It starts on the channel
 * stage of the flavour that the platform service names.
 */
public class AnalyticsTracker implements ApplicationListener {
    private static AnalyticsTracker instance;

    public GameStage rootStage;
    public GameStage promptStage;
    /** The main screen: the channel stage of the flavour. */
    public GameStage mainScreen;
    public GameStage channel;
    /** The stage shown while the channel is prepared; it passes the back target through. */
    public WrappedScreen nextStage;

    /** Plays a downloaded video. */
    public final VideoOpener fileOpener = new VideoOpener();
    public final VideoOpener events = fileOpener;

    private final Collection<String> paidClasses = new HashSet<>();
    private final Collection<String> paidVideoIds = new HashSet<>();
    private final Collection<Object> pendingItems = new LinkedHashSet<>();
    private final Collection<Object> cachedItems = new LinkedHashSet<>();

    private GameStage current;
    private boolean syncStarted;
    private VideoScreen videoScreen;
    private final InputMultiplexer input = new InputMultiplexer();
    private final InputAdapter backKey = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            if ((keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && current != null) {
                current.onBack();
                return true;
            }
            return false;
        }
    };

    public AnalyticsTracker() {
        instance = this;
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public static AnalyticsTracker getTracker() {
        return instance;
    }

    @Override
    public void create() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        rootStage = new GameStage();
        nextStage = new WrappedScreen();
        if (UserInfo.get() == null || UserInfo.get().getToken() == null) {
            // Nobody logged in: the login stage first; its panels build the channel after the login.
            promptStage = new com.elrotro.mgarden.dialog.prompt.GameStage();
            promptStage.setPersistent(true);
            trackScreen(promptStage);
            promptStage.onEnter();
            return;
        }
        channel = ChannelFactory.getChannel(LearningRegistry.getInstance().getService().getChannelName());
        mainScreen = channel;
        trackScreen(channel);
        channel.onEnter();
    }

    /** Makes the stage the one that is rendered and gets input. */
    public void trackScreen(GameStage stage) {
        current = stage;
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        input.clear();
        input.addProcessor(backKey);
        input.addProcessor(stage.getInputProcessor());
        Gdx.input.setInputProcessor(input);
    }

    public GameStage getCurrentStage() {
        return current;
    }

    public GameStage getCurrentScreen() {
        return current;
    }

    /** Upper-case ids of the lessons bought on this device. */
    public Collection<String> getPaidClasses() {
        return paidClasses;
    }

    public Collection<String> getPaidVideoIds() {
        return paidVideoIds;
    }

    public Collection getPendingItems() {
        return pendingItems;
    }

    public Collection getCachedItems() {
        return cachedItems;
    }

    @Override
    public void resize(int width, int height) {
        if (current != null) {
            current.getViewport().update(width, height, true);
        }
    }

    @Override
    public void render() {
        // The study-log sync starts once a user is logged in, and runs again on each notification of the database.
        if (!syncStarted && LearningRegistry.getInstance().getService().isLoggedIn()) {
            syncStarted = true;
            SqljetDatabaseOpenHelper.getInstance().addObserver(LogSyncManager.getInstance());
            LogSyncManager.getInstance().start();
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (current != null) {
            current.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
            current.getViewport().apply();
            current.draw();
        }
    }

    @Override
    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    /** Back from another program (browser, lesson, purchase): the touches blocked for the hand-off answer again. */
    @Override
    public void resume() {
        if (current != null) {
            current.setBlocked(false);
        }
    }

    @Override
    public void dispose() {
        if (current != null) {
            current.dispose();
        }
    }

    /** Opens a downloaded video on the video screen. */
    public class VideoOpener {
        public void openFile(String absolutePath) {
            if (videoScreen == null) {
                videoScreen = new VideoScreen();
            }
            videoScreen.open(absolutePath);
        }

        public void setUserId(String userId) {
            Gdx.app.log("video", "user " + userId);
        }

        public void trackVideo(String videoId) {
            Gdx.app.log("video", "play " + videoId);
        }

        /** Plays the downloaded video file. */
        public void trackDownload(String absolutePath) {
            openFile(absolutePath);
        }
    }
}
