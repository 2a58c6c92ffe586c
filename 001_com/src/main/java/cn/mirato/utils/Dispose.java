package cn.mirato.utils;

/**
 * Something that holds native or audio resources and frees them on dispose().
 */
public interface Dispose {
    void dispose();
}
