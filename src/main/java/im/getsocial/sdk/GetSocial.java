/*
 * Entry point of the SDK, built once as a singleton. The first getInstance call must pass a
 * context. The constructor keeps that context's application context, sets the static API base
 * address from manifest meta-data, and brings up the Cache, the Session and the restored
 * UserSession in that order. Later calls without a context return the same instance. One static
 * Controller is shared by everything: back presses pop its pages, and invite clicks push an invite
 * page onto it.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.Controller;
import im.getsocial.sdk.UI.InviteFriendsView;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.util.Log;

/**
 * The SDK's entry point. getInstance(Context) sets it going: the API address, the cache, the
 * session and the user session restored from storage.
 */
public class GetSocial {

  /**
   * The app's manifest meta-data that gives the API server's address.
   */
  public static final String API_URL_META_DATA = "im.getsocial.sdk.API_URL";

  /**
   * The API base address with a trailing slash. It is null until the first instance is built and
   * is set once, in the constructor.
   */
  public static String API;

  private static GetSocial instance;
  private static final Controller controller = new Controller();

  private final Context context;
  private Configuration configuration;
  private InviteFriendsListener inviteFriendsListener;

  public interface InviteFriendsListener {
    void onInviteFriendsIntent();
  }

  public static synchronized GetSocial getInstance() {
    return getInstance(null);
  }

  /**
   * Only the first call needs a context; a null context on that first call throws, and after it
   * any context argument is ignored.
   */
  public static synchronized GetSocial getInstance(Context context) {
    if (instance == null) {
      if (context == null) {
        throw new NullPointerException();
      }
      instance = new GetSocial(context.getApplicationContext());
    }
    return instance;
  }

  private GetSocial(Context context) {
    this.context = context;
    API = readApiUrl(context) + GetSocialBuildConfig.API_PREFIX + "/";
    Cache.getInstance(context);
    // Creating the Cache and the Session here with the context is what lets their no-context
    // getInstance() calls work everywhere else.
    Session.getInstance(context).ensureSession();
    UserSession.getInstance().restore();
  }

  private static String readApiUrl(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData.getString(API_URL_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Built lazily on first use and kept; synchronized so that concurrent callers share one
   * Configuration.
   */
  public synchronized Configuration getConfiguration() {
    if (configuration == null) {
      configuration = new Configuration(context);
    }
    return configuration;
  }

  public static Controller getController() {
    return controller;
  }

  /**
   * Pops the open window's page (closing the window with its last page); false when no window is
   * open.
   */
  public boolean handleBackButtonPressed() {
    if (!controller.hasScreen()) {
      return false;
    }
    controller.removeContentView();
    return true;
  }

  public InviteFriendsListener getInviteFriendsListener() {
    return inviteFriendsListener;
  }

  public void setInviteFriendsListener(InviteFriendsListener inviteFriendsListener) {
    this.inviteFriendsListener = inviteFriendsListener;
  }

  /**
   * Tells the invite-friends listener and opens the invite page in the open window.
   */
  public void onInviteButtonClickListenerIntent(PluginUtils.Source source) {
    if (inviteFriendsListener != null) {
      inviteFriendsListener.onInviteFriendsIntent();
    }
    if (controller.hasScreen()) {
      controller.addContentView(new InviteFriendsView(controller.getActivity(), source));
    } else {
      Log.e("GetSocial", "No window is open for the invite page");
    }
  }
}
