package it.brasabex.mobipos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.wypos.wycashcloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wycash";
  public static final int VERSION_CODE = 181;
  public static final String VERSION_NAME = "2.0.3.8";
  public static final String BUILD_TIME = "260403.0308";
}
