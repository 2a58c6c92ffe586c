/*
 * Base activity that keeps the window immersive, shows a shared loading dialog, and forwards
 * activity and permission results to an AvatarPicker helper. The immersive flags are reapplied on
 * every resume and whenever the system UI visibility changes. showLoadingFor schedules dismissTask
 * on the shared main-thread handler. Every dismissal path removes that task again, so an old timer
 * cannot close a later dialog. Downloads held in pendingTasks are cancelled in onDestroy, and an
 * open picker view is closed by the back key. Page timing is reported to Umeng analytics in
 * onResume and onPause.
 */
package com.elrotro.mgarden.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.bigkoo.pickerview.view.BasePickerView;
import com.elrotro.mgarden.utils.AvatarPicker;
import com.elrotro.mgarden.utils.netutils.Downloader.DownloadTask;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares one handler bound to the main looper. Callbacks posted by
     * one activity have to be removed by that activity, which dismissLoading does.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    LoadingDialog loadingDialog;
    AvatarPicker activityHelper;
    LinkedList<DownloadTask> pendingTasks = new LinkedList<DownloadTask>();
    BasePickerView pickerView;

    /**
     * Posted by showLoadingFor as the timed dismissal.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Reapplying the flags on every change hides the bars again after the system shows
                // them.
                applyImmersive(getWindow());
            }
        });
        activityHelper = new AvatarPicker(this);
    }

    public void applyImmersive(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // IMMERSIVE_STICKY exists from KitKat on. Older releases fall back to LOW_PROFILE, which
        // only dims the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void showLoading(CharSequence message) {
        try {
            // The dialog is created lazily on first use and then reused. Its dismiss listener
            // clears a pending timer, so dismissal by any means cancels the scheduled dismissTask.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mainHandler.removeCallbacks(dismissTask);
                    }
                });
            }
            // Any exception while creating or showing the dialog is printed and swallowed, so
            // callers never see the failure.
            loadingDialog.showMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingFor(CharSequence message, int millis) {
        // Cancelling the old timer first makes repeated calls restart the countdown rather than
        // stack. Durations below 3000 ms are raised to 3000, so showLoadingFor(msg, 500) stays up
        // for 3 seconds unless dismissLoading runs earlier.
        mainHandler.removeCallbacks(dismissTask);
        if (millis < 3000) {
            millis = 3000;
        }
        mainHandler.postDelayed(dismissTask, millis);
        showLoading(message);
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is removed even when no dialog is showing, so a later showLoading cannot be
        // dismissed by an old timer.
        mainHandler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the avatar helper after the default handling.
        activityHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and is consumed. The default back handling runs only
        // when no picker is visible.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && pickerView != null
                && pickerView.isShowing()) {
            pickerView.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        if (activityHelper != null) {
            activityHelper.detach();
        }
        // Each pending download is cancelled. Exceptions from cancel are ignored so one failure
        // does not stop the rest, and the list is emptied afterwards.
        for (DownloadTask pendingTask : pendingTasks) {
            try {
                pendingTask.cancel();
            } catch (Exception e) {
                // ignore.
            }
        }
        pendingTasks.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersive(getWindow());
        // The simple class name is used as the page name, so each subclass is reported separately,
        // and onPause ends the same page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the helper without calling super.
        activityHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
