/*
 * A solid-colour drawable with rounded corners, where the radius is in pixels.
 */
package im.getsocial.sdk.UI.components;

import android.graphics.drawable.GradientDrawable;

/**
 * A rectangle of one colour with rounded corners.
 */
public class RoundedDrawable extends GradientDrawable {

  public RoundedDrawable(int color, int radius) {
    setColor(color);
    setCornerRadius(radius);
  }
}
