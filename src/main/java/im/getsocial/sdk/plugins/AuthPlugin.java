/*
 * Plug-in contract for sign-in: verifyIdentity reports back through its observer, with onComplete
 * on success or onError with the cause.
 */
package im.getsocial.sdk.plugins;

import android.content.Context;

/**
 * Verifies the user's identity with an outside sign-in service.
 */
public interface AuthPlugin extends Plugin {

  interface VerifyIdentityObserver {
    void onComplete();

    void onError(Exception exception);
  }

  void verifyIdentity(Context context, VerifyIdentityObserver observer, boolean interactive);
}
