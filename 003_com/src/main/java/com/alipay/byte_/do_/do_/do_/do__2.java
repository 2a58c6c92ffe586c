/*
 * Declares one call that takes an error log string and returns a string, tagged with the
 * alipay.security.errorLog.collect operation name by annotation.
 */
package com.alipay.byte_.do_.do_.do_;

public interface do__2 {

    @com.alipay.new_.do_.do_.do_.do__2(do__5 = "alipay.security.errorLog.collect")
    String do__5(String errorLog);

}
