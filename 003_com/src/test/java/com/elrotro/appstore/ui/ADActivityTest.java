package com.elrotro.appstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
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

import java.io.File;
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
    public void cachedAdIsShownAndItsClickOpensTheAdPage() throws Exception {
        StoreApplication app = StoreApplication.getApplication();
        File image = new File(app.getCacheDir(), "ad.png");
        assertTrue(image.createNewFile());
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put("id", "7");
        row.put("img_url", "http://127.0.0.1/ad.png");
        row.put("ad_url", "http://127.0.0.1/ad-page.html");
        row.put("img_path", image.getAbsolutePath());
        row.put("start_time", now - 60_000);
        row.put("end_time", now + 60_000);
        DBManager.getInstance(app).openDB().insert("ad", null, row);

        ActivityController<ADActivity> controller = Robolectric.buildActivity(ADActivity.class).setup();
        controller.get().findViewById(R.id.img_ad).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/ad-page.html", opened.getDataString());
        controller.destroy();
    }
}
