/*
 * Builds a rounded, horizontally laid out login button with a logo on the left and a localised
 * label filling the rest. When tapped, it starts identity verification through whichever auth
 * plugin is registered for the "facebook" provider. A click first tells the optional
 * FacebookButtonObserver that login started, then hands the shared verifyIdentityObserver to the
 * plugin. That observer reports success or failure back to the same FacebookButtonObserver by
 * posting onto the GetSocial controller handler. The observer field is read when each callback
 * runs, so replacing it after a click changes who receives the result.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.CompatibilityManager;
import im.getsocial.sdk.util.Log;

public class FacebookButton extends LinearLayout {

  public FacebookButton(Context context) {
    super(context);

    setContentDescription("Facebook Login");
    final Utilities.Scaler scaler = new Utilities.Scaler(context);

    // Pressed is listed first because a StateListDrawable uses the first matching entry; while
    // pressed, the null drawable leaves no background, so the fill vanishing is the press
    // feedback.
    StateListDrawable background = new StateListDrawable();
    // Fixed opaque fill with a corner radius of 3 scaled units.
    RoundedDrawable drawable = new RoundedDrawable(0xFF3B5998, scaler.scale(3));
    background.addState(new int[] { android.R.attr.state_pressed }, null);
    background.addState(new int[] { -android.R.attr.state_pressed }, drawable);

    CompatibilityManager.viewSetBackground(this, background);

    ImageView facebookLogo = new ImageView(context);
    facebookLogo.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(40), scaler.scale(40)));
    facebookLogo.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
    facebookLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    CompatibilityManager.viewSetBackground(facebookLogo, GetSocial.getInstance().getConfiguration().getDrawable("buttonFacebook"));

    addView(facebookLogo);

    // Zero width with weight 1 lets the label take all space left after the 40-unit logo, and its
    // text is centred in that area.
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    textParams.weight = 1;
    TextView connectWithFacebook = new TextView(context);
    connectWithFacebook.setLayoutParams(textParams);
    connectWithFacebook.setText(Localisation.getStrings().LogInConnectWithFacebook);
    connectWithFacebook.setTextSize(16);
    connectWithFacebook.setTypeface(Typeface.DEFAULT_BOLD);
    connectWithFacebook.setTextColor(Color.WHITE);
    connectWithFacebook.setGravity(Gravity.CENTER);

    addView(connectWithFacebook);

    setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // If no plugin is registered for "facebook", only this start callback fires and no success
        // or failure follows.
        if (facebookButtonObserver != null) {
          facebookButtonObserver.onFacebookLoginStarted();
        }

        AuthPlugin facebookPlugin = PluginManager.getInstance().findPluginForProvider("facebook", AuthPlugin.class);
        if (facebookPlugin != null) {
          facebookPlugin.verifyIdentity(getContext(), verifyIdentityObserver, true);
        }
      }
    });

  }

  private FacebookButtonObserver facebookButtonObserver;

  public void setFacebookButtonObserver(FacebookButtonObserver facebookButtonObserver) {
    this.facebookButtonObserver = facebookButtonObserver;
  }

  /**
   * Shared by every click; results are posted to the GetSocial controller handler rather than
   * called directly, so the observer runs on that handler's thread.
   */
  AuthPlugin.VerifyIdentityObserver verifyIdentityObserver = new AuthPlugin.VerifyIdentityObserver() {

    @Override
    public void onComplete() {
      if(facebookButtonObserver != null) {
        GetSocial.getController().post(new Runnable() {
          @Override
          public void run() {
            facebookButtonObserver.onFacebookLoginSuccess();
          }
        }); // To post message on the handler
      }
    }

    @Override
    public void onError(final Exception exception) {
      if(facebookButtonObserver != null) {
        GetSocial.getController().post(new Runnable() {
          @Override
          public void run() {
            facebookButtonObserver.onFacebookLoginFailure();
          }
        }); // To post message on the handler
      }

      // The error is logged even when no observer is set.
      Log.e("GetSocial FacebookButton", exception.toString());
    }

  };

  public interface FacebookButtonObserver {

    void onFacebookLoginStarted();

    void onFacebookLoginFailure();

    void onFacebookLoginSuccess();

  }

}
