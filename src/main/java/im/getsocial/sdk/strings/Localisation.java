/*
 * Shared English texts, kept as public final fields and read through getStrings.
 */
package im.getsocial.sdk.strings;

/**
 * The SDK's user-facing texts (English).
 */
public class Localisation {

  private static final Localisation english = new Localisation();

  public static Localisation getStrings() {
    return english;
  }

  public final String LogInConnectWithFacebook = "Connect with Facebook";
  public final String InviteFriends = "Invite friends";
  /** Format arguments: the game's name, then its id. */
  public final String InviteByMessageMessage = "Join me in %1$s! Find it with the game id %2$s.";
  public final String ViewLikeLink = "like";
  public final String ViewLikesLink = "likes";
}
