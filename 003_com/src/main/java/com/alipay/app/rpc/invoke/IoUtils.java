/*
 * Closes a stream or other Closeable. It does nothing for null and swallows IOException; other
 * exceptions still propagate.
 */
package com.alipay.app.rpc.invoke;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
