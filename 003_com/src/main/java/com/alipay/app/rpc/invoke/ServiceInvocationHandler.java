/*
 * Proxy handler for a service interface. Each call on the proxy is passed, with its method and
 * arguments, to the shared RpcInvoker, and the invoker's return value becomes the call's result.
 */
package com.alipay.app.rpc.invoke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ServiceInvocationHandler implements InvocationHandler {

    protected HttpConfig config;
    protected Class<?> serviceClass;
    protected RpcInvoker handler;

    public ServiceInvocationHandler(HttpConfig config, Class<?> serviceClass, RpcInvoker handler) {
        this.config = config;
        this.serviceClass = serviceClass;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        return handler.invoke(method, args);
    }
}
