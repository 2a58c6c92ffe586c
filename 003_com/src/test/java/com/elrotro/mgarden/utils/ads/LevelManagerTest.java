package com.elrotro.mgarden.utils.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.UiTest;
import com.elrotro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A level that could not be synced stays flagged on disk and is sent again on the next start. */
public class LevelManagerTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        UiTest.start();
        server = StubServer.start(0);
        NetClient.setBaseUrl(server.baseUrl());
        LearningRegistry.init(mock(LearningService.class)); // the platform, which a login informs
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void failedSyncIsKeptAndRetried() throws Exception {
        UiTest.loggedIn(server);
        String key = "LevelMA" + UserInfo.get().getUid();
        NetClient.setBaseUrl("http://127.0.0.1:9/");
        UiTest.onGdx(() -> {
            LevelManager.getInstance().syncLevel(ClassManager.ClassCode.MA, UserInfo.get().getUid());
            return null;
        });
        // written to disk at once, so a restart still knows it
        assertTrue(new HeadlessPreferences("settings", ".prefs/").getBoolean(key, false));

        NetClient.setBaseUrl(server.baseUrl());
        UiTest.onGdx(() -> {
            LevelManager.getInstance().restoreLevels();
            return null;
        });
        UiTest.await("the retried sync", () -> !PreferenceManager.getSettingsPrefs().getBoolean(key, true));
        assertFalse(new HeadlessPreferences("settings", ".prefs/").getBoolean(key, true));
    }
}
