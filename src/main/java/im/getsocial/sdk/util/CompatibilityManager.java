/*
 * Sets a view background with whichever call the running Android level offers.
 */
package im.getsocial.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls whose form changed between Android versions.
 */
public class CompatibilityManager {

  @SuppressWarnings("deprecation")
  public static void viewSetBackground(View view, Drawable drawable) {
    // API 16 added setBackground; older levels only have the deprecated setBackgroundDrawable.
    if (android.os.Build.VERSION.SDK_INT >= 16) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }
}
