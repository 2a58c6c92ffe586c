/*
 * Abstract base for one remote call. It holds the reflected method, a request code, URL, body,
 * content type and a cacheable flag, exactly as given. Subclasses supply getResult from
 * ResultProvider.
 */
package com.alipay.app.rpc.invoke;

import java.lang.reflect.Method;

/**
 * 一次远程调用的抽象
 * 子类必须实现getResult,以返回RPC的执行结果
 *
 */
public abstract class RpcInvocation implements ResultProvider {
    protected Method method;

    protected int requestCode;//此调用的请求标志

    protected String url;
    protected byte[] body;
    protected String contentType;
    protected boolean cacheable;

    public RpcInvocation(Method method, int requestCode, String url, byte[] body, String contentType, boolean cacheable) {
        this.method = method;
        this.requestCode = requestCode;
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.cacheable = cacheable;
    }
}
