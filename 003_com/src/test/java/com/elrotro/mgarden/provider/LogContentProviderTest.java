package com.elrotro.mgarden.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The study-record store as the host app registers it: through the ContentResolver and the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class LogContentProviderTest {
    static final String BASE = "content://com.elrotro.appstore.rz.provider/";

    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    ContentValues chapter(String uid, String cls, String ch) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("u_cls_id", cls);
        v.put("u_ch_id", ch);
        return v;
    }

    @Test
    public void chapterProgressIsInsertedUpdatedQueriedAndMarkedForSync() {
        List<Uri> changed = new ArrayList<>();
        resolver.registerContentObserver(Uri.parse(BASE), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        Uri row = resolver.insert(Uri.parse(BASE + "update_ch"), chapter("u1", "l00rz001", "ch1"));
        assertNotNull(row);
        assertTrue(changed.contains(Uri.parse(BASE + "update_ch/update")));
        assertTrue(changed.contains(row));

        ContentValues score = new ContentValues();
        score.put("u_ch_score_highest", 90);
        int rows = resolver.update(Uri.parse(BASE + "update_ch"), score, "uid=? and u_ch_id=?", new String[]{"u1", "ch1"});
        assertEquals(1, rows);

        try (Cursor c = resolver.query(Uri.parse(BASE + "update_ch"), null, "uid=?", new String[]{"u1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(90, c.getInt(c.getColumnIndex("u_ch_score_highest")));
            assertEquals(1, c.getInt(c.getColumnIndex("is_need_sync")));
            assertTrue(c.getLong(c.getColumnIndex("modification_time")) > 0);
        }
    }

    @Test
    public void initRowsFromTheServerAreNotMarkedForSyncNorAnnounced() {
        ShadowContentResolver shadow = Shadows.shadowOf(resolver);
        ContentValues v = new ContentValues();
        v.put("uid", "u2");
        v.put("u_cls_id", "l00rz001");
        v.put("is_need_sync", 0);
        Uri row = resolver.insert(Uri.parse(BASE + "update_class/init"), v);
        assertNotNull(row);
        for (ShadowContentResolver.NotifiedUri n : shadow.getNotifiedUris()) {
            assertTrue(!n.uri.equals(Uri.parse(BASE + "update_class/init")));
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "update_class"), null, "uid=?", new String[]{"u2"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndex("is_need_sync")));
        }
    }

    @Test
    public void playRecordsGetAPlayIdUnlessGiven() {
        ContentValues v = chapter("u3", "l00rz001", "ch2");
        resolver.insert(Uri.parse(BASE + "rec_ch"), v);
        ContentValues given = chapter("u3", "l00rz001", "ch3");
        given.put("play_id", "p-1");
        resolver.insert(Uri.parse(BASE + "rec_ch"), given);
        try (Cursor c = resolver.query(Uri.parse(BASE + "rec_ch"), new String[]{"u_ch_id", "play_id"}, "uid=?", new String[]{"u3"}, "u_ch_id")) {
            assertTrue(c.moveToFirst());
            assertEquals(36, c.getString(1).length());
            assertTrue(c.moveToNext());
            assertEquals("p-1", c.getString(1));
        }
    }

    @Test
    public void coinsOfZeroAreRefusedAndDeletesAnnounced() {
        ContentValues none = chapter("u4", "l00rz001", "ch1");
        none.put("u_ch_coin", 0);
        assertNull(resolver.insert(Uri.parse(BASE + "ch_coin"), none));
        assertNull(resolver.insert(Uri.parse(BASE + "ch_coin"), chapter("u4", "l00rz001", "ch1")));
        ContentValues some = chapter("u4", "l00rz001", "ch1");
        some.put("u_ch_coin", 3);
        assertNotNull(resolver.insert(Uri.parse(BASE + "ch_coin"), some));

        assertEquals(1, resolver.delete(Uri.parse(BASE + "ch_coin"), "uid=?", new String[]{"u4"}));
        boolean announced = false;
        for (ShadowContentResolver.NotifiedUri n : Shadows.shadowOf(resolver).getNotifiedUris()) {
            announced |= n.uri.equals(Uri.parse(BASE + "ch_coin/delete"));
        }
        assertTrue(announced);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTablesAreRefused() {
        resolver.query(Uri.parse(BASE + "learn_log"), null, null, null, null);
    }
}
