package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;

/**
 * JSON数据到java对象的转换器。
 */
public interface JsonDeserializer {

    /**
     * 是否支持指定类型。
     *
     * @param clazz 指定的类型。
     * @return true支持，否则不支持。
     */
    boolean supports(Class<?> clazz);

    /**
     * 转换data。
     *
     * @param data JSON数据。
     * @param returnType 目标Type。
     * @return java的data。
     */
    Object fromJson(Object data, Type returnType);
}
