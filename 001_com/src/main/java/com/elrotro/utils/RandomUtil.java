package com.elrotro.utils;

import com.badlogic.gdx.utils.Array;

/**
 * Draws the items in random order without repeats; once all have been drawn it starts a new
 * round, so any number of draws can be made.
 */
public class RandomUtil<T> {
    private final T[] items;
    private final Array<T> left = new Array<T>();

    public RandomUtil(T[] items) {
        this.items = items;
    }

    public T getListRandom() {
        if (left.size == 0) {
            left.addAll(items);
            left.shuffle();
        }
        return left.pop();
    }
}
