/*
 * Serializable holder with public fields: one string, one string-to-string map and one boolean.
 */
package com.alipay.byte_.do_.do_.if_.do_.do_;

import java.io.Serializable;
import java.util.Map;

public class if__2 implements Serializable {

    public String do__5;

    public Map<String, String> do__6;

    public boolean do__7;

}
