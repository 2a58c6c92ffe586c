package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for the WeChat open SDK's pay result (type 5). */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
