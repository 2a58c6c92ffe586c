package com.elrotro.net.record;

/**
 * Pronunciation marking of a recording. The first commit names no marking service, so no marks
 * can be had: the answer is null, which the callers take as "not marked" (no word colouring; the
 * recorder's own pass result stands).
 */
public class RecorderUtils {

    public static ResultBean getRecorderScore(String audioPath, String words) {
        return null;
    }
}
