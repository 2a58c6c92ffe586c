package app.metrics;

/**
 * configuration pair. A pair of {@link Config}.
 * 
 */
public class ConfigPair extends Config
{

    public final Config baseConfig;

    public final Config fallbackConfig;

    /**
     * Both configs are stored as given, and type is passed to Config.
     */
    public ConfigPair(byte type, Config base, Config fallback)
    {
        super(type);
        baseConfig = base;
        fallbackConfig = fallback;
    }

}
