package com.elrotro.mgarden.dialog;

import static com.elrotro.mgarden.utils.widgets.UiTest.await;
import static com.elrotro.mgarden.utils.widgets.UiTest.find;
import static com.elrotro.mgarden.utils.widgets.UiTest.findAll;
import static com.elrotro.mgarden.utils.widgets.UiTest.onGdx;
import static com.elrotro.mgarden.utils.widgets.UiTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.data.PopupADResponse;
import com.elrotro.mgarden.utils.ads.AdManager;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.AccountApi;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.platform.LearningService;
import com.elrotro.mgarden.utils.widgets.Assets;
import com.elrotro.mgarden.utils.widgets.GuideOverlay;
import com.elrotro.mgarden.utils.widgets.TintButton;
import com.elrotro.mgarden.utils.widgets.UiTest;
import com.elrotro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The main screen's first show against the stand-in server: the version check and the ads. */
public class MainScreenTest {
    /** One data folder for the class: downloads of one test may still land while the next runs. */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    StubServer server;
    LearningService service;
    MainChannel main;
    Application app;
    String phoneOf;

    @Before
    public void setUp() throws Exception {
        UiTest.start();
        // nobody is logged in (the user of an earlier test has no login on this test's server)
        PreferenceManager.getUserPrefs().remove("info");
        java.lang.reflect.Field current = UserInfo.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        server = StubServer.start(0);
        NetClient.setBaseUrl(server.baseUrl());
        service = mock(LearningService.class);
        String root = tmp.getRoot().getAbsolutePath() + File.separator;
        when(service.getRootPath()).thenReturn(root);
        when(service.getDownloadDir()).thenReturn(root + "download" + File.separator);
        when(service.isWifiAvailable()).thenReturn(true);
        when(service.getChannelName()).thenReturn("desktop");
        LearningRegistry.init(service);
        // the update is downloaded where the app runs on a desktop or a device
        app = Gdx.app;
        Application desktop = spy(app); // stubbed before the render thread sees it
        doReturn(Application.ApplicationType.Desktop).when(desktop).getType();
        Gdx.app = desktop;
        PreferenceManager.getSettingsPrefs().remove("next_popup_ad_time");
        PreferenceManager.getMenuPrefs().clear();
        PreferenceManager.getMenuPrefs().flush();
        PreferenceManager.getSettingsPrefs().flush();
    }

    @After
    public void tearDown() {
        Gdx.app = app;
        server.stop();
    }

    void showMain() throws Exception {
        onGdx(() -> {
            AnalyticsTracker tracker = new AnalyticsTracker();
            main = new MainChannel();
            tracker.trackScreen(main);
            main.onEnter();
            return null;
        });
    }

    /** Acts the main screen a frame; true once an actor of the type is on it. */
    boolean shows(Class<?> type) {
        main.act(0.05f);
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : main.getActors()) {
            if (type.isInstance(actor)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void versionCheckOffersTheUpdateAndInstallsTheDownload() throws Exception {
        showMain();
        await("the update dialog", () -> shows(VersionUpdateDialog.class));
        onGdx(() -> {
            tap(find(find(main.getRoot(), VersionUpdateDialog.class), TintButton.class));
            return null;
        });
        ArgumentCaptor<File> apk = ArgumentCaptor.forClass(File.class);
        await("the install", () -> {
            main.act(0.1f);
            return org.mockito.Mockito.mockingDetails(service).getInvocations().stream()
                    .anyMatch(i -> i.getMethod().getName().equals("installApk"));
        });
        verify(service).installApk(apk.capture());
        assertEquals("MGarden.apk", apk.getValue().getName());
        assertTrue(apk.getValue().length() > 0);
        // the reply is kept for offline checks
        assertTrue(PreferenceManager.getLatestVersionPrefs().getString("version").contains("\"version\":69"));
    }

    void loggedIn() throws Exception {
        phoneOf = UiTest.loggedIn(server);
    }

    @Test
    public void popupAdsPrizeAndMenusShowAndAdsArePaced() throws Exception {
        loggedIn();
        showMain();
        await("a popup ad", () -> shows(AdPopup.class));
        AdPopup popup = findAll(main.getRoot(), AdPopup.class).get(0);
        assertTrue(new File(popup.adInfo.getLocalPath()).exists());
        // a tap on its link hands off to the link, and the touches blocked meanwhile answer again when the garden resumes
        await("the ad in", () -> shows(AdPopup.class) && popup.closeButton.isVisible());
        com.badlogic.gdx.scenes.scene2d.Actor blocker = onGdx(() -> {
            tap(popup.getChildren().select(a -> a != popup.maskImage && a != popup.closeButton).iterator().next());
            return main.getRoot().getChildren().peek();
        });
        assertEquals(com.badlogic.gdx.scenes.scene2d.Actor.class, blocker.getClass());
        onGdx(() -> {
            AnalyticsTracker.getInstance().resume();
            return null;
        });
        assertNull(blocker.getStage());
        // the prize popup, the coupon and the one menu icon that is shown (of two)
        await("the prize and the beginner coupon", () -> shows(ImagePopup.class)
                && findAll(main.getRoot(), ImagePopup.class).size() >= 2);
        await("the menu icon", () -> findAll(main.getRoot(), com.badlogic.gdx.scenes.scene2d.Group.class).stream()
                .anyMatch(g -> g.getChildren().size == 1 && g.getChildren().first() instanceof com.elrotro.mgarden.utils.widgets.DisposableImage
                        && g.getParent() == main.getRoot() && !(g instanceof ImagePopup) && !(g instanceof AdPopup)));
        // both popup ads are downloaded, one shows: the next is due after its interval
        await("both popup ads saved", () -> PreferenceManager.getPopupAdPrefs().get().values().stream()
                .filter(ad -> ad.toString().contains(server.baseUrl()) && ad.toString().contains("localPath")).count() == 2);
        assertEquals(1, (int) onGdx(() -> findAll(main.getRoot(), AdPopup.class).size()));

        // from a second data folder the beginner coupon, which the server now answers as taken, does not show
        PreferenceManager.getCouponPrefs().clear();
        showMain();
        await("the taken coupon saved", () -> PreferenceManager.getCouponPrefs().get().values().stream()
                .anyMatch(c -> c.toString().contains(server.baseUrl()) && c.toString().contains("localImgPath")));
        String coupon = PreferenceManager.getCouponPrefs().get().values().iterator().next().toString();
        assertTrue(coupon.contains("\"isGet\":1"));
        Thread.sleep(500); // the observers are told after the record is saved
        assertFalse(onGdx(() -> Assets.getManager().isLoaded(JSON.parseObject(coupon, ActivityResponse.CouponBean.class).getLocalImgPath())));

        // a due ad is handed out once; the next waits its interval (30 minutes)
        PreferenceManager.getSettingsPrefs().remove("next_popup_ad_time");
        BlockingQueue<Object> loaded = new ArrayBlockingQueue<>(2);
        AdManager.PopupAdListener listener = info -> loaded.add(info == null ? "none" : info);
        AdManager.getInstance().loadPopupAd(listener, UserInfo.get().getUid());
        Object first = loaded.poll(10, TimeUnit.SECONDS);
        assertTrue(first instanceof PopupADResponse.PopupADInfo);
        await("the next time saved", () -> PreferenceManager.getSettingsPrefs().getLong("next_popup_ad_time", 0)
                > System.currentTimeMillis() + 29 * 60 * 1000);
        AdManager.getInstance().loadPopupAd(listener, UserInfo.get().getUid());
        assertEquals("none", loaded.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aStaleLoginReturnsToTheLoginStage() throws Exception {
        loggedIn();
        AnalyticsTracker tracker = onGdx(() -> {
            AnalyticsTracker started = new AnalyticsTracker();
            started.create();
            return started;
        });
        // the same phone logs in from a second data folder
        BlockingQueue<NetResult> replies = new ArrayBlockingQueue<>(1);
        AccountApi.login(phoneOf, "secret1", new NetClient.NetCallback<NetResult>(false) {
            public void success(NetResult result) {
                replies.add(result);
            }
        });
        assertNotNull(replies.poll(10, TimeUnit.SECONDS));
        // the next request of the first finds its login expired
        ClassManager.getInstance().loadClassList(ClassManager.ClassCode.RZ, null);
        await("the login stage", () -> {
            tracker.getCurrentStage().act(0.1f);
            return tracker.getCurrentStage() == tracker.rootStage && UserInfo.get().getToken() == null;
        });
    }

    /** The named actor under the group. */
    static com.badlogic.gdx.scenes.scene2d.Actor named(com.badlogic.gdx.scenes.scene2d.Group group, String name) {
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : findAll(group, com.badlogic.gdx.scenes.scene2d.Actor.class)) {
            if (name.equals(actor.getName())) {
                return actor;
            }
        }
        return null;
    }

    @Test
    public void mathAsksForTheStudyLevelAndSyncsIt() throws Exception {
        loggedIn();
        PreferenceManager.getSettingsPrefs().remove(PreferenceManager.levelKey + "MA" + UserInfo.get().getUid());
        showMain();
        onGdx(() -> main.openEntry(SceneLayout.MA));
        LevelSelectDialog dialog = findAll(main.getRoot(), LevelSelectDialog.class).get(0);
        assertEquals("", UiTest.missingGlyphs(dialog));
        onGdx(() -> {
            tap(named(dialog, "middle"));
            tap(named(dialog, "button"));
            return null;
        });
        await("the confirm page", () -> {
            main.act(0.1f);
            return named(dialog, "okButton") != null;
        });
        assertEquals("", UiTest.missingGlyphs(dialog));
        onGdx(() -> {
            tap(named(dialog, "okButton"));
            return null;
        });
        String uid = UserInfo.get().getUid();
        assertEquals(PreferenceManager.flagBit2, (int) onGdx(() -> PreferenceManager.getSettingsPrefs()
                .getInteger(PreferenceManager.levelKey + "MA" + uid)));
        // synced: the pending flag clears, and the next login hands the level back
        await("the sync", () -> !PreferenceManager.getSettingsPrefs().getBoolean("LevelMA" + uid, true));
        BlockingQueue<NetResult> replies = new ArrayBlockingQueue<>(1);
        AccountApi.login(phoneOf, "secret1", new NetClient.NetCallback<NetResult>(false) {
            public void success(NetResult result) {
                replies.add(result);
            }
        });
        UserResult.LoginResult again = (UserResult.LoginResult) replies.poll(10, TimeUnit.SECONDS);
        // the garden goes on with the new login (the one it had is stale now)
        onGdx(() -> {
            UserInfo.init(again.getInfo());
            return null;
        });
        assertEquals("2", again.getLevel().get(0).get("level"));
        assertEquals("MA", again.getLevel().get(0).get("class_type"));
        // closing the dialog leaves the main screen for the subject's screen (none in this build)
        await("the dialog closed", () -> shows(LevelSelectDialog.class) == false);
    }

    @Test
    public void theSecondPageOpensTheStoriesAndTheVideoCourses() throws Exception {
        showMain();
        onGdx(() -> {
            tap(named(main.getRoot(), "STORY"));
            return null;
        });
        verify(service).openStories();
        CharacterGroup building = find(main.getRoot(), CharacterGroup.class);
        onGdx(() -> {
            tap(((com.badlogic.gdx.scenes.scene2d.Group) building.findActor("SE")).findActor("tv"));
            return null;
        });
        await("the video courses", () -> {
            main.act(0.1f);
            return AnalyticsTracker.getInstance().getCurrentStage() instanceof com.elrotro.mgarden.bookshelf.VideoCourseScreen;
        });
    }

    @Test
    public void theSlideGuideShowsOnTheFirstRunOnly() throws Exception {
        PreferenceManager.getSettingsPrefs().remove(PreferenceManager.mainSlideGuideKey);
        showMain();
        GuideOverlay guide = findAll(main.getRoot(), GuideOverlay.class).get(0);
        onGdx(() -> {
            tap(guide);
            return null;
        });
        await("the guide closed", () -> !shows(GuideOverlay.class));
        assertTrue(PreferenceManager.getSettingsPrefs().getBoolean(PreferenceManager.mainSlideGuideKey));
        showMain();
        assertTrue(findAll(main.getRoot(), GuideOverlay.class).isEmpty());
    }

    @Test
    public void pickingAnAvatarStoresAndShowsIt() throws Exception {
        PreferenceManager.getUserPrefs().remove("avatar");
        showMain();
        com.badlogic.gdx.scenes.scene2d.ui.Image avatar = onGdx(() -> {
            for (com.badlogic.gdx.scenes.scene2d.Actor actor : main.getActors()) {
                if (actor instanceof com.elrotro.mgarden.utils.widgets.DisposableImage && actor.getListeners().size > 0) {
                    return (com.badlogic.gdx.scenes.scene2d.ui.Image) actor;
                }
            }
            return null;
        });
        onGdx(() -> {
            tap(avatar);
            return null;
        });
        AvatarPickerDialog picker = findAll(main.getRoot(), AvatarPickerDialog.class).get(0);
        for (com.badlogic.gdx.scenes.scene2d.Actor button : findAll(picker, TintButton.class)) {
            // laid out on the dialog: a touch on the dialog at each button's centre reaches it
            com.badlogic.gdx.math.Vector2 p = button.localToActorCoordinates(picker,
                    new com.badlogic.gdx.math.Vector2(button.getWidth() / 2, button.getHeight() / 2));
            assertSame(button, onGdx(() -> picker.hit(p.x, p.y, true)));
        }
        onGdx(() -> {
            for (com.badlogic.gdx.scenes.scene2d.Actor head : findAll(picker, TintButton.class)) {
                if ("select_head03".equals(head.getUserObject())) {
                    tap(head);
                }
            }
            return null;
        });
        assertEquals("assets://select_head03", PreferenceManager.getUserPrefs().getString("avatar"));
        assertEquals(((com.badlogic.gdx.graphics.g2d.TextureAtlas) com.elrotro.mgarden.utils.widgets.Assets.getInstance()
                .get("main/imgs/avatar.atlas")).findRegion("select_head03"),
                ((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) avatar.getDrawable()).getRegion());
    }

    @Test
    public void aRefusedCheckKeepsTheLastVersionForOfflineChecks() throws Exception {
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"result\":0,\"description\":\"维护中\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            PreferenceManager.getLatestVersionPrefs().putString("version",
                    "{\"result\":1,\"version\":69,\"forceUpdate\":0,\"url\":\"x\"}").flush();
            com.elrotro.mgarden.utils.widgets.GameStage stage = onGdx(com.elrotro.mgarden.utils.widgets.GameStage::new);
            NetClient.setBaseUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            onGdx(() -> {
                VersionUpdateDialog.checkVersion(stage, true, null);
                return null;
            });
            await("the refusal shown", () -> !findAll(stage.getRoot(), VersionUpdateDialog.class).isEmpty());
            onGdx(() -> {
                stage.clear();
                return null;
            });
            // offline: the kept reply still offers the update
            NetClient.setBaseUrl("http://127.0.0.1:9/");
            onGdx(() -> {
                VersionUpdateDialog.checkVersion(stage, false, null);
                return null;
            });
            await("the update offered offline", () -> !findAll(stage.getRoot(), VersionUpdateDialog.class).isEmpty());
            assertTrue(PreferenceManager.getLatestVersionPrefs().getString("version").contains("69"));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void theLaunchAdShowsAndOpensItsLink() throws Exception {
        // no cached ad for a user: the platform's built-in launch ad
        when(service.isAvailable(any())).thenReturn(true);
        PreferenceManager.getUserPrefs().remove("uid");
        showMain();
        await("the launch ad", () -> shows(ImagePopup.class));
        onGdx(() -> {
            tap(findAll(main.getRoot(), ImagePopup.class).get(0).getChildren().get(1));
            return null;
        });
        verify(service).openUrl("http://item.jd.com/3267858.html#");
    }
}
