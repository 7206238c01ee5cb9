package com.quadania.bob;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quadania.bob";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1737;
  public static final String VERSION_NAME = "17.3.4";
}
