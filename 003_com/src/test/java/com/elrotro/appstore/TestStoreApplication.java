package com.elrotro.appstore;

import com.elrotro.appstore.db.DBManager;
import com.elrotro.appstore.network.DownloadManager;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.utils.StoryContentProviderMapper;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.utils.netutils.ServerSetting;
import com.elrotro.stubs.server.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * Test helper: the app's own start with the servers' setting pointed at the stand-in server (one for
 * the whole run, on a free port of this machine), and the singletons of an earlier test's
 * application forgotten.
 */
public class TestStoreApplication extends StoreApplication {
    private static StubServer server;

    @Override
    public void onCreate() {
        forget(DBManager.class, "INSTANCE");
        forget(DownloadManager.class, "INSTANCE");
        forget(DownloadManager.class, "calls");
        forget(DownloadManager.class, "downloads");
        // the file roots of an earlier test's storage
        forget(android.support.v4.content.FileProvider.class, "sCache");
        // the garden's job queue of an earlier test's application: stopped and forgotten
        MTJobManager jobs = (MTJobManager) forget(MTJobManager.class, "ourInstance");
        if (jobs != null) jobs.stop();
        // Robolectric gives the app no native library folder; Fresco's SoLoader needs one.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        server();
        super.onCreate();
    }

    /** The downloads of this test end, and their last updates run, before the next test's start. */
    @Override
    public void onTerminate() {
        OkHttpClient client = (OkHttpClient) forget(DownloadManager.class, "mHttpClient");
        if (client != null) {
            await(() -> client.dispatcher().runningCallsCount() == 0);
        }
        // The story player's downloads and list reloads end too: late, they would reach the next
        // test's looper, where an old screen's update() binds a player with no service yet.
        MTDownloadManager stories = (MTDownloadManager) forget(MTDownloadManager.class, "instance");
        if (stories != null) {
            OkHttpClient storyClient = (OkHttpClient) field(stories, "client");
            await(() -> storyClient.dispatcher().runningCallsCount() == 0);
        }
        StoryContentProviderMapper mapper = (StoryContentProviderMapper) forget(StoryContentProviderMapper.class, "instance");
        if (mapper != null) {
            try { // one thread: once this runs, the earlier reloads are done
                ((ExecutorService) field(mapper, "executorService")).submit(() -> { }).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            mapper.deleteObservers();
        }
        MTJobManager.getInstance(this).stop();
        super.onTerminate();
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in server, started on first use; the setting points the apps at it again. */
    public static synchronized StubServer server() {
        try {
            if (server == null) {
                server = StubServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        return server;
    }

    /** Drops a singleton (or empties a static map) that an earlier test's application filled; gives the old value. */
    public static Object forget(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            if (old instanceof Map) {
                ((Map<?, ?>) old).clear();
            } else {
                field.set(null, null);
            }
            return old;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
