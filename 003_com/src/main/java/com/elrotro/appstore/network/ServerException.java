/*
 * IOException for non-success HTTP replies, carrying the status message and code.
 */
package com.elrotro.appstore.network;

import java.io.IOException;

public class ServerException extends IOException {
    public ServerException(String detailMessage) {
        super(detailMessage);
    }
}
