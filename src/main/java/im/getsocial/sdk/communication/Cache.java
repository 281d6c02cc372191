/*
 * Keeps byte blobs as files under the app's cache directory, in a getsocial folder, so that they
 * survive a restart. The singleton needs a context on its first getInstance call. Each key and
 * variant pair maps to a file named by the SHA-1 of key, newline and variant, with a null variant
 * treated like an empty one. Write and read errors are logged and never thrown: cache ignores the
 * failure, and retrieve returns null.
 */
package im.getsocial.sdk.communication;

import android.content.Context;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bytes kept under a key and an optional variant, in files, so that a restart finds them.
 */
public class Cache {

  private static final String LOG_TAG = "Cache";
  private static Cache singleton;

  private final File directory;

  public static synchronized Cache getInstance() {
    return getInstance(null);
  }

  public static synchronized Cache getInstance(Context context) {
    if (singleton == null) {
      if (context == null) {
        throw new NullPointerException();
      }
      singleton = new Cache(new File(context.getCacheDir(), "getsocial"));
    }
    return singleton;
  }

  private Cache(File directory) {
    this.directory = directory;
    // The result is ignored; if the folder cannot be made, later writes fail and are only logged.
    directory.mkdirs();
  }

  private File file(String key, String variant) {
    // Hashing turns any key into a fixed 40-character file name that is safe to use on the file
    // system.
    return new File(directory, Utilities.sha1(key + "\n" + (variant == null ? "" : variant)));
  }

  public void cache(String key, String variant, byte[] data) {
    // The file is overwritten, and try-with-resources closes it even when the write fails.
    try (FileOutputStream out = new FileOutputStream(file(key, variant))) {
      out.write(data);
    } catch (IOException e) {
      Log.e(LOG_TAG, "Could not cache " + key + ": " + e);
    }
  }

  /**
   * The cached bytes, or null when nothing is cached under the key and variant.
   */
  public byte[] retrieve(String key, String variant) {
    File file = file(key, variant);
    if (!file.exists()) {
      return null;
    }
    try {
      return GetSocialCommunication.readAll(new FileInputStream(file));
    } catch (IOException e) {
      Log.e(LOG_TAG, "Could not read " + key + ": " + e);
      return null;
    }
  }

  public void purge(String key, String variant) {
    // Deleting a file that is absent is a silent no-op.
    file(key, variant).delete();
  }
}
