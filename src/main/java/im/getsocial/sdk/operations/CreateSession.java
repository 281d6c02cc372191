/*
 * Posts with no body to sessions and keeps the answer's guid and secret in the Session as SESSION;
 * a missing field throws before anything is stored.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.operation.OperationBase;

import org.json.JSONObject;

/**
 * Creates a session on the API and stores it as the SESSION entity.
 */
public class CreateSession extends OperationBase {

  @Override
  protected void perform() throws Exception {
    JSONObject data = request("POST", "sessions", null).getJSONObject("data");
    Session.getInstance().put(Session.Entity.Type.SESSION, data.getString("guid"), data.getString("secret"));
  }
}
