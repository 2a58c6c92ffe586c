/*
 * Event class whose only content is a public map from strings to integers.
 */
package com.elrotro.appstore.bus;

import java.util.Map;

public class AppChangeEvent {
    public Map<String, Integer> M;
}
