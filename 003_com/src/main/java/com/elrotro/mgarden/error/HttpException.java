/*
 * Checked IOException subtype whose only constructor passes its message to the parent.
 */
package com.elrotro.mgarden.error;

import java.io.IOException;

public class HttpException extends IOException {
    public HttpException(String msg) {
        super(msg);
    }
}
