package com.veltarel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.trackworld.gps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trackworld";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.10.24";
}
