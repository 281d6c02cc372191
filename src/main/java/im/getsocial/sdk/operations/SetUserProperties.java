/*
 * Puts properties as the body to the signed-in user's properties path, so the Session must already
 * hold a USER entity.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.operation.OperationBase;

import org.json.JSONObject;

/**
 * Stores the signed-in user's properties on the API.
 */
public class SetUserProperties extends OperationBase {

  /**
   * Set this before sending; null sends no body.
   */
  public JSONObject properties;

  @Override
  protected void perform() throws Exception {
    String guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
    request("PUT", "users/" + guid + "/properties", properties);
  }
}
