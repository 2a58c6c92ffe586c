/*
 * Contract for an engine that runs a request asynchronously and returns a Future result.
 */
package com.alipay.app.rpc.invoke;

import java.util.concurrent.Future;

/**
 * 外部HTTP请求引擎
 *
 */
public interface RequestExecutor {

    Future<HttpResult> execute(CancellableRequest req);
}
