/*
 * Posts the game key to the game's authenticate path and keeps the answer's guid and secret in the
 * Session under GAME, which CheckGameInfo later reads.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.operation.OperationBase;

import org.json.JSONObject;

/**
 * Authenticates the game with its id and key and stores it as the GAME entity.
 */
public class AuthenticateGame extends OperationBase {

  private final String gameId;
  private final String gameKey;

  public AuthenticateGame(String gameId, String gameKey) {
    this.gameId = gameId;
    this.gameKey = gameKey;
  }

  @Override
  protected void perform() throws Exception {
    JSONObject data = request("POST", "games/" + gameId + "/authenticate", new JSONObject().put("key", gameKey)).getJSONObject("data");
    // Both getString calls run before put, so a missing field throws and nothing is stored.
    Session.getInstance().put(Session.Entity.Type.GAME, data.getString("guid"), data.getString("secret"));
  }
}
