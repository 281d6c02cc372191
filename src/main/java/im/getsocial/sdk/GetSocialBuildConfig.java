/*
 * Exposes the API prefix, environment and version name, read by reflection from the BuildConfig
 * class when it can be loaded and otherwise taken from fixed defaults. The static initializer
 * resolves every value once, so the values never change after the class loads.
 */
package im.getsocial.sdk;

import java.lang.reflect.Field;

public class GetSocialBuildConfig {
  public static final String ENV_MASTER  = "master";
  public static final String ENV_STAGING = "staging";
  public static final String ENV_TESTING = "testing";

  public static final String API_PREFIX;
  public static final String ENVIRONMENT;
  public static final String VERSION_NAME;

  static {
    Class buildConfigClass = getBuildConfig();
    API_PREFIX = getField(buildConfigClass, "API_PREFIX", "v25");
    // If this field cannot be read, the environment falls back to testing, so isMasterEnvironment
    // returns false.
    ENVIRONMENT = getField(buildConfigClass, "ENVIRONMENT", ENV_TESTING);
    VERSION_NAME = getField(buildConfigClass, "VERSION_NAME", "3.4.0");
  }

  public static boolean isMasterEnvironment() {
    return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
  }

  private static Class getBuildConfig() {
    Class buildConfigClass = null;
    try {
      buildConfigClass = Class.forName("im.getsocial.sdk.BuildConfig");
    } catch (ClassNotFoundException e) {
    }

    return buildConfigClass;
  }

  /**
   * Reads a public static String field. A class that failed to load, a missing field or an access
   * failure all return the default.
   */
  private static String getField(Class buildConfigClass, String fieldName, String defaultValue) {
    if (buildConfigClass != null) {
      try {
        Field field = buildConfigClass.getField(fieldName);
        return (String)field.get(null);
      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
      }
    }
    return defaultValue;
  }
}
