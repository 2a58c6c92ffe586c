/*
 * Declares the device data report call, which takes the do__2 request holder and returns the if__2
 * model.
 */
package com.alipay.byte_.do_.do_.if_.do_;

import com.alipay.security.device.model.if__2;

public interface do__2 {

    /**
     * 上报设备数据。
     */
    @com.alipay.new_.do_.do_.do_.do__2(do__5 = "alipay.security.device.data.report")
    if__2 do__5(com.alipay.byte_.do_.do_.if_.do_.do_.do__2 request);

}
