/*
 * Pairs a config type byte with the Service2 subclass it refers to.
 */
package app.metrics;

public class ClassRef extends Config {
    public final Class<? extends Service2> targetClass;

    public ClassRef(byte type, Class<? extends Service2> clazz) {
        super(type);
        this.targetClass = clazz;
    }
}
