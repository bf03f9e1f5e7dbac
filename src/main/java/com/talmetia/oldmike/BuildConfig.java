package com.talmetia.oldmike;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talmetia.oldmike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 11639;
  public static final String VERSION_NAME = "v1.11639";
  public static final String DIBS_MERCHANT_ID = "YOUR_DIBS_MERCHANT_ID";
  public static final String BASE_URL = "ordering-host.example/";
  public static final String SHEMA = "https://";
  public static final String K1 = "YOUR_K1";
  public static final String K2 = "YOUR_K2";
}
