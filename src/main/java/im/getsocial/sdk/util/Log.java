/*
 * Passes tag and message unchanged to android.util.Log, at debug or error level.
 */
package im.getsocial.sdk.util;

/**
 * The SDK's log, written to the Android log.
 */
public class Log {

  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
