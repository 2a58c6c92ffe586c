/*
 * Future returned by the HTTP manager for one worker. When the task finishes, done matches its
 * outcome with the request. For requests with a callback tag, it reads the result, copies any
 * cancellation into the request's own flag, and rethrows unexpected errors as RuntimeException.
 */
package com.alipay.app.rpc.invoke;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class RequestTask extends FutureTask<HttpResult> {

    final HttpManager manager;

    final HttpWorker request;

    RequestTask(HttpManager manager, Callable callable, HttpWorker request) {
        super(callable);
        this.manager = manager;
        this.request = request;
    }

    @Override
    protected final void done() {
        CancellableRequest hreq = request.getRequest();
        // A request without a callback tag gets only the default FutureTask completion hook.
        if (hreq.getCallback() == null) {
            super.done();
        } else {
            try {
                // Check failure, with caught exception
                get();
                // Check cancellation, both calling cancel() and aborted by
                // manager.
                if (isCancelled() || hreq.isCancelled()) {
                    hreq.cancel();
                    if (isCancelled() && isDone()) {
                        return;
                    } else {
                        // Asks the future to cancel without interrupting the worker thread.
                        cancel(false);
                    }
                }
            } catch (InterruptedException e) {
                new StringBuilder().append(e);
            } catch (ExecutionException e) {
                if (e.getCause() != null && e.getCause() instanceof HttpTransportException) {
                    HttpTransportException hre = (HttpTransportException) e.getCause();
                    int status = hre.getStatusCode();
                    String detail = hre.getDetail();
                } else {
                    new StringBuilder().append(e);
                }
            } catch (CancellationException e) {
                // Keeps the request's flag in step with the cancelled future.
                hreq.cancel();
            } catch (Throwable e) {
                // Any other failure of get, Errors included, is wrapped and rethrown from done.
                throw new RuntimeException("An error occured while executing http request", e);
            }
        }

    }

}
