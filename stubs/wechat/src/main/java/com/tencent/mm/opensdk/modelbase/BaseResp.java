package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's response: type, error code (0 ok, -1 error, -2 cancelled), transaction. */
public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
