package app.metrics;

/**
 * @see CrashHandler
 */
public interface CrashCallback {
    /**
     * Invoked when uncaught exception occurred.
     * 
     * @param t the uncaught throwable, or null when exception catching is disabled
     */
    public void onCrash(Throwable t);
}
