package com.torleza.beacons.beacons;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torleza.beacons.beacons";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0";
  public static final int LOCK_SERVICE_CODE_UTG = 22;
  public static final int LOCK_SERVICE_CODE_AAH = 9;
  public static final String APP_ID_DESCRIPTION = "AAH-UTG";
}
