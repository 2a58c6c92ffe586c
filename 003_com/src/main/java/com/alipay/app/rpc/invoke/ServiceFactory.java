/*
 * Builds dynamic proxies for service interfaces. Each proxy gets its own invocation handler, while
 * all of them share this factory's config and its single RpcInvoker.
 */
package com.alipay.app.rpc.invoke;

import java.lang.reflect.Proxy;

/**
 * 产生服务接口代理的工厂
 * 
 */
public final class ServiceFactory {
    private HttpConfig config;
    private RpcInvoker handler;

    public ServiceFactory(HttpConfig config) {
        this.config = config;
        this.handler = new RpcInvoker(this);
    }

    public final HttpConfig getConfig() {
        return this.config;
    }

    @SuppressWarnings("unchecked")
    public final <T> T createProxy(Class<T> serviceClass) {
        ServiceInvocationHandler handler = new ServiceInvocationHandler(this.config, serviceClass,
                this.handler);

        // Uses the interface's own class loader. serviceClass must be an interface, or Proxy
        // throws IllegalArgumentException.
        T service = (T) Proxy.newProxyInstance(serviceClass.getClassLoader(),
                new Class<?>[] { serviceClass }, handler);

        return service;
    }
}
