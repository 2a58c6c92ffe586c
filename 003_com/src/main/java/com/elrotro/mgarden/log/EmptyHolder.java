/*
 * Declares a public class with no fields or methods of its own.
 */
package com.elrotro.mgarden.log;

public class EmptyHolder {
}
