package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elrotro.appstore.rz.R;

/** Asks where to share: one button per ShareSDK platform; the picked platform's name goes to the listener. */
public class SharePlatformDialog extends Dialog implements View.OnClickListener {

    public interface PlatformPickListener {
        void onPlatformPicked(String platformName);
    }

    private PlatformPickListener listener;

    public SharePlatformDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_share_platform);
        findViewById(R.id.shareWechat).setOnClickListener(this);
        findViewById(R.id.shareWechatMoments).setOnClickListener(this);
        findViewById(R.id.shareQQ).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void setPlatformPickListener(PlatformPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onPlatformPicked((String) v.getTag());
        }
    }
}
