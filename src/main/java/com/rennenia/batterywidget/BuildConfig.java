package com.rennenia.batterywidget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rennenia.batterywidget";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.07";
  public static final int VERSION_CODE = 15;
}
