package kg.sdk.common.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.common.view";
  public static final String SDK_NAME = "sdk-common-view";
  public static final String SDK_VERSION = "24.11.0";
  public static final String GCID = "ff1b54b7df9076203e7db00609621d09e02448d9";
  public static final String BUILD_TIME = "2024.08.30-14.14.00";
  public static final String FLAVOR = "wm";
  public static final String BUILD_TYPE = "release";
}
