package com.elrotro.mgarden.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cn.mirato.utils.BaseScreen;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.AndroidLearningService;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.widget.VideoDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A lesson played in GameActivity, with the lesson engine's launcher from the class path (on a
 * device it comes from common.dex). GameActivity ends its process when the lesson ends: here the
 * exits are refused (a security manager) and recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class GameActivityTest {
    static final String BASE = "content://com.elrotro.appstore.rz.provider/";
    static final List<Integer> exits = new CopyOnWriteArrayList<>();

    static {
        // only the test threads' exits are refused; the test JVM's own exit from "main" goes through
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (!"main".equals(Thread.currentThread().getName())) {
                    exits.add(status);
                    throw new SecurityException("exit " + status);
                }
            }
        });
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    Thread.UncaughtExceptionHandler before;
    com.badlogic.gdx.Application gdxBefore;

    @Before
    public void setUp() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        gdxBefore = Gdx.app;
        exits.clear();
        for (String table : new String[]{"update_class", "update_ch", "rec_class"}) {
            app.getContentResolver().delete(Uri.parse(BASE + table), null, null);
        }
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        Gdx.app = gdxBefore;
    }

    int count(String table, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + table), null, where, args, null)) {
            return c.getCount();
        }
    }

    static ActivityController<GameActivity> start(Intent intent) {
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            return Robolectric.buildActivity(GameActivity.class, intent).create();
        }
    }

    @Test
    public void aTappedLessonPlaysInGameActivityWhichForwardsItsLifecycleToTheLauncher() throws Exception {
        Gdx.app = mock(com.badlogic.gdx.Application.class, Mockito.RETURNS_DEEP_STUBS);
        UserInfo user = new UserInfo();
        user.setUid("100000007");
        LearningRegistry.init(new AndroidLearningService(app));
        UserInfo.init(user);
        LearningRegistry.getInstance().getService().recordOpen("l00rz001");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<GameActivity> controller = start(intent);
        GameActivity game = controller.get();
        assertFalse("the launcher was built", game.isFinishing());
        BaseScreen screen = mock(BaseScreen.class);
        Field current = BaseScreen.class.getDeclaredField("screen");
        current.setAccessible(true);
        current.set(null, screen);
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            controller.start().resume();
            umeng.verify(() -> MobclickAgent.onResume(game));
            // the learning timer's time-out plays its video over the lesson
            app.sendBroadcast(new Intent("com.elrotro.appstore.rz.video").putExtra("videoType", 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDialog);
            game.onBackPressed();
            verify(screen).onBack(false);
            controller.pause();
            umeng.verify(() -> MobclickAgent.onPause(game));

            game.finish();
            // the launcher's finish records the play of the class (its id upper-case)
            assertEquals(1, count("rec_class", "uid=? AND u_cls_id=?", "100000007", "L00RZ001"));
            umeng.verify(() -> MobclickAgent.onEvent(Mockito.eq(com.elrotro.appstore.StoreApplication.application),
                    Mockito.eq("open_clazz_event"), Mockito.anyMap()));
        } finally {
            current.set(null, null);
        }
        assertTrue(game.isFinishing());
        // and half a second later the lesson's process ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (long end = System.currentTimeMillis() + 5000; exits.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(0), exits);
    }

    @Test
    public void aCrashInTheLessonMarksTheClassAndChapterCompleteAndIsHandedOn() {
        ContentValues row = new ContentValues();
        row.put("uid", "100000008");
        row.put("u_cls_id", "l00ma013");
        row.put("u_cls_is_comp", 0);
        app.getContentResolver().insert(Uri.parse(BASE + "update_class"), row);
        start(new Intent(app, GameActivity.class).putExtra("classId", "l00ma013").putExtra("uid", "100000008")
                .putExtra("classPath", app.getFilesDir() + "/classes/").putExtra("pyLevel", 2));

        RuntimeException crash = new RuntimeException("lesson crashed");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, count("update_class", "uid=? AND u_cls_id=?", "100000008", "l00ma013"));
        assertEquals(1, count("update_class", "uid=? AND u_cls_id=? AND u_cls_is_comp=1", "100000008", "l00ma013"));
        assertEquals(1, count("update_ch", "uid=? AND u_cls_id=? AND u_ch_id=? AND u_ch_is_comp=1", "100000008", "l00ma013", "ch3"));
        assertEquals(Collections.singletonList(crash), handedOn);
    }
}
