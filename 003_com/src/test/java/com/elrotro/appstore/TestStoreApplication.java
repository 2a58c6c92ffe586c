package com.elrotro.appstore;

import com.elrotro.appstore.network.LocalStoreServer;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.utils.netutils.ServerSetting;

import java.lang.reflect.Field;

/**
 * Test helper: the app's own start with the store's HTTP clients pointed at
 * {@link LocalStoreServer}, and the singletons of an earlier test's application forgotten.
 */
public class TestStoreApplication extends StoreApplication {
    @Override
    public void onCreate() {
        try {
            Field db = com.elrotro.appstore.db.DBManager.class.getDeclaredField("INSTANCE");
            db.setAccessible(true);
            db.set(null, null);
            // the garden's job queue of an earlier test's application: stopped and forgotten
            Field jobs = MTJobManager.class.getDeclaredField("ourInstance");
            jobs.setAccessible(true);
            if (jobs.get(null) != null) ((MTJobManager) jobs.get(null)).stop();
            jobs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric gives the app no native library folder; Fresco's SoLoader needs one.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        LocalStoreServer.redirect(this);
        // the garden's requests (device activation at start) stay on this machine unless a test
        // points the setting at its own stand-in server; the setting is cleared again at the end
        if (System.getProperty(ServerSetting.PROPERTY) == null) System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:9/");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        MTJobManager.getInstance(this).stop();
        System.clearProperty(ServerSetting.PROPERTY);
        super.onTerminate();
    }
}
