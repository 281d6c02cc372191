/*
 * Holds the Source enum that is passed to InvitePlugin.inviteFriends.
 */
package im.getsocial.sdk.plugins.utils;

public class PluginUtils {

  /**
   * Where an invite was started from.
   */
  public enum Source {
    Developer
  }
}
