package com.elrotro.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elrotro.appstore.TestStoreApplication;
import com.elrotro.media.player.RemotePlaybackService;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Shared by the story-player tests: fresh singletons per test, and the stand-in server. */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /**
     * The player's singletons keep the context of the test that made them: drop them. Robolectric
     * starts no service on bindService: the playback service is created here and handed to the
     * binds.
     */
    public static RemotePlaybackService reset() throws Exception {
        clear("com.elrotro.media.player.MTPlayerManager", "instance");
        clear("com.elrotro.media.utils.StoryContentProviderMapper", "instance");
        clear("com.elrotro.media.network.MTDownloadManager", "instance");
        clear("com.elrotro.media.network.MTDownloadManager", "context");
        clear("com.elrotro.media.ui.StoryListItemFragment", "savePath");
        TestStoreApplication.server();
        Application app = RuntimeEnvironment.getApplication();
        // Initialized for every test: an earlier test's application may have shut Fresco down
        // (StoreApplication.onTerminate), which leaves hasBeenInitialized() true.
        // SoLoader (run by Fresco) reads the native library folder that Robolectric leaves unset.
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        Fresco.initialize(app);
        // Handed to the binds before create() runs the looper: a late answer for an earlier test's
        // screen may make a player there, and it binds to this service too.
        ServiceController<RemotePlaybackService> controller = Robolectric.buildService(RemotePlaybackService.class);
        RemotePlaybackService service = controller.get();
        Intent intent = new Intent(app, RemotePlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemotePlaybackService.class), service.onBind(intent));
        controller.create();
        return service;
    }

    private static void clear(String className, String field) throws Exception {
        TestStoreApplication.forget(Class.forName(className), field);
    }
}
