/*
 * Redirect policy for the managed HTTP client: it uses the default handler's decision, and also
 * accepts 301 and 302 responses the default declines while its call count is below five.
 */
package com.alipay.app.rpc.invoke;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 额外将301和302视为重定向，仅在计数小于5次时生效
 * 
 */
final class CountingRedirectHandler extends DefaultRedirectHandler {
    int redirectCount;

    CountingRedirectHandler(ManagedHttpClient client) {
        super();
        this.owner = client;
    }

    final ManagedHttpClient owner;

    @Override
    public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        // The count rises on every call, whether or not a redirect follows, and is never reset
        // here. Calls one to four may force a 301/302 redirect; from the fifth call on, only the
        // default decision holds.
        redirectCount += 1;
        boolean action = super.isRedirectRequested(response, context);
        if (!action && redirectCount < 5) {
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_MOVED_PERMANENTLY
                    || status == HttpStatus.SC_MOVED_TEMPORARILY) {
                action = true;
            }
        }
        return action;
    }
}
