/*
 * Serializable holder with three public string fields and two public string-to-string maps; the
 * device data report call takes it as its argument.
 */
package com.alipay.byte_.do_.do_.if_.do_.do_;

import java.io.Serializable;
import java.util.Map;

public class do__2 implements Serializable {

    public String do__5;

    public Map<String, String> do__6;

    public String for__4;

    public String if__4;

    public Map<String, String> if__5;

}
