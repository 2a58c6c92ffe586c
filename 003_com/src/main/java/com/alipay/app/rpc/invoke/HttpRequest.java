/*
 * Describes one outgoing HTTP call: a URL, an optional raw body, form-style params, extra headers,
 * a content type and a retry flag. equals and hashCode both rest on the URL and the "id" param.
 */
package com.alipay.app.rpc.invoke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/*
 * 方法的调用最终映射为一次远程HTTP的调用，HttpRequest是这种映射的抽象
 */
public final class HttpRequest extends CancellableRequest {

    private String url;

    private byte[] body;

    private Map<String, String> params;

    private ArrayList<Header> headers;

    private boolean retryable;

    private String contentType;

    /**
     * Headers and params start empty rather than null. The content type is form encoding until
     * setContentType replaces it.
     */
    public HttpRequest(String url) {
        this.url = url;
        this.headers = new ArrayList<Header>();
        this.params = new HashMap<String, String>();
        this.contentType = "application/x-www-form-urlencoded";
    }

    public final String getUrl() {
        return url;
    }

    public final String getParam(String key) {
        // Returns null for a missing key, or when params is null; addParam recreates the map in
        // that case.
        return params == null ? null : params.get(key);
    }

    public final ArrayList<Header> getHeaders() {
        return headers;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void addParam(String key, String value) {
        if (params == null)
            params = new HashMap<String, String>();
        params.put(key, value);
    }

    public final void addHeader(Header header) {
        headers.add(header);
    }

    public final void setRetryable(boolean yes) {
        retryable = yes;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final boolean isRetryable() {
        return retryable;
    }

    // body information
    public final byte[] getBody() {
        return body;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HttpRequest req = (HttpRequest) obj;
        // Bodies are compared by array identity, not content. Params other than "id", headers and
        // contentType take no part in equality.
        if (body == null) {
            if (req.body != null) {
                return false;
            }
        } else if (!body.equals(req.body)) {
            return false;
        }
        if (url == null) {
            if (req.url != null) {
                return false;
            }
        } else if (!url.equals(req.url)) {
            return false;
        }
        String id = getParam("id");
        String reqId = req.getParam("id");
        // Two requests that both lack an id match here; a request with an id never matches one
        // without.
        if (id == null ? reqId != null : !id.equals(reqId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With no id, result = 31 * 1 + urlHash. With an id, result = 31 * (31 + idHash) +
        // urlHash. The body is left out, which fits equals because equal requests share URL and
        // id.
        if (params != null && params.containsKey("id"))
            result = prime + params.get("id").hashCode();
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    public final String getContentType() {
        return contentType;

    }

    @Override
    public final String toString() {
        return String.format("Url : %s,HttpHeader: %s", url, headers);
    }

}
