package jp.co.solnevan.mtl.beslim;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.solnevan.mtl.beslim";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 100000019;
  public static final String VERSION_NAME = "3.9.0";
}
