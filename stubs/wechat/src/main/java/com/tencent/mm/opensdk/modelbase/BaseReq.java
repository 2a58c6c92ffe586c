package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's request: its type. */
public abstract class BaseReq {
    public abstract int getType();
}
