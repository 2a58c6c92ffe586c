package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK (WeChat pay is a billing service, not rebuilt). A callback
 * intent with command type 5 (pay) is handed on as a pay result that is never paid: the user
 * cancelled (-2). Other intents are not WeChat's and are not handled.
 */
public class WXAPIFactory {
    public static final String EXTRA_COMMAND = "_wxapi_command_type";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != 5) return false;
                PayResp resp = new PayResp();
                resp.errCode = -2;
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
