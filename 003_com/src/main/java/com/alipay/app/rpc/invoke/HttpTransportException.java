/*
 * Checked transport error carrying an HTTP status code and a detail text, both also folded into
 * the message.
 */
package com.alipay.app.rpc.invoke;

public class HttpTransportException extends Exception {
    private int statusCode;
    private String detail;

    public HttpTransportException(Integer statusCode, String detail) {
        // statusCode must not be null, because it is unboxed into an int field.
        super(buildMessage(statusCode, detail));
        this.statusCode = statusCode;
        this.detail = detail;
    }

    private static String buildMessage(Integer statusCode, String detail) {
        // For example, 404 with "Not Found" gives "Http Transport error[404] : Not Found". A null
        // detail leaves the text ending in " : ".
        StringBuilder buf = new StringBuilder();
        buf.append("Http Transport error");
        if (statusCode != null) {
            buf.append("[").append(statusCode).append("]");
        }
        buf.append(" : ");
        if (detail != null) {
            buf.append(detail);
        }
        return buf.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getDetail() {
        return detail;
    }
}
