/*
 * Builds a new JSONObject holding the keys of two objects, leaving both inputs unchanged.
 */
package com.alipay.sdk.bridge;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONObject merge(JSONObject target, JSONObject source) {
        JSONObject merged = new JSONObject();
        try {
            JSONObject[] pair = {target, source};
            // The target is copied first, so a key present in both ends up with the source value:
            // {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}. A null input is skipped.
            for (JSONObject o : pair) {
                if (o != null) {
                    Iterator<?> iterator = o.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        merged.put(key, o.get(key));
                    }
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException stops the copying, and whatever was merged up to that point is returned.
        return merged;
    }
}
