/*
 * Keep-alive policy that lets pooled connections be reused for a fixed time.
 */
package com.alipay.app.rpc.invoke;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * 固定长连接的连接时间为180s
 * 
 */
final class FixedKeepAliveStrategy implements ConnectionKeepAliveStrategy {
    FixedKeepAliveStrategy(ManagedHttpClient client) {
        this.owner = client;
    }

    final ManagedHttpClient owner;

    public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        // 3 * 60 * 1000 = 180000 ms, whatever Keep-Alive header the response carries.
        return 3 * 60 * 1000;
    }
}
