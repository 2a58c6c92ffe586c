package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat open SDK's API object: handing a WeChat callback intent on. */
public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
