package pl.torvavik.projects.android.software.devcode.smsfree;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "software.devcode.smsfree.v1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "std";
  public static final int VERSION_CODE = 8;
  public static final int VERSION_TYPE_LIB = 1;
  public static final int VERSION_TYPE_APP = 1;
  public static final int VERSION_BUILD_LIB = 332;
  public static final int VERSION_BUILD_APP = 8;
  public static final String VERSION_NAME = "0.0.229 v1 8";
}
