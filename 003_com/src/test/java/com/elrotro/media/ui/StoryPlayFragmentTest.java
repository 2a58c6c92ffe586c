package com.elrotro.media.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotro.media.MediaTestSupport;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.RemotePlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/** The player screen (here in LockScreenActivity, its host over the lock screen). */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayFragmentTest {
    @Test
    public void thePlayerScreenSeeksAndSwitchesThePlayMode() throws Exception {
        RemotePlaybackService service = MediaTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        Track track = new Track();
        track.setId("a");
        track.setName("小兔子");
        track.setUrl("http://127.0.0.1:1/a.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getUrl()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MTPlayerManager.getInstance(app).play(Collections.singletonList(track), 0);
        shadowOf(Looper.getMainLooper()).idle();

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小兔子", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());

        StoryPlayFragment screen = (StoryPlayFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SeekBar seekBar = activity.findViewById(R.id.audioSeekBar);
        seekBar.setMax(120000);
        screen.onStartTrackingTouch(seekBar);
        seekBar.setProgress(65000);
        screen.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.audioPlayPositionTextView)).getText().toString());
        assertEquals("02:00", ((TextView) activity.findViewById(R.id.audioDurationTextView)).getText().toString());

        activity.findViewById(R.id.playModeButton).performClick();
        assertEquals(4, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("playMode", 2));
        assertEquals(4, lastModeSentTo(app));
        activity.findViewById(R.id.playModeButton).performClick();
        assertEquals(2, lastModeSentTo(app));
    }

    static int lastModeSentTo(Application app) {
        int mode = -1;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if ("playMode".equals(intent.getStringExtra("EXTRA_CMD_NAME"))) {
                mode = intent.getIntExtra("EXTRA_PLAY_MODEL_VALUE", -1);
            }
        }
        return mode;
    }
}
