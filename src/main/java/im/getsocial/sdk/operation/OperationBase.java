/*
 * Base of all SDK operations. A subclass puts its work in perform and uses request for API calls.
 * After perform returns or throws, the OperationHandler reads the observer to report the outcome.
 * Results travel in the subclass's own fields, which the observer reads.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.OperationObserver;

import org.json.JSONObject;

/**
 * One unit of SDK work, run by the OperationHandler, which then tells its observer how it ended.
 */
public abstract class OperationBase {

  private OperationObserver observer;

  public void setObserver(OperationObserver observer) {
    this.observer = observer;
  }

  OperationObserver getObserver() {
    return observer;
  }

  /**
   * Does the work on the calling thread; an exception means failure.
   */
  protected abstract void perform() throws Exception;

  /**
   * Sends a request to the API, signed by the Session, and returns the answer's JSON.
   */
  protected static JSONObject request(String method, String path, JSONObject body) throws Exception {
    // A null body is sent as a null string, and the path is appended to GetSocial.API as it is.
    GetSocialCommunication communication = new GetSocialCommunication(method, GetSocial.API + path, body == null ? null : body.toString());
    Session.getInstance().signCommunication(communication);
    // An answer that isn't a JSON object throws here, and the handler then reports a failure.
    return new JSONObject(communication.send());
  }
}
