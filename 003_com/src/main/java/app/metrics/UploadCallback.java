package app.metrics;

/**
 * Upload event callback interface
 *
 */
public interface UploadCallback {

    /**
     * Upload started.
     */
    public void onUploadStart();

    /**
     * Logs has been sent successfully.
     *
     * @param message {@link app.metrics.Message2} sent
     */
    public void onSent(Message2 message);

    /**
     * Retry the upload.
     */
    public void onRetry();

    /**
     * All logs are cleared from local.
     */
    public void onClear();

    /**
     * Log send failed.
     *
     * @param message the message failed to send
     */
    public void onFailed(Message2 message);
}
