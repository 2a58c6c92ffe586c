package cn.mirato.algorithm.sync;

/**
 * java对象到JSON数据的转换器。
 */
public interface JsonSerializer {

    /**
     * 是否支持指定类型。
     *
     * @param clazz 指定要转换的类型。
     * @return true支持，否则不支持。
     */
    boolean supports(Class<?> clazz);

    /**
     * 把java对象转换为JSON数据。
     *
     * @param data 需要转换的java对象。
     * @return 转换后的数据。
     */
    Object toJson(Object data);
}
