package com.elrotro.appstore;

import static com.elrotro.appstore.network.LocalStoreServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrotro.appstore.db.DBManager;
import com.elrotro.appstore.network.ApkDownload;
import com.elrotro.appstore.network.DownloadManager;
import com.elrotro.appstore.network.IDownload;
import com.elrotro.appstore.network.LocalStoreServer;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoreApplicationTest {
    final StoreApplication app = StoreApplication.getApplication();

    @Test
    public void startScreenAdIsFetchedStoredAndItsImageDownloaded() throws Exception {
        final Map<String, String> sent = new ConcurrentHashMap<>();
        final long now = System.currentTimeMillis();
        byte[] image = {1, 2, 3, 4};
        LocalStoreServer.file("/img/ad9.png", image);
        LocalStoreServer.json("/myt_file/gameAction_startScreen.do", form -> {
            sent.putAll(form);
            return "{\"result\":1,\"info\":{\"id\":\"9\",\"img_url\":\"" + LocalStoreServer.url("/img/ad9.png")
                    + "\",\"ad_url\":\"http://127.0.0.1/ad9\",\"start_time\":" + (now - 1000) + ",\"end_time\":" + (now + 60000) + "}}";
        });

        app.getHomePageAd();

        final String[] path = new String[1];
        await(() -> {
            Cursor c = DBManager.getInstance(app).openDB().query("ad", new String[]{"img_path", "ad_url"}, "id = ?", new String[]{"9"}, null, null, null);
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    path[0] = c.getString(0);
                    return "http://127.0.0.1/ad9".equals(c.getString(1));
                }
                return false;
            } finally {
                c.close();
            }
        });
        await(() -> new File(path[0]).length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(new File(path[0]).toPath()));
        assertEquals("0", sent.get("type"));
        assertEquals(Constant.TYPE_RZ, sent.get("type_id"));
    }

    @Test
    public void mobileNetworkCancelsRunningDownloads() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        LocalStoreServer.raw("/apk/slow.apk", form -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return new byte[]{0};
        });
        ApkDownload download = new ApkDownload();
        download.setName("slow");
        download.setTag("slow@1");
        download.setUrl(LocalStoreServer.url("/apk/slow.apk"));
        download.setBeginStatus(IDownload.STATUS_UPGRADE);
        IDownload button = mock(IDownload.class);
        when(button.getTag()).thenReturn("slow@1");
        download.bindView(button);
        DownloadManager manager = DownloadManager.getInstance(app);
        assertTrue(manager.put(download) != null);
        assertTrue(manager.isDownloading("slow@1"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !manager.isDownloading("slow@1"));
        release.countDown();
        assertFalse(manager.isDownloading("slow@1"));
        // a cancelled update shows "update" again, never "download"
        ArgumentCaptor<Integer> shown = ArgumentCaptor.forClass(Integer.class);
        verify(button, atLeastOnce()).notifyStatus(shown.capture());
        List<Integer> afterStart = shown.getAllValues().subList(shown.getAllValues().indexOf(IDownload.STATUS_PREPARE), shown.getAllValues().size());
        assertEquals(Integer.valueOf(IDownload.STATUS_UPGRADE), afterStart.get(afterStart.size() - 1));
        assertFalse(afterStart.contains(IDownload.STATUS_INIT));
    }
}
