/*
 * Base for requests that carry an optional callback tag and a one-way cancel flag; cancel sets the
 * flag and nothing here clears it.
 */
package com.alipay.app.rpc.invoke;

public abstract class CancellableRequest {
    protected RpcTag callback; //请求的标记
    private boolean cancelled = false;

    public final RpcTag getCallback() {
        return callback;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
