package pl.torvavik.projects.android.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pl.torvavik.projects.android.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_TYPE_LIB = 1;// lib version
    public static final int VERSION_CODE = 332;
    public static final int VERSION_BUILD_LIB = 332;
    public static final String VERSION_NAME = "pl.torvavik.projects.android.common 0.0.425.332";
}
