package com.elrotro.appstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrotro.appstore.rz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rz";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "V1.3";
}
