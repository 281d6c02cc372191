/*
 * Plug-in contract for invites: getName and getIconUrl feed the invite page, and inviteFriends
 * starts the invite with its source.
 */
package im.getsocial.sdk.plugins;

import android.content.Context;

import im.getsocial.sdk.plugins.utils.PluginUtils;

/**
 * Invites friends through an outside service; the invite page shows its name and icon.
 */
public interface InvitePlugin extends Plugin {

  String getName();

  String getIconUrl();

  void inviteFriends(Context context, PluginUtils.Source source);
}
