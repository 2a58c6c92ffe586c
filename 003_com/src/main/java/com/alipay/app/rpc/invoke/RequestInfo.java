/*
 * Holds the target URL, a redirect flag and a header list for an RPC request. Only the URL has a
 * setter here, so redirect starts false and headers start null.
 */
package com.alipay.app.rpc.invoke;

import java.util.List;

import org.apache.http.Header;

public final class RequestInfo {
    private String url;
    private boolean redirect;

    private List<Header> headers;

    public final String getUrl() {
        return url;
    }

    public final List<Header> getHeaders() {
        return headers;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return Returns the redirect.
     */
    public final boolean isRedirect() {
        return redirect;
    }

}
