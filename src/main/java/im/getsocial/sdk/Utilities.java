/*
 * Shared helpers: a SHA-1 hex digest used for cache file names, applying a TextStyle to a
 * TextView, and Scaler, which turns design units into pixels.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import im.getsocial.sdk.UI.TextStyle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {

  /**
   * The SHA-1 of the UTF-8 bytes of the string, as lower-case hex.
   */
  public static String sha1(String string) {
    try {
      // SHA-1 is a digest every Java platform must support, so the catch below is not expected to
      // run.
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(string.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // Each of the 20 digest bytes becomes two lower-case hex digits, giving 40 characters;
        // %02x keeps the leading zero, so 0x0a gives "0a".
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void setTextStyle(TextView textView, TextStyle textStyle) {
    textView.setTextColor(textStyle.color);
    // The size is set in pixels after scaling, so the system's font scale does not change it.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, new Scaler(textView.getContext()).scale(textStyle.size));
    textView.setTypeface(Typeface.DEFAULT, textStyle.bold ? Typeface.BOLD : Typeface.NORMAL);
  }

  /**
   * Turns design units into pixels by the screen's density.
   */
  public static class Scaler {

    private final float density;

    public Scaler(Context context) {
      density = context.getResources().getDisplayMetrics().density;
    }

    public int scale(int units) {
      // Math.round rounds halves up; for example 15 units at density 1.5 gives 22.5, which becomes
      // 23.
      return Math.round(units * density);
    }
  }
}
