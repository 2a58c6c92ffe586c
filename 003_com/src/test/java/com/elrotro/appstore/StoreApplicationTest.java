package com.elrotro.appstore;

import static com.elrotro.appstore.TestStoreApplication.await;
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

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreApplicationTest {
    final StoreApplication app = StoreApplication.getApplication();

    @Test
    public void startScreenAdIsFetchedStoredAndItsImageDownloaded() throws Exception {
        // the app's start asks for the ad; its image is downloaded and the row points at the file
        final String[] row = new String[2];
        await(() -> {
            try (Cursor c = DBManager.getInstance(app).openDB().query("ad", new String[]{"img_url", "img_path"}, "img_path NOT NULL", null, null, null, null)) {
                return c.moveToFirst() && (row[0] = c.getString(0)) != null && (row[1] = c.getString(1)) != null;
            }
        });
        try (InputStream served = new URL(row[0]).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(row[1]).toPath()));
        }
        Map<String, String> sent = TestStoreApplication.server().lastForm("gameAction_startScreen");
        assertEquals("0", sent.get("type"));
        assertEquals(Constant.TYPE_RZ, sent.get("type_id"));
    }

    @Test
    public void mobileNetworkCancelsRunningDownloads() throws Exception {
        // a server that takes the request and never answers keeps the download running
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ApkDownload download = new ApkDownload();
        download.setName("slow");
        download.setTag("slow@1");
        download.setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk");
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
        silent.close();
        assertFalse(manager.isDownloading("slow@1"));
        // a cancelled update shows "update" again, never "download"
        ArgumentCaptor<Integer> shown = ArgumentCaptor.forClass(Integer.class);
        verify(button, atLeastOnce()).notifyStatus(shown.capture());
        List<Integer> afterStart = shown.getAllValues().subList(shown.getAllValues().indexOf(IDownload.STATUS_PREPARE), shown.getAllValues().size());
        assertEquals(Integer.valueOf(IDownload.STATUS_UPGRADE), afterStart.get(afterStart.size() - 1));
        assertFalse(afterStart.contains(IDownload.STATUS_INIT));
    }
}
