/*
 * Base result holding the response body bytes and the request URL; subclasses fill the body field
 * directly.
 */
package com.alipay.app.rpc.invoke;

public class HttpResult {
    protected String url;
    protected byte[] body;

    public final byte[] getBody() {
        return body;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
