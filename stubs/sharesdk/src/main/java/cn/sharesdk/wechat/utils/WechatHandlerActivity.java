package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WeChat callback activity. WeChat starts it with a command: 3 asks the
 * app for a message, 4 shows one; the message's extInfo comes as the extra
 * {@code _wxappextendobject_extInfo}. Other intents are ignored; the activity then closes.
 */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_COMMAND = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    private void handle(Intent intent) {
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject ext = new WXAppExtendObject();
            ext.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = ext;
        }
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        if (command == 3) {
            onGetMessageFromWXReq(msg);
        } else if (command == 4) {
            onShowMessageFromWXReq(msg);
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
