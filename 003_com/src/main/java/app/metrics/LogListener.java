package app.metrics;

/**
 * log listener.
 *
 */
public interface LogListener {
    /**
     * On parsed log listener.
     *
     * @param logObject {@link ConfigManager.ConfigReader}
     */
    public void onLogEvent(ConfigManager.ConfigReader logObject);
}
