/*
 * Confirmation dialog with a message, an OK button, an optional cancel button and a background
 * image that Fresco loads from a resource id. showDialog stores the click listener, sizes the
 * window and shows the dialog. Either button dismisses the dialog first and then passes the
 * clicked view to that same listener, so the listener tells the buttons apart by the view.
 * Touching outside cancels the dialog without calling the listener.
 */
package com.elrotro.mgarden.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.rz.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    TextView messageView;
    View.OnClickListener confirmListener;
    SimpleDraweeView backgroundView;
    boolean backBlocked;

    public ConfirmDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_del);
        findViewById(R.id.buttonOk).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        // The cancel button starts hidden; setCancelText with a non-empty string makes it visible.
        findViewById(R.id.buttonCancel).setVisibility(View.GONE);
        backgroundView = (SimpleDraweeView) findViewById(R.id.bg);
        setCanceledOnTouchOutside(true);
        messageView = (TextView) findViewById(R.id.msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With backBlocked set, every key press is consumed, not only back.
        if (backBlocked) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setOkText(String str) {
        ((Button) findViewById(R.id.buttonOk)).setText(str);
    }

    public void setCancelText(String str) {
        // An empty or null string hides the button instead of showing it blank.
        findViewById(R.id.buttonCancel).setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
        ((Button) findViewById(R.id.buttonCancel)).setText(str);
    }

    public void showDialog(String message,View.OnClickListener listener, int bgImg) {
        confirmListener = listener;
        messageView.setText(message);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The width is 90% of the shorter screen side, so it fits in both orientations. For
        // example, a 1080x1920 display gives 972 pixels.
        int width = (int) (0.9f * Math.min(dm.widthPixels, dm.heightPixels));
        lp.width = width;
        getWindow().setAttributes(lp);

        // The same resource serves as both placeholder and image request, so the image appears at
        // once. Passing the old controller lets Fresco reuse it when the dialog is shown again.
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(bgImg)
                .setProgressiveRenderingEnabled(true).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(backgroundView.getController()).build();

        backgroundView.getHierarchy().setPlaceholderImage(bgImg);
        backgroundView.setController(controller);

        super.show();
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener that shows this dialog
        // again is not hidden by the dismissal.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onClick(v);
        }
    }
}
