/*
 * Holds one public authority string constant and nothing else.
 */
package com.elrotro.appstore.db;

public class StoreContract {
    public static final String AUTHORITY = "com.elrotro.";
}
