package com.elrotro.appstore;

import com.elrotro.appstore.network.LocalStoreServer;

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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric gives the app no native library folder; Fresco's SoLoader needs one.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        LocalStoreServer.redirect(this);
        super.onCreate();
    }
}
