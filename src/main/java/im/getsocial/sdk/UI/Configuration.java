/*
 * Loads the UI look once from the classpath. It reads default/configuration.json beside this
 * class, which has sections for colors, images, dimensions, textStyles and animationStyles. Image
 * entries are file names in the same folder; each is decoded on first request and kept by name. A
 * name that is missing from its section throws IllegalArgumentException, and a constructor that
 * cannot read or parse the file throws IllegalStateException.
 */
package im.getsocial.sdk.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.GetSocialCommunication;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The UI's look: colours, images, dimensions, text styles and animation styles by name, read from
 * the default configuration shipped with the SDK (default/configuration.json beside this class).
 */
public class Configuration {

  private static final String FOLDER = "default/";

  private final Context context;
  private final JSONObject json;
  private final Map<String, Bitmap> bitmaps = new HashMap<>();

  public Configuration(Context context) {
    this.context = context;
    try {
      json = new JSONObject(new String(read("configuration.json"), "UTF-8"));
    } catch (Exception e) {
      throw new IllegalStateException("The SDK's default configuration cannot be read", e);
    }
  }

  private static byte[] read(String file) throws IOException {
    InputStream in = Configuration.class.getResourceAsStream(FOLDER + file);
    if (in == null) {
      throw new IOException("Missing " + FOLDER + file);
    }
    // readAll also closes the resource stream.
    return GetSocialCommunication.readAll(in);
  }

  private String value(String section, String name) {
    // optString with a null fallback returns null for a missing name, which turns into the
    // IllegalArgumentException below.
    String value = json.optJSONObject(section).optString(name, null);
    if (value == null) {
      throw new IllegalArgumentException("No " + section + " entry " + name + " in the configuration");
    }
    return value;
  }

  public int getColor(String name) {
    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
    // IllegalArgumentException on anything else.
    return Color.parseColor(value("colors", name));
  }

  /**
   * Synchronized so that two threads asking for the same image share one cached bitmap.
   */
  public synchronized Bitmap getBitmap(String name) {
    Bitmap bitmap = bitmaps.get(name);
    if (bitmap == null) {
      try {
        byte[] bytes = read(value("images", name));
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      bitmaps.put(name, bitmap);
    }
    return bitmap;
  }

  public Drawable getDrawable(String name) {
    // Each call wraps the one cached bitmap in a new drawable.
    return new BitmapDrawable(context.getResources(), getBitmap(name));
  }

  public int getDimension(String name, Utilities.Scaler scaler) {
    // The entry is in design units; for example "48" at density 1.5 gives 72 pixels.
    return scaler.scale(Integer.parseInt(value("dimensions", name)));
  }

  public TextStyle getTextStyle(String name) {
    JSONObject style = json.optJSONObject("textStyles").optJSONObject(name);
    if (style == null) {
      throw new IllegalArgumentException("No text style " + name + " in the configuration");
    }
    // The color is required (an empty string fails to parse), while a missing size gives 0 and a
    // missing bold gives false.
    return new TextStyle(Color.parseColor(style.optString("color")), style.optInt("size"), style.optBoolean("bold"));
  }

  public int getAnimationStyle(String name) {
    return Integer.parseInt(value("animationStyles", name));
  }
}
