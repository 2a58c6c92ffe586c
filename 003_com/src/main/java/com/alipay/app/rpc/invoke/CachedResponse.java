/*
 * Response kept for caching: it pairs the body with the headers, status code and URL given at
 * construction, plus timestamp, ETag and expiry values set afterwards.
 */
package com.alipay.app.rpc.invoke;

public final class CachedResponse extends HttpResult {
    private long timestamp;
    private String etag;
    private long expires;
    private ParamMap headers;
    private int statusCode;
    private String url2;

    public CachedResponse(ParamMap headers, int statusCode, String url2, byte[] body) {
        this.headers = headers;
        this.statusCode = statusCode;
        this.url2 = url2;
        // Sets the inherited body field, so getBody from HttpResult returns these bytes.
        this.body = body;
    }

    public final ParamMap getHeaders() {
        return headers;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final void setExpires(long expires) {
        this.expires = expires;
    }

}
