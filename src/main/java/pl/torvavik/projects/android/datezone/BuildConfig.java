package pl.torvavik.projects.android.datezone;

/**
 * The build config of the datezone app (DatezoneApp), where the family looks it up: in the app
 * class's package (BuildConfigHelper). The app runs under the package's manifest, so its id and
 * version are the manifest's.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "software.devcode.smsfree.v1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 229;
  public static final String VERSION_NAME = "0.0.229 v1 8";
}
