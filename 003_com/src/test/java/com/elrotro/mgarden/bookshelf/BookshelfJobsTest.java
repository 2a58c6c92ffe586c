package com.elrotro.mgarden.bookshelf;

import static com.elrotro.mgarden.bookshelf.Garden.find;
import static com.elrotro.mgarden.bookshelf.Garden.label;
import static com.elrotro.mgarden.bookshelf.Garden.onGdx;
import static com.elrotro.mgarden.bookshelf.Garden.run;
import static com.elrotro.mgarden.bookshelf.Garden.tap;
import static com.elrotro.mgarden.bookshelf.Garden.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.elrotro.mgarden.app.AnalyticsTracker;
import com.elrotro.mgarden.utils.widgets.ResultDialog;
import com.elrotro.mgarden.utils.widgets.ScreenTransition;
import com.elrotro.mgarden.utils.widgets.UiTest;
import com.elrotro.mgarden.video.VideoScreen;
import com.elrotro.mgarden.bookshelf.LessonCard.DownloadState;
import com.elrotro.mgarden.lesson.chinese.ChineseBaseScene;
import com.elrotro.mgarden.lesson.english.EnglishLessonScreen;
import com.elrotro.mgarden.lesson.math.MathLessonScreen;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassCode;
import com.elrotro.mgarden.utils.ads.PreferenceManager;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** The bookshelf's jobs against the stand-in server, with taps as a child would make them. */
public class BookshelfJobsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Garden.start();
    }

    static final java.util.List<BaseScreen2> screens = new java.util.ArrayList<>();

    @org.junit.After
    public void leave() throws Exception {
        onGdx(() -> {
            for (BaseScreen2 screen : screens) {
                screen.dispose();
            }
            return null;
        });
        screens.clear();
    }

    /** Enters the screen and waits until the class list is there and the runtime is installed. */
    static <T extends BaseScreen2> T enter(T screen) throws Exception {
        screens.add(screen);
        onGdx(() -> {
            screen.onEnter();
            return null;
        });
        // the list comes twice (cached, then the server's); the second may offer the runtime update
        until(screen, () -> screen.isReady() && fresh(screen.classCode));
        run(screen, 0.3f);
        until(screen, () -> (screen.classCode.type == ClassManager.ContentType.video
                || new File(Garden.root, "classes/common/common.dex").exists())
                && find(screen.getRoot(), DataUpdateDialog.class) == null,
                () -> "ready " + screen.isReady() + ", runtime " + ClassManager.getInstance().getCommonInfo()
                        + ", update dialog " + texts(find(screen.getRoot(), DataUpdateDialog.class)));
        run(screen, 0.6f);
        return screen;
    }

    /** The server's list of this code is in (a download URL of this server). */
    static boolean fresh(ClassCode code) {
        String base = Garden.server.baseUrl();
        if (code.type == ClassManager.ContentType.video) {
            for (ClassResult.VideoInfo info : ClassManager.getInstance().getVideoMap(code).values()) {
                if (info.getUrl() != null && info.getUrl().startsWith(base)) {
                    return true;
                }
            }
            return false;
        }
        for (ClassResult.ClassInfo info : ClassManager.getInstance().getClassMap(code).values()) {
            if (info.getZip_url() != null && info.getZip_url().startsWith(base)) {
                return true;
            }
        }
        return false;
    }

    static String texts(com.badlogic.gdx.scenes.scene2d.Group group) {
        StringBuilder out = new StringBuilder();
        if (group != null) {
            for (com.badlogic.gdx.scenes.scene2d.Actor actor : group.getChildren()) {
                if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Label) {
                    out.append(((com.badlogic.gdx.scenes.scene2d.ui.Label) actor).getText()).append(' ');
                } else if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
                    out.append(texts((com.badlogic.gdx.scenes.scene2d.Group) actor));
                }
            }
        }
        return out.toString();
    }

    static LessonCard card(BaseScreen2 screen, String id) {
        return screen.getRoot().findActor(id);
    }

    @Test
    public void commonRuntimeUpdateDownloadsAndInstalls() throws Exception {
        LogicScreen screen = onGdx(LogicScreen::new);
        screens.add(screen);
        onGdx(() -> {
            screen.onEnter();
            return null;
        });
        until(screen, () -> (screen.classCode.type == ClassManager.ContentType.video
                || new File(Garden.root, "classes/common/common.dex").exists())
                && find(screen.getRoot(), DataUpdateDialog.class) == null);
        assertEquals(0, ClassManager.getInstance().getCommonInfo().getZip_update());
    }

    @Test
    public void logicMapDownloadsOpensAndDeletesALesson() throws Exception {
        LogicScreen screen = enter(onGdx(LogicScreen::new));
        assertEquals(36, screen.cards.size);
        until(screen, () -> card(screen, "l00lo001").getState() == DownloadState.BUY_UNDOWNLOAD_UNLOCK);
        assertEquals("no package on the server", DownloadState.NOT_CAN_DOWNLOAD, card(screen, "l00lo002").getState());

        // no Wi-Fi: the download asks first; with the server out of reach it fails with a message
        LessonCard lesson = card(screen, "l00lo001");
        ClassResult.ClassInfo info = ClassManager.getInstance().getClassMap(ClassCode.LO).get("l00lo001");
        String zip = info.getZip_url();
        info.setZip_url("http://127.0.0.1:9/l00lo001.zip");
        tap(screen, lesson);
        until(screen, () -> label(screen.getRoot(), "确定") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        until(screen, () -> UiTest.toasts(screen).contains("网络异常"));
        info.setZip_url(zip);
        run(screen, 2);
        tap(screen, lesson);
        until(screen, () -> label(screen.getRoot(), "确定") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        File dex = new File(Garden.root, "classes/l00lo001/l00lo001.dex");
        until(screen, () -> lesson.getState() == DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST && dex.exists());
        run(screen, 1);

        tap(screen, lesson);
        until(screen, () -> org.mockito.Mockito.mockingDetails(Garden.service).getInvocations().stream()
                .anyMatch(i -> i.getMethod().getName().equals("recordOpen")));
        verify(Garden.service).recordOpen("l00lo001");
        assertEquals(0, Gdx.app.getPreferences("class_LO").getInteger("currentPlay", -1));

        // long press, then confirm: the files go and the lesson can be downloaded again
        onGdx(() -> {
            screen.setBusy(false);
            return null;
        });
        Garden.press(screen, lesson, InputEvent.Type.touchDown);
        Thread.sleep(1500);
        run(screen, 0.3f);
        Garden.press(screen, lesson, InputEvent.Type.touchUp);
        until(screen, () -> label(screen.getRoot(), "是否删除该课程？") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        until(screen, () -> lesson.getState() == DownloadState.BUY_UNDOWNLOAD_UNLOCK);
        assertFalse(dex.getParentFile().exists());
    }

    @Test
    public void unpaidLessonAndVideoShowTheBuyPanelAndStayUnpaid() throws Exception {
        // the server's unpaid lessons l00rz002 and l00lo003 and video l00ch002: their packages are there
        ChineseBaseScene lessons = enter(onGdx(ChineseBaseScene::new));
        LessonPage page = lessons.getRoot().findActor("l00rz002");
        until(lessons, () -> page.getState() == DownloadState.UNBUY);
        buy(lessons, page.findActor("ch1"));
        assertEquals(DownloadState.UNBUY, page.getState());

        LogicScreen map = enter(onGdx(LogicScreen::new));
        until(map, () -> card(map, "l00lo003").getState() == DownloadState.UNBUY);
        buy(map, card(map, "l00lo003"));
        assertEquals(DownloadState.UNBUY, card(map, "l00lo003").getState());

        onGdx(() -> {
            // the first-time guide has been seen
            PreferenceManager.getSettingsPrefs().putBoolean(PreferenceManager.classGuideKey, true).flush();
            return null;
        });
        VideoCourseScreen videos = enter(onGdx(() -> new VideoCourseScreen(ClassCode.CH)));
        VideoDownloadActor video = (VideoDownloadActor) ((Group) videos.getRoot().findActor("l00ch002")).getUserObject();
        until(videos, () -> video.state == VideoDownloadActor.DownloadState.UNBUY);
        buy(videos, video);
        assertEquals(VideoDownloadActor.DownloadState.UNBUY, video.state);
    }

    /** A tap opens the buy panel; its button asks the platform to buy (the stand-ins sell nothing). */
    static void buy(BaseScreen2 screen, com.badlogic.gdx.scenes.scene2d.Actor item) throws Exception {
        org.mockito.Mockito.clearInvocations(Garden.service);
        tap(screen, item);
        until(screen, () -> find(screen.getRoot(), DialogPanel.class) != null);
        DialogPanel panel = find(screen.getRoot(), DialogPanel.class);
        run(screen, 0.5f);
        tap(screen, panel.bottomAnim);
        run(screen, 1);
        verify(Garden.service).purchase(any(), eq("1"));
    }

    @Test
    public void lessonScreensShow36PagesWithTheirStates() throws Exception {
        Object[][] screens = {{onGdx(EnglishLessonScreen::new), "l00en"}, {onGdx(MathLessonScreen::new), "l00ma"},
                {onGdx(ChineseBaseScene::new), "l00rz"}};
        for (Object[] s : screens) {
            LevelScreen screen = enter((LevelScreen) s[0]);
            String prefix = (String) s[1];
            assertEquals(36, screen.pages.size());
            until(screen, () -> ((LessonPage) screen.getRoot().findActor(prefix + "001")).getState()
                    == DownloadState.BUY_UNDOWNLOAD_UNLOCK);
            LessonPage second = screen.getRoot().findActor(prefix + "002");
            // lesson 2 is not on the server, or (l00rz002) not paid
            assertEquals(prefix, prefix.equals("l00rz") ? DownloadState.UNBUY : DownloadState.NOT_CAN_DOWNLOAD, second.getState());
            assertTrue(second.cardList.size > 0);
        }
    }

    @Test
    public void aTouchOnALessonScreenShowsStars() throws Exception {
        EnglishLessonScreen screen = enter(onGdx(EnglishLessonScreen::new));
        onGdx(() -> screen.touchDown(640, 360, 0, 0));
        assertNotNull(find(screen.getRoot(), com.elrotro.mgarden.utils.particles.StarParticle.class));
        // the burst ends and its star goes back to the pool
        until(screen, () -> find(screen.getRoot(), com.elrotro.mgarden.utils.particles.StarParticle.class) == null);
    }

    @Test
    public void mathLevelModeStartsAtPage13() throws Exception {
        onGdx(() -> {
            PreferenceManager.getSettingsPrefs().putInteger(PreferenceManager.levelKey + "MA" + UserInfo.get().getUid(),
                    PreferenceManager.flagBit2).flush();
            return null;
        });
        try {
            MathLessonScreen screen = enter(onGdx(MathLessonScreen::new));
            until(screen, () -> screen.pageView.getCurrentPage() == 12);
            onGdx(() -> {
                screen.pageView.scrollToPage(3);
                return null;
            });
            assertEquals(12, screen.pageView.getCurrentPage());
            assertEquals(24, screen.pageActors.size);
        } finally {
            onGdx(() -> {
                PreferenceManager.getSettingsPrefs().remove(PreferenceManager.levelKey + "MA" + UserInfo.get().getUid());
                PreferenceManager.getSettingsPrefs().flush();
                return null;
            });
        }
    }

    @Test
    public void progressWrittenToTheStudyTablesRefreshesThePages() throws Exception {
        EnglishLessonScreen screen = enter(onGdx(EnglishLessonScreen::new));
        onGdx(() -> {
            ClassResult.ClassInfo info = new ClassResult.ClassInfo();
            info.setIs_pay(1);
            info.setZip_url("zip");
            ClassManager.getInstance().getClassMap(ClassCode.EN).put("l00en002", info);
            screen.loadProgressAsync();
            return null;
        });
        LessonPage second = screen.getRoot().findActor("l00en002");
        until(screen, () -> second.getState() == DownloadState.BUY_UNDOWNLOAD_LOCK);

        Garden.completed("l00en001");
        SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
        until(screen, () -> second.getState() == DownloadState.BUY_UNDOWNLOAD_UNLOCK);
        Garden.progress.get("cls").clear();
    }

    @Test
    public void videoCourseDownloadsPlaysAndDeletesAVideo() throws Exception {
        onGdx(() -> {
            // the first-time guide has been seen
            PreferenceManager.getSettingsPrefs().putBoolean(PreferenceManager.classGuideKey, true).flush();
            return null;
        });
        VideoCourseScreen screen = enter(onGdx(() -> new VideoCourseScreen(ClassCode.CH)));
        Group slot = screen.getRoot().findActor("l00ch001");
        VideoDownloadActor video = (VideoDownloadActor) slot.getUserObject();
        until(screen, () -> video.state == VideoDownloadActor.DownloadState.BUY_UNDOWNLOAD_UNLOCK);
        File mp4 = new File(Garden.root, "classes/l00ch001/l00ch001.mp4");

        // a tap while the download runs cancels it (a server that sends 10 of 1000 bytes and waits)
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer stalling = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            try {
                release.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        stalling.start();
        ClassResult.VideoInfo info = ClassManager.getInstance().getVideoMap(ClassCode.CH).get("l00ch001");
        String url = info.getUrl();
        try {
            info.setUrl("http://127.0.0.1:" + stalling.getAddress().getPort() + "/l00ch001.mp4");
            tap(screen, video);
            until(screen, () -> label(screen.getRoot(), "确定") != null);
            tap(screen, label(screen.getRoot(), "确定"));
            until(screen, () -> label(screen.getRoot(), "下载中...1%") != null);
            tap(screen, video);
            until(screen, () -> label(screen.getRoot(), "点击下载视频") != null);
            assertEquals("", UiTest.missingGlyphs(screen.getRoot()));
            assertEquals(VideoDownloadActor.DownloadState.BUY_UNDOWNLOAD_UNLOCK, video.state);
            assertFalse(mp4.exists());
        } finally {
            release.countDown();
            stalling.stop(0);
            info.setUrl(url);
        }

        tap(screen, video);
        until(screen, () -> label(screen.getRoot(), "确定") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        until(screen, () -> video.state == VideoDownloadActor.DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST && mp4.exists());

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        onGdx(() -> {
            tracker.trackScreen(screen);
            ScreenTransition.lastSwitchTime = 0;
            return null;
        });
        tap(screen, video);
        until(screen, () -> tracker.getCurrentStage() instanceof VideoScreen);
        VideoScreen player = (VideoScreen) tracker.getCurrentStage();

        // a tap on the video shows its panel; the seek bar's ends seek to the start and the end
        tap(player, Garden.player);
        until(player, () -> find(player.getRoot(), com.elrotro.mgarden.video.VideoPanel.class) != null);
        run(player, 0.5f);
        Group bottomBar = (Group) find(player.getRoot(), com.elrotro.mgarden.video.VideoPanel.class).getChildren().first();
        com.badlogic.gdx.scenes.scene2d.Actor seekBar = bottomBar.getChildren().get(1);
        Garden.tapAt(player, seekBar, seekBar.getWidth());
        assertEquals(10000, Garden.player.seekedTo);
        Garden.tapAt(player, seekBar, 0);
        assertEquals(0, Garden.player.seekedTo);
        // the play button (shown stopped) starts and then pauses the video
        tap(player, bottomBar.getChildren().peek());
        tap(player, bottomBar.getChildren().peek());
        assertTrue(Garden.player.paused);

        // at the end of the video the result dialog shows; "again" plays it from the start
        Garden.player.seekedTo = -1;
        onGdx(() -> {
            Garden.player.end();
            return null;
        });
        until(player, () -> find(player.getRoot(), ResultDialog.class) != null);
        ResultDialog result = find(player.getRoot(), ResultDialog.class);
        java.lang.reflect.Field again = ResultDialog.class.getDeclaredField("againButton");
        again.setAccessible(true);
        run(player, 2f);
        tap(player, (com.badlogic.gdx.scenes.scene2d.Actor) again.get(result));
        until(player, () -> Garden.player.seekedTo == 0 && result.getStage() == null);

        ScreenTransition.lastSwitchTime = 0;
        onGdx(() -> {
            player.exit();
            return null;
        });
        until(player, () -> tracker.getCurrentStage() == screen);
        // Back from the course screen leaves for where it was entered from, not for the closed video
        assertNotSame(player, screen.screen);

        Garden.press(screen, video, InputEvent.Type.touchDown);
        Thread.sleep(1500);
        run(screen, 0.3f);
        Garden.press(screen, video, InputEvent.Type.touchUp);
        until(screen, () -> label(screen.getRoot(), "是否删除该课程？") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        until(screen, () -> !mp4.exists() && video.state == VideoDownloadActor.DownloadState.BUY_UNDOWNLOAD_UNLOCK);
    }

    @Test
    public void aFailedVideoUpdateStillOffersTheUpdate() throws Exception {
        onGdx(() -> {
            PreferenceManager.getSettingsPrefs().putBoolean(PreferenceManager.classGuideKey, true).flush();
            return null;
        });
        VideoCourseScreen screen = enter(onGdx(() -> new VideoCourseScreen(ClassCode.CH)));
        Group slot = screen.getRoot().findActor("l00ch001");
        VideoDownloadActor video = (VideoDownloadActor) slot.getUserObject();
        ClassResult.VideoInfo info = ClassManager.getInstance().getVideoMap(ClassCode.CH).get("l00ch001");
        File mp4 = new File(Garden.root, "classes/l00ch001/l00ch001.mp4");
        String url = info.getUrl();
        try {
            // an outdated copy is there; its update fails (nothing listens on port 9)
            mp4.getParentFile().mkdirs();
            java.nio.file.Files.write(mp4.toPath(), new byte[1]);
            info.setUpdate(1);
            info.setUrl("http://127.0.0.1:9/l00ch001.mp4");
            onGdx(() -> {
                video.bind(slot, info, mp4, null);
                return null;
            });
            until(screen, () -> label(screen.getRoot(), "点击更新视频") != null);
            tap(screen, video);
            until(screen, () -> label(screen.getRoot(), "确定") != null);
            tap(screen, label(screen.getRoot(), "确定"));
            until(screen, () -> label(screen.getRoot(), "下载中...0%") != null);
            until(screen, () -> label(screen.getRoot(), "点击更新视频") != null);
            assertEquals(VideoDownloadActor.DownloadState.BUY_DOWNLOAD_UNLOCK_NOLATEST, video.state);
        } finally {
            mp4.delete();
            info.setUpdate(0);
            info.setUrl(url);
        }
    }

    @Test
    public void lessonPageDownloadsItsLessonAndOpensIt() throws Exception {
        EnglishLessonScreen screen = enter(onGdx(EnglishLessonScreen::new));
        LessonPage page = screen.getRoot().findActor("l00en001");
        until(screen, () -> page.getState() == DownloadState.BUY_UNDOWNLOAD_UNLOCK);
        LessonCard2 card = page.findActor("ch1");
        tap(screen, card);
        until(screen, () -> label(screen.getRoot(), "确定") != null);
        tap(screen, label(screen.getRoot(), "确定"));
        File dex = new File(Garden.root, "classes/l00en001/l00en001.dex");
        until(screen, () -> page.getState() == DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST && dex.exists()
                && card.getDownloadState() == DownloadState.BUY_DOWNLOAD_UNLOCK_LATEST);

        tap(screen, card);
        until(screen, () -> org.mockito.Mockito.mockingDetails(Garden.service).getInvocations().stream()
                .anyMatch(i -> i.getMethod().getName().equals("recordOpen") && "l00en001".equals(i.getArgument(0))
                        && i.getArguments().length == 2 && Integer.valueOf(0).equals(i.getArgument(1))));
    }

    @Test
    public void presetLessonsUnpackOnTheFirstStart() throws Exception {
        File presetRoot = java.nio.file.Files.createTempDirectory("preset").toFile();
        com.elrotro.mgarden.utils.platform.LearningService other = org.mockito.Mockito.mock(
                com.elrotro.mgarden.utils.platform.LearningService.class);
        org.mockito.Mockito.when(other.getRootPath()).thenReturn(presetRoot.getPath() + File.separator);
        com.elrotro.mgarden.utils.platform.LearningRegistry.init(other);
        try {
            // the first start: nothing unpacked is recorded
            Gdx.app.getPreferences("class").remove("common");
            Gdx.app.getPreferences("class").flush();
            Gdx.app.getPreferences("class_RZ").remove("l00rz001");
            Gdx.app.getPreferences("class_RZ").flush();
            com.elrotro.mgarden.utils.ads.PresetLoader.startPresetSync();
            long end = System.currentTimeMillis() + 10000;
            while (!com.elrotro.mgarden.utils.ads.PresetLoader.finished && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(new File(presetRoot, "classes/l00rz001/l00rz001.dex").exists());
            assertTrue(new File(presetRoot, "classes/common/common.dex").exists());
            assertTrue(Gdx.app.getPreferences("class_RZ").contains("l00rz001"));
            assertEquals("2", com.alibaba.fastjson.JSON.parseObject(Gdx.app.getPreferences("class").getString("common"))
                    .getString("dex_version"));
        } finally {
            com.elrotro.mgarden.utils.platform.LearningRegistry.init(Garden.service);
            Gdx.app.getPreferences("class_RZ").remove("l00rz001");
            Gdx.app.getPreferences("class_RZ").flush();
            Gdx.app.getPreferences("class").remove("common");
            Gdx.app.getPreferences("class").flush();
        }
    }
}
