/*
 * Modal loading dialog with a spinner and a message line that ignores the back key. showMessage
 * shows the dialog and sets the text. If autoDismiss is set, it schedules its own dismissal 10 ms
 * later on a main-thread handler, and dismiss and cancel both remove that scheduled task.
 */
package com.elrotro.mgarden.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.elrotro.appstore.rz.R;

public class LoadingDialog extends Dialog {

    static Handler mainHandler = new Handler(Looper.getMainLooper());
    TextView messageView;
    boolean autoDismiss;
    private SpinKitView spinner;

    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        // Only the content view is set here. Its views are looked up in onCreate, which Dialog
        // runs the first time it is shown, so showMessage calls show before it touches
        // messageView.
        setContentView(R.layout.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner = (SpinKitView) findViewById(R.id.spin_kit);
        spinner.setIndeterminateDrawable(new Circle());
        messageView = (TextView) findViewById(R.id.msg);
    }

    public void showMessage(CharSequence message) {
        super.show();
        messageView.setText(message);
        // Any earlier timer is removed each time, so only the most recent showMessage can schedule
        // a dismissal.
        mainHandler.removeCallbacks(dismissTask);
        if (autoDismiss) {
            mainHandler.postDelayed(dismissTask, 10);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mainHandler.removeCallbacks(dismissTask);
    }

    @Override
    public void cancel() {
        super.cancel();
        mainHandler.removeCallbacks(dismissTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the user cannot close the dialog this way; only code calling
            // dismiss or cancel can.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
