/*
 * Fetches raw bytes straight from the URL, not through request, so the call is unsigned, then
 * decodes them into the Bitmap left in bitmap for the observer.
 */
package im.getsocial.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.operation.OperationBase;

import java.io.IOException;
import java.net.URL;

/**
 * Loads an image from a URL; scaled to width x height when both are above 0.
 */
public class GetImage extends OperationBase {

  private final String url;
  private final int width;
  private final int height;

  public Bitmap bitmap;

  public GetImage(String url, int width, int height) {
    this.url = url;
    this.width = width;
    this.height = height;
  }

  @Override
  protected void perform() throws Exception {
    byte[] bytes = GetSocialCommunication.readAll(new URL(url).openStream());
    Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    // decodeByteArray returns null for bytes it can't decode, and throwing turns that into a
    // failure.
    if (decoded == null) {
      throw new IOException("Not an image: " + url);
    }
    // Scaling needs both sides: 64 x 64 rescales, while 0 x 64 keeps the decoded size.
    bitmap = width > 0 && height > 0 ? Bitmap.createScaledBitmap(decoded, width, height, true) : decoded;
  }
}
