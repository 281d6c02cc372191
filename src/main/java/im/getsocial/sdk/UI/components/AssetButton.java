/*
 * An image button whose background switches between two configured images when pressed. The images
 * come from GetSocial's Configuration, so GetSocial.getInstance(context) must have run before one
 * is built.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.util.CompatibilityManager;

/**
 * Button drawn with two configured images: one while pressed, the other otherwise.
 */
public class AssetButton extends ImageButton {

  public AssetButton(Context context, String normal, String pressed) {
    super(context);
    Configuration configuration = GetSocial.getInstance().getConfiguration();
    StateListDrawable states = new StateListDrawable();
    // StateListDrawable uses the first state that matches, so the pressed image must be added
    // before the empty state set, which matches any state.
    states.addState(new int[] { android.R.attr.state_pressed }, configuration.getDrawable(pressed));
    states.addState(new int[] {}, configuration.getDrawable(normal));
    CompatibilityManager.viewSetBackground(this, states);
  }
}
