package com.neusoft.kz;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.neusoft.kz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "offical";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "V8.0";
  public static final boolean LOG_DEBUG = false;
}
