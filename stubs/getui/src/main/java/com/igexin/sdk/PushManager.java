package com.igexin.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Getui's PushManager: keeps the tags set for this device. setTag answers as Getui
 * does: 0 set, 20006 no tag, 20001 more than 200, 20003 the same tag twice.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final Set<String> tags = new LinkedHashSet<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized int setTag(Context context, Tag[] tagArray, String sn) {
        if (tagArray == null || tagArray.length == 0) return 20006;
        if (tagArray.length > 200) return 20001;
        Set<String> names = new LinkedHashSet<>();
        for (Tag t : tagArray) {
            if (!names.add(t.getName())) return 20003;
        }
        tags.clear();
        tags.addAll(names);
        return 0;
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
