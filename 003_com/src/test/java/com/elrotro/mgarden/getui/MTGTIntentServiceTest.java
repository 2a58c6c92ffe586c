package com.elrotro.mgarden.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elrotro.appstore.ui.ADActivity;
import com.elrotro.mgarden.app.GardenLauncher;
import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Push messages as Getui hands them to the app's receiving service. */
@RunWith(RobolectricTestRunner.class)
public class MTGTIntentServiceTest {

    static void push(String payload) {
        Intent message = new Intent().putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra("payload", payload.getBytes());
        Robolectric.buildService(MTGTIntentService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void payloadMainOpensTheLauncherOtherPayloadsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        push("hello");
        assertNull(shadowOf(app).getNextStartedActivity());

        push("main");
        Intent started = shadowOf(app).getNextStartedActivity();
        // one of the app's launcher activities (the garden's or the store's)
        assertTrue(Arrays.asList(GardenLauncher.class.getName(), ADActivity.class.getName())
                .contains(started.getComponent().getClassName()));
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
