/*
 * Names two modes, NORMAL and EDIT, with no data or behaviour.
 */
package com.elrotro.mgarden.bookshelf;

public enum EditMode {
    NORMAL,
    EDIT;
}
