/*
 * Serializable string-to-string map wrapper: putParam replaces any value under the same key, and
 * getParam returns null for absent keys.
 */
package com.alipay.app.rpc.invoke;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ParamMap implements Serializable {
    private Map<String,String> params = new HashMap<String, String>();

    public String getParam(String key) {
        return params.get(key);
    }

    public void putParam(String key,String value) {
        params.put(key, value);
    }
}
