/*
 * Shared key names under which auth plug-ins pass the user id and access token.
 */
package im.getsocial.sdk.plugins.utils;

/**
 * Keys of the authentication info that auth plug-ins hand over.
 */
public class AuthPluginUtils {
  public static final String KEY_USER_ID = "user_id";
  public static final String KEY_ACCESS_TOKEN = "access_token";
}
