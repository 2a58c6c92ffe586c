/*
 * Static logging facade that forwards debug, error and warn data to three different methods of one
 * shared if__2 instance.
 */
package com.elrotro.mgarden.log;

import com.squareup.do_.if__2;

public class LogUtils {

    static final if__2 logger = new if__2();

    public static void debug(Object data) {
        logger.do__5(data);
    }

    public static void error(Object data) {
        logger.if__4(data);
    }

    public static void warn(Object data) {
        logger.for__4(data);
    }

}
