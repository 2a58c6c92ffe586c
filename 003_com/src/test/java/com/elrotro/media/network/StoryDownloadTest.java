package com.elrotro.media.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrotro.appstore.TestStoreApplication;
import com.elrotro.media.MediaTestSupport;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.adapter.StoryAdapter;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.ui.LockScreenActivity;
import com.elrotro.media.utils.StoryContentProviderMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Offline stories: download into the story provider, play from the file, delete by long press. */
@RunWith(RobolectricTestRunner.class)
public class StoryDownloadTest {
    static final byte[] AUDIO = "ID3 not really audio".getBytes();
    Application app;
    Uri provider;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        provider = Uri.parse("content://" + app.getPackageName() + ".story.provider/track");
    }

    Track track(String id) {
        Track t = new Track();
        t.setId(id);
        t.setClass_id(id);
        t.setName("故事" + id);
        t.setIs_pay(1);
        t.setUrl(TestStoreApplication.server().baseUrl() + "download/story/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return t;
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String savedPath(String id) {
        try (Cursor c = app.getContentResolver().query(provider, new String[]{"save_path"}, "class_id=?", new String[]{id}, null)) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    @Test
    public void aStoryDownloadsIntoTheProviderAndThenPlaysFromItsFile() throws Exception {
        List<Track> list = Arrays.asList(track("a"), track("b"));
        MTPlayerManager player = MTPlayerManager.getInstance(app);
        player.play(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        screen.findViewById(R.id.downloadLayout).performClick();
        waitFor(() -> "已下载".contentEquals(((TextView) screen.findViewById(R.id.downloadTextView)).getText()));

        String path = savedPath("a");
        try (InputStream served = new URL(list.get(0).getUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }
        assertEquals("已下载", ((TextView) screen.findViewById(R.id.downloadTextView)).getText().toString());
        assertFalse(MTDownloadManager.getInstance(app).isDownloading("a"));

        // the stream is now refused: only the downloaded file can play
        ShadowMediaPlayer.addException(DataSource.toDataSource(list.get(0).getUrl()), new IOException("offline"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        waitFor(() -> path.equals(list.get(0).getDownloadSavePath()));
        player.playNext();
        player.playPre();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", player.getCurTack().getId());
        assertEquals(3, player.getStatus());

        // deleted by a long press in the list, downloaded again: it plays from its new file
        StoryAdapter adapter = new StoryAdapter(screen);
        adapter.refresh(list);
        longPressDelete(adapter, screen);
        waitFor(() -> list.get(0).getDownloadSavePath() == null);
        assertFalse(new File(path).exists());
        screen.findViewById(R.id.downloadLayout).performClick();
        waitFor(() -> path.equals(list.get(0).getDownloadSavePath()));
        assertTrue(new File(path).exists());
        player.playNext();
        player.playPre();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.getStatus());
    }

    @SuppressWarnings("unchecked")
    static void longPressDelete(StoryAdapter adapter, android.app.Activity activity) {
        RecyclerView.Adapter rows = adapter;
        RecyclerView.ViewHolder holder = rows.createViewHolder(new FrameLayout(activity), 0);
        rows.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.alreadyDownload).getVisibility());
        holder.itemView.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedDownloadIsReleasedSoItCanBeStartedAgain() throws Exception {
        Download download = new Download();
        Track missing = track("gone");
        missing.setUrl(TestStoreApplication.server().baseUrl() + "download/none/gone.mp3"); // the stand-in has no such file
        download.setTrack(missing);
        download.setTag("gone");
        download.setUrl(missing.getUrl());
        List<Integer> statuses = new ArrayList<>();
        // a download holds its views weakly: this one stays reachable to the end of the test
        Download view = new Download() {
            { setTag("gone"); }
            @Override public void notifyStatus(int status) { statuses.add(status); }
        };
        download.bindView(view);
        MTDownloadManager manager = MTDownloadManager.getInstance(app);
        manager.putDownload(download);
        waitFor(() -> !manager.isDownloading("gone"));

        assertFalse(manager.isDownloading("gone"));
        waitFor(() -> statuses.size() > 2);
        assertEquals(Integer.valueOf(1), statuses.get(statuses.size() - 1));
        Reference.reachabilityFence(view);
    }

    @Test
    public void aNewDownloadOfAStoryReplacesTheOldFile() throws Exception {
        MTDownloadManager.getInstance(app);
        File old = new File(app.getFilesDir(), "old.mp3");
        File fresh = new File(app.getFilesDir(), "a.mp3");
        Files.write(old.toPath(), AUDIO);
        Files.write(fresh.toPath(), AUDIO);
        ContentValues row = new ContentValues();
        row.put("class_id", "a");
        row.put("save_path", old.getAbsolutePath());
        app.getContentResolver().insert(provider, row);

        Download download = new Download();
        download.setTrack(track("a"));
        download.onAsyncSucceed(null, fresh);
        assertFalse(old.exists());
        assertEquals(fresh.getAbsolutePath(), savedPath("a"));

        download.onAsyncSucceed(null, fresh); // same file again: kept
        assertTrue(fresh.exists());
    }

    @Test
    public void aLongPressDeletesADownloadedStory() throws Exception {
        File file = new File(app.getFilesDir(), "a.mp3");
        Files.write(file.toPath(), AUDIO);
        ContentValues row = new ContentValues();
        row.put("class_id", "a");
        row.put("save_path", file.getAbsolutePath());
        app.getContentResolver().insert(provider, row);

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        waitFor(() -> StoryContentProviderMapper.getInstance(app).getDownloadStoryM().containsKey("a"));
        StoryAdapter adapter = new StoryAdapter(activity);
        adapter.refresh(Arrays.asList(track("a")));
        longPressDelete(adapter, activity);
        assertEquals(null, savedPath("a"));
        assertFalse(file.exists());
    }
}
