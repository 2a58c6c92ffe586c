package com.elrotro.appstore.en.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.ui.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat's pay callback, reached under the app's own package: the stand-in never reports a payment. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Test
    public void payCallbackShowsTheUnpaidResultAndCloses() {
        Intent callback = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.elrotro.appstore.rz.wxapi.WXPayEntryActivity")).putExtra("_wxapi_command_type", 5);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.pay_cancel), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
