package app.metrics;

import com.umeng.analytics.AnalyticsConfig;

/**
 * Installs itself as the default uncaught exception handler, reports the
 * exception to a callback and then forwards it to the previous handler.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private CrashCallback callback;

    public CrashHandler() {
        // The handler installed before this one is kept so that crashes still reach it after being
        // reported.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Set a callback to be invoked when uncaught exception occurred.
     * 
     * @param callback callback to invoke
     */
    public void setCallback(CrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        // The report runs first because the previous handler may end the process.
        reportException(t);
        if (mDefaultHandler != null) {
            // An exception is forwarded only while the saved handler is not the current default;
            // otherwise it is reported and not passed on.
            if (mDefaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {

                mDefaultHandler.uncaughtException(thread, t);
            }
        }
    }

    /**
     * Pass the throwable to the callback, or null if exception catching is disabled.
     * 
     * @param t the uncaught throwable
     */
    private void reportException(Throwable t) {
        if (AnalyticsConfig.CATCH_EXCEPTION) {
            // setCallback must be called before any crash reaches this point, because callback is
            // not null-checked.
            callback.onCrash(t);
        } else {
            callback.onCrash(null);
        }
    }
}
