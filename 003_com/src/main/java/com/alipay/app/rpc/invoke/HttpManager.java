/*
 * Process-wide HTTP engine. One shared instance owns an RPC HTTP client and a thread pool. execute
 * wraps each request in a worker and a future task, submits it to the pool, and returns that task
 * as the caller's Future. The add methods accumulate the byte, socket-time and connect-time totals
 * used by the debug statistics.
 */
package com.alipay.app.rpc.invoke;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 发送HTTP请求
 */
public final class HttpManager implements RequestExecutor {
    Context context;

    private ThreadPoolExecutor executor;

    private static HttpManager instance = null;

    /**
     * Returns an existing instance without locking. Only the first creation takes the synchronized
     * path, which checks again so that two racing callers get the same object.
     */
    public static final HttpManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return createInstance(context);
    }

    private static final synchronized HttpManager createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new HttpManager(context);
        return instance;
    }

    private static final ThreadFactory threadFactory = new HttpThreadFactory();

    private long totalSocketTime;

    private long totalBytes;

    private long totalConnectTime;

    private int requestCount;

    private RpcHttpClient sessionConfig;

    public final RpcHttpClient getHttpClient() {
        return this.sessionConfig;
    }

    private HttpManager(Context context) {
        this.context = context;
        this.sessionConfig = RpcHttpClient.newInstance("android");
        // The pool has ten core threads, at most eleven, a 20-slot queue and a 3 s idle timeout.
        // Once eleven threads are busy and 20 tasks wait, CallerRunsPolicy runs the next request
        // on the submitting thread.
        this.executor = new ThreadPoolExecutor(10, 11, 3L,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20),
                threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
        try {
            // Lets idle core threads end after 3 s; any exception here is ignored so construction
            // still completes.
            executor.allowCoreThreadTimeOut(true);
        } catch (Exception e) {
        }
        // Creates the cookie sync manager for this context, then turns on cookie acceptance in the
        // shared cookie manager.
        CookieSyncManager.createInstance(this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    @Override
    public final Future<HttpResult> execute(CancellableRequest req) {
        if (DebugUtils.isDebuggable(context)) {
            // Average speed is bytes per millisecond scaled to seconds, then shifted right by ten
            // to get KB. For example, 2,048,000 bytes over 1,000 ms is 2,048,000 B/s, and >>10
            // gives 2000 KB/s. A zero socket time or zero request count yields 0.
            String.format(
                    new StringBuilder().append("HttpManager").append(hashCode())
                            .append(
                                    ": Active Task = %d, Completed Task = %d, All Task = %d,"
                                            + "Avarage Speed = %d KB/S, Connetct Time = %d ms, All data size = %d bytes,"
                                            + " All enqueueConnect time = %d ms, All socket time = %d ms, All request times = %d times")
                            .toString(), executor.getActiveCount(), executor
                            .getCompletedTaskCount(), executor.getTaskCount(),
                    totalSocketTime == 0 ? 0 : totalBytes * 1000 / totalSocketTime >> 10,
                    requestCount == 0 ? 0 : totalConnectTime / requestCount, totalBytes,
                    totalConnectTime, totalSocketTime, requestCount);
        }

        // The request must be an HttpRequest; any other CancellableRequest throws
        // ClassCastException. The worker serves both as the task's callable and as its request
        // holder.
        HttpRequest hreq = (HttpRequest) req;
        HttpWorker callable = new HttpWorker(this, hreq);
        RequestTask ft = new RequestTask(this, callable, callable);
        executor.execute(ft);
        return ft;
    }

    public final void addBytes(long length) {
        totalBytes += length;
    }

    public final void addSocketTime(long addedSocketTime) {
        totalSocketTime += addedSocketTime;
    }

    public final void addConnectTime(long addedConnectTime) {
        totalConnectTime += addedConnectTime;
        // Each connect-time report counts as one request, so the average connect time is the total
        // over these reports.
        requestCount++;
    }
}
