package com.elrotro.appstore.ui;

import static com.elrotro.appstore.network.LocalStoreServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.elrotro.appstore.Constant;
import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.network.LocalStoreServer;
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
        LocalStoreServer.json("/myt_file/gameAction_typeList.do", form -> "{\"result\":1,\"list\":["
                + "{\"name\":\"拼音\",\"content\":\"学拼音\",\"img_url\":\"\",\"pkg_name\":\"com.example.py\",\"version\":1,\"url\":\"http://127.0.0.1/py.apk\"}]}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_more).performClick();
        final ThreePageFragment more = (ThreePageFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerContent + ":2");
        await(() -> more.mStoreAdapter.getCount() == 1);
        View row = more.mStoreAdapter.getView(0, null, more.content);
        assertEquals("下载", ((Button) row.findViewById(R.id.button)).getText().toString());
        assertEquals(View.GONE, more.upgrade.getVisibility());
        // the version footer sits below the list
        assertEquals(1, more.content.getFooterViewsCount());

        LocalStoreServer.json("/myt_file/gameAction_checkVersion.do",
                form -> "{\"result\":1,\"info\":{\"version\":5,\"url\":\"http://127.0.0.1/rz-5.apk\"}}");
        more.check.performClick();
        await(() -> more.upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.check.getVisibility());
        assertEquals(5, PreferencesUtils.getInt(StoreApplication.getApplication(), Constant.SP_LATEST_VERSION));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.destroy();
    }
}
