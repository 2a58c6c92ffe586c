/*
 * IOException subtype whose only state is the detail message it is given.
 */
package com.elrotro.appstore.network;

import java.io.IOException;

public class ServerInteriorException extends IOException {

    public ServerInteriorException(String detailMessage) {
        super(detailMessage);
    }
}
