package com.alipay.app.rpc.invoke;

/**
 *
 * HttpService是RPC调用的顶层抽象
 *
 */
public abstract class HttpService {
    /**
     * 接口调用方法，发起一次RPC调用并返回serviceClass类型的结果
     *
     */
    public abstract <T> T send(Class<T> serviceClass, RequestInfo requestInfo);

}
