/*
 * Splits one API user object into EntityBasic and RelationshipStatus. toggleFollow queues an
 * operation on the handler's worker. The answer to that operation updates the status, which then
 * tells its observers.
 */
package im.getsocial.sdk.resources;

import android.content.Context;

import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;

import org.json.JSONObject;

/**
 * An entity of the API (a user), as the API describes it: its basic facts and whether the
 * signed-in user follows it ("is_following").
 */
public class Entity {

  private final EntityBasic entityBasic;
  private final RelationshipStatus relationshipStatus;

  public Entity(JSONObject data, String uri) {
    entityBasic = new EntityBasic(data);
    // A missing is_following reads as false.
    relationshipStatus = new RelationshipStatus(data.optBoolean("is_following"));
  }

  public EntityBasic getEntityBasic() {
    return entityBasic;
  }

  public RelationshipStatus getRelationshipStatus() {
    return relationshipStatus;
  }

  /**
   * Follows the entity if the signed-in user does not yet, else unfollows it; the relationship
   * status changes once the API has answered.
   */
  public void toggleFollow(Context context) {
    // The direction is fixed at call time: following now gives DELETE, and not following gives
    // POST.
    final boolean follow = !relationshipStatus.isFollowing();
    OperationHandler.getInstance().sendOperation(new OperationBase() {
      @Override
      protected void perform() throws Exception {
        JSONObject answer = request(follow ? "POST" : "DELETE", "users/" + entityBasic.getGuid() + "/followers", null);
        // The status takes the API's is_following, so a failed request leaves it unchanged and no
        // observer is told.
        relationshipStatus.setFollowing(answer.getJSONObject("data").getBoolean("is_following"));
      }
    });
  }
}
