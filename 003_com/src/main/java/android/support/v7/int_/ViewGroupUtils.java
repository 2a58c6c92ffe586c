/*
 * Provides apply, which takes a ViewGroup and returns without touching it.
 */
package android.support.v7.int_;

import android.view.ViewGroup;

public class ViewGroupUtils {
    public static void apply(ViewGroup parent) {
    }
}
