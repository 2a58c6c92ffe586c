package com.elrotro.appstore.ui;

import static com.elrotro.appstore.TestStoreApplication.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {

    @Test
    public void splashCountsDownThenOpensTheStore() {
        ActivityController<ADActivity> controller = Robolectric.buildActivity(ADActivity.class).setup();
        ADActivity activity = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void cachedAdIsShownAndItsClickOpensTheAdPage() {
        // the app's start has fetched the stand-in's ad and downloaded its image
        StoreApplication app = StoreApplication.getApplication();
        await(() -> {
            try (Cursor c = DBManager.getInstance(app).openDB().query("ad", null, "img_path NOT NULL", null, null, null, null)) {
                return c.getCount() > 0;
            }
        });

        ActivityController<ADActivity> controller = Robolectric.buildActivity(ADActivity.class).setup();
        controller.get().findViewById(R.id.img_ad).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/ad1.html", opened.getDataString());
        controller.destroy();
    }
}
