package com.nordenia.superseller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordenia.superseller";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QIHU";
  public static final int VERSION_CODE = 308;
  public static final String VERSION_NAME = "3.0.8";
}
