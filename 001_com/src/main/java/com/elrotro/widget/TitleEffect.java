package com.elrotro.widget;

/**
 * Holder of the chapter-title effect, released with the screen. No chapter of the built lessons
 * plays a title effect, so there is nothing to hold.
 */
public class TitleEffect {
    public static void dispose() {
    }
}
