/*
 * Subtype of HttpException, again with one message-only constructor and no extra state.
 */
package com.elrotro.mgarden.error;

public class HttpStatusException extends HttpException {
    public HttpStatusException(String msg) {
        super(msg);
    }
}
