/*
 * Reads the GAME guid from the Session, so AuthenticateGame must have succeeded first, and fetches
 * that game's data into game.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.resources.EntityBasic;

/**
 * Fetches the authenticated game's facts from the API.
 */
public class CheckGameInfo extends OperationBase {

  /**
   * Null until perform succeeds; the observer reads it afterwards.
   */
  public EntityBasic game;

  @Override
  protected void perform() throws Exception {
    String guid = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
    game = new EntityBasic(request("GET", "games/" + guid, null).getJSONObject("data"));
  }
}
