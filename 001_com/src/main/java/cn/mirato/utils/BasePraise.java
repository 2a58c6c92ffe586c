/*
 * Offers a lazily created shared instance with insert, update and delete hooks that take a user
 * id, two further id strings and a value map.
 */
package cn.mirato.utils;

import java.util.Map;

public class BasePraise {
    public static BasePraise instance;

    public static BasePraise getInstance() {
        if (instance == null) {
            instance = new BasePraise();
        }
        return instance;
    }

    public void insert(String uid, String u_cls_id, String u_ch_id, Map<String, Object> map) {
    }

    public void update(String uid, String u_cls_id, String u_ch_id, Map<String, Object> map) {
    }

    public void delete() {
    }
}
