package com.elrotro.net.record;

/**
 * How well one word of a recording was pronounced.
 */
public enum MDD {
    Correct, Fair, Unclear, Error
}
