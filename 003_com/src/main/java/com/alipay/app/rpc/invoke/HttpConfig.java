package com.alipay.app.rpc.invoke;

/**
 * 用于获取HTTP和HTTPS的属性设置
 * 
 */
public interface HttpConfig {
    /**
     * 获取向服务器发送RPC请求的信息
     */
    RequestInfo getRequestInfo();

    /**
     * 获取HTTP或HTTPS的请求执行器
     * getExecutor返回一个HTTP请求的执行引擎,比如HttpManager
     */
    RequestExecutor getExecutor();

    /**
     * RPC服务的基础URL地址
     */
    String getBaseUrl();

    /**
     * @return 是否为调试模式
     */
    boolean isDebug();
}
