package im.getsocial.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "im.getsocial.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.5.2";
  public static final String API_PREFIX = "v25";
  public static final String ENVIRONMENT = "master";
}
