package com.elrotro.appstore.ui;

import static com.elrotro.appstore.TestStoreApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.elrotro.appstore.Constant;
import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThreePageFragmentTest {

    @Test
    public void moreTabListsAppsAndItsCheckFindsTheNewerVersion() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's own check at its start has answered: as if it had not, before the tab opens
        StoreApplication app = StoreApplication.getApplication();
        await(() -> PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION) > 0);
        PreferencesUtils.remove(app, Constant.SP_LATEST_VERSION);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_more).performClick();
        final ThreePageFragment more = (ThreePageFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerContent + ":2");
        await(() -> more.mStoreAdapter.getCount() == 2);
        View row = more.mStoreAdapter.getView(0, null, more.content);
        assertEquals("下载", ((Button) row.findViewById(R.id.button)).getText().toString());
        assertEquals(View.GONE, more.upgrade.getVisibility());
        // the version footer sits below the list
        assertEquals(1, more.content.getFooterViewsCount());

        more.check.performClick();
        await(() -> more.upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.check.getVisibility());
        assertEquals(69, PreferencesUtils.getInt(app, Constant.SP_LATEST_VERSION));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.destroy();
    }
}
