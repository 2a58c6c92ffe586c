package com.elrotro.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrotro.media.AIDLPlayback;
import com.elrotro.media.MediaTestSupport;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.ui.LockScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Background playback: MTPlayerManager → RemotePlaybackService → IjkPlayback, with its notification. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackServiceTest {
    Application app;
    RemotePlaybackService service;

    @Before
    public void setUp() throws Exception {
        service = MediaTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    List<Track> tracks(String... ids) {
        List<Track> list = new ArrayList<>();
        for (String id : ids) {
            Track t = new Track();
            t.setId(id);
            t.setClass_id(id);
            t.setName("故事" + id);
            t.setIs_pay(1);
            t.setUrl("http://127.0.0.1:1/" + id + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            list.add(t);
        }
        return list;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the posted notification, then hands the started command to the service. */
    void clickNotification(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6537);
        View view = n.contentView.apply(app, new FrameLayout(app));
        view.findViewById(id).performClick();
        idle();
        Intent command = shadowOf(app).getNextStartedService();
        while (command != null && !command.hasExtra("EXTRA_CMD_NAME")) {
            command = shadowOf(app).getNextStartedService();
        }
        assertNotNull(command);
        service.onStartCommand(command, 0, 1);
        idle();
    }

    String notificationTitle() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6537);
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void aListPlaysWithItsNotificationButtonsAndProgressReports() {
        final List<int[]> progress = new ArrayList<>();
        MTPlayerManager player = MTPlayerManager.getInstance(app);
        player.addCallbacks(new Playback.Callback() {
            @Override public void onCompletion() { }
            @Override public void onPlaybackStatusChanged(String mediaId, int state) { }
            @Override public void onError(String error) { }
            @Override public void setCurrentMediaId(String mediaId) { }
            @Override public void updatePosition(int position, int duration) { progress.add(new int[]{position, duration}); }
        });
        player.play(tracks("a", "b", "c"), 0);
        idle();
        assertEquals("a", player.getCurTack().getId());
        assertEquals(3, player.getStatus());
        assertEquals("故事a", notificationTitle());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(progress.size() > 0);
        assertEquals(60000, progress.get(progress.size() - 1)[1]);

        clickNotification(R.id.nextButton);
        assertEquals("b", player.getCurTack().getId());
        assertEquals("故事b", notificationTitle());
        clickNotification(R.id.controlButton);
        assertEquals(2, player.getStatus());
        clickNotification(R.id.controlButton);
        assertEquals(3, player.getStatus());
        clickNotification(R.id.previousButton);
        assertEquals("a", player.getCurTack().getId());
    }

    @Test
    public void turningTheScreenOffDuringPlaybackShowsTheLockScreenPlayer() {
        MTPlayerManager.getInstance(app).play(tracks("a"), 0);
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    void mode(int mode) {
        service.onStartCommand(new Intent().putExtra("EXTRA_CMD_NAME", "playMode").putExtra("EXTRA_PLAY_MODEL_VALUE", mode), 0, 1);
    }

    @Test
    public void aFinishedStoryIsFollowedAsThePlayModeSays() throws Exception {
        AIDLPlayback stub = AIDLPlayback.Stub.asInterface(service.onBind(new Intent()));
        stub.playList(tracks("a", "b", "c"), 2);
        idle();

        service.onCompletion(); // list cycle (default): past the end back to the first
        idle();
        assertEquals("a", stub.getCurTrack().getId());

        mode(RemotePlaybackService.PLAY_MODE_SINGLE_CYCLE);
        service.onCompletion();
        idle();
        assertEquals("a", stub.getCurTrack().getId());
        assertEquals(3, stub.getStatus());

        mode(RemotePlaybackService.PLAY_MODE_LIST_RANDOM);
        for (int i = 0; i < 5; i++) {
            String before = stub.getCurTrack().getId();
            service.onCompletion();
            idle();
            assertNotEquals(before, stub.getCurTrack().getId());
        }
    }
}
