package com.elrotro.androidGdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.mirato.debug.Debug;
import cn.mirato.utils.BaseDb;
import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BasePraise;
import cn.mirato.utils.BaseScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidMusic;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.GdxRig;
import com.elrotro.access.MainStage;
import com.elrotro.mgarden.provider.LogContentProvider;
import com.elrotro.widget.SpineGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The lesson app's start (AndroidAccess) with the extras a host gives, writing to the host app's
 * study-record provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidAccessTest {
    static final String BASE = "content://com.elrotro.appstore.rz.provider/";

    ContentResolver resolver;

    @Before
    public void registerHostProvider() {
        resolver = Robolectric.setupContentProvider(LogContentProvider.class, "com.elrotro.appstore.rz.provider").getContext().getContentResolver();
    }

    AndroidAccess start(Intent intent) {
        return Robolectric.buildActivity(AndroidAccess.class, intent).create().get();
    }

    Intent host(String uid) {
        Intent i = new Intent();
        i.putExtra("uid", uid);
        i.putExtra("pyLevel", -1);
        return i;
    }

    @Test
    public void modeFollowsTheExtras() {
        start(new Intent().putExtra("pyLevel", -1));
        BaseEvent e = BaseGame.EVENT;
        assertTrue(e.isMarket());
        assertFalse(e.isProduct());
        assertEquals("l00rz001", e.getClassId());

        start(host("100000001"));
        e = BaseGame.EVENT;
        assertFalse(e.isMarket());
        assertTrue(e.isProduct() && e.isMTOS());
        assertFalse(e.isTeacher());

        start(host("100000002").putExtra("userType", 2));
        assertTrue(BaseGame.EVENT.isTeacher() && BaseGame.EVENT.isSuperUser());
    }

    @Test
    public void finishingWithAUidWritesTheClassRecord() {
        Intent intent = host("100000001");
        intent.putExtra("sp_base_number_score", 2);
        intent.putExtra("sp_base_number_count", 30);
        intent.putExtra("sp_base_number_coin", 50);
        AndroidAccess access = start(intent);
        // each chapter played to its end, recorded as a chapter records its play
        int[] scores = {90, 80, 100, 70, 60};
        for (int n = 0; n < scores.length; n++) {
            Map<String, Object> play = new HashMap<>();
            play.put("u_be_start_time", 1000L);
            BasePraise.getInstance().insert("100000001", "L00RZ001", "ch" + (n + 1), play);
            play.put("u_be_end_time", 61000L);
            play.put("u_ch_score", scores[n]);
            BasePraise.getInstance().update("100000001", "L00RZ001", "ch" + (n + 1), play);
        }
        assertEquals(1, BaseDb.getInstance().queryChapterComp("100000001", "ch3"));
        BaseGame.EVENT.setPlay(true);

        access.finish();

        long study;
        try (Cursor c = resolver.query(Uri.parse(BASE + "rec_class"), null, "uid=?", new String[]{"100000001"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("L00RZ001", c.getString(c.getColumnIndex("u_cls_id")));
            study = c.getLong(c.getColumnIndex("u_cls_study_time"));
            assertEquals(c.getLong(c.getColumnIndex("u_be_end_time")) - c.getLong(c.getColumnIndex("u_be_start_time")), study);
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "update_class"), null, "uid=? AND u_cls_id=?", new String[]{"100000001", "L00RZ001"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(study, c.getLong(c.getColumnIndex("u_cls_total_time")));
            assertEquals(1, c.getInt(c.getColumnIndex("u_cls_total_times")));
            assertEquals(80, c.getInt(c.getColumnIndex("u_cls_score_avg")));
            assertEquals(1, c.getInt(c.getColumnIndex("u_cls_is_comp")));
            // 2 a score point of the average, 30 a completion
            assertEquals(2 * 80 + 30, c.getInt(c.getColumnIndex("u_cls_current_total_exp")));
            assertEquals(2 * 100 + 10 * 120 + 30 * 20, c.getInt(c.getColumnIndex("u_cls_max_exp")));
            // the chapters' coins (50 at full score) over the class's five chapters
            assertEquals((45 + 40 + 50 + 35 + 30) / 5, c.getInt(c.getColumnIndex("u_cls_coin_can_get")));
            assertEquals(1, c.getInt(c.getColumnIndex("is_need_sync")));
        }
    }

    @Test
    public void aMusicThatFailsCountsAsFinished() throws Exception {
        AndroidAccess access = start(new Intent().putExtra("pyLevel", -1));
        String path = new File(access.getFilesDir(), "bgm.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Music music = Gdx.audio.newMusic(Gdx.files.absolute(path));
        int[] finished = {0};
        music.setOnCompletionListener(m -> finished[0]++);
        Field player = AndroidMusic.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer shadow = Shadow.extract((MediaPlayer) player.get(music));

        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        for (Runnable r : access.getRunnables().toArray(Runnable.class)) r.run();

        assertEquals(1, finished[0]);
    }

    @Test
    public void threeFingersDraggedDownOpenTheDebugPanelOnlyOutsideMarketAndProduct() {
        // the panel is there in every start; the modes keep it shut
        AndroidAccess market = start(new Intent().putExtra("pyLevel", -1));
        Debug.init(market);
        dragDown(market, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AndroidAccess product = start(host("100000001"));
        Debug.init(product);
        dragDown(product, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BaseGame.EVENT.setProduct(false);
        dragDown(product, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dragDown(product, 3);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(panel);
        assertTrue(panel.isShowing());
    }

    @Test
    public void theMenuOpensTheChapterTappedAndAProductStartRecordsItWhenLeft() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // market mode: the logo, the menu, chapter 2
        fromTheMenu(new Intent().putExtra("pyLevel", -1), 2);

        // product mode: the chapter's play and, once the lesson is left, the class's study time
        AndroidAccess product = fromTheMenu(host("100000003"), 3);
        product.finish();
        try (Cursor c = resolver.query(Uri.parse(BASE + "rec_ch"), null, "uid=?", new String[]{"100000003"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("ch3", c.getString(c.getColumnIndex("u_ch_id")));
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "rec_class"), null, "uid=?", new String[]{"100000003"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * The app started as a user starts it, with the GL thread's part done here (it needs native
     * EGL): a surface on a GL20 that draws nothing, then frames until the menu, a tap on the
     * chapter's button and frames until that chapter's first stage plays.
     */
    AndroidAccess fromTheMenu(Intent intent, int chapter) throws InterruptedException {
        AndroidAccess access = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
        Gdx.gl = Gdx.gl20 = GdxRig.gl();
        AndroidGraphics graphics = (AndroidGraphics) access.getGraphics();
        graphics.onSurfaceChanged(mock(GL10.class), 1280, 800);
        until(graphics, () -> BaseScreen.getScreen().currentStage() instanceof MainStage);
        List<Actor> buttons = new ArrayList<>();
        for (Actor a : BaseScreen.getScreen().currentStage().getActors()) if (a instanceof SpineGroup) buttons.add(a);
        Actor button = buttons.get(chapter - 1);
        Vector2 p = button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        long t = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        until(graphics, () -> BaseScreen.getScreen().currentChapter() != null && BaseScreen.getScreen().currentChapter().getStages().size > 0
                && BaseScreen.getScreen().currentStage() == BaseScreen.getScreen().currentChapter().getStages().first());
        assertEquals("ch" + chapter, BaseScreen.getScreen().currentChapter().getChapterId());
        return access;
    }

    /** Frames of the GL thread, with the main thread's time going on, until the condition holds. */
    static void until(AndroidGraphics graphics, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + BaseScreen.getScreen().currentStage());
            graphics.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Fingers put down one after the other, then moved 100 px down together.
     */
    static void dragDown(AndroidAccess activity, int fingers) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 0));
        for (int n = 2; n <= fingers; n++) {
            activity.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, 0));
        }
        for (int dy = 25; dy <= 100; dy += 25) {
            activity.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, fingers, dy));
        }
    }

    static MotionEvent event(long t, int action, int fingers, float dy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + 100 * i;
            coords[i].y = 200 + dy;
        }
        return MotionEvent.obtain(t, t + (long) dy, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
