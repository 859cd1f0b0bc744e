package gg.valrerel.catescape;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "gg.valrerel.catescape";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 646;

  public static final String VERSION_NAME = "26.10.0";
}
