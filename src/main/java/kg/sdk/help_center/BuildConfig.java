package kg.sdk.help_center;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.help_center";
  public static final String SDK_NAME = "sdk-help-center";
  public static final String SDK_VERSION = "25.2.1";
  public static final String GCID = "e30a633057db7e25bcb4adefa18a3c9d3a0b730c";
  public static final String BUILD_TIME = "2025.03.04-16.51.08";
  public static final String FLAVOR = "common";
  public static final String BUILD_TYPE = "release";
}
