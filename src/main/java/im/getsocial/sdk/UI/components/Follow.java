/*
 * Shows a follow or followed icon for an entity and toggles the follow relationship when tapped.
 * setEntity must be called before any click, since onClick uses the stored entity. It binds a
 * change observer to the entity's relationship status so the icon switches between the followIcon
 * and followedIcon drawables whenever that status changes.
 */
package im.getsocial.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.resources.RelationshipStatus;
import im.getsocial.sdk.util.CompatibilityManager;

@SuppressLint("ViewConstructor")
public class Follow extends ImageView implements View.OnClickListener {

  private Utilities.Scaler scaler;
  private Entity entity;
  private RelationshipStatus relationshipStatus;
  private ResourceChangedObserver relationshipStatusChangedObserver;

  public Follow(Context context, boolean isBackgroundWhite) {
    super(context);
    setContentDescription("Follow");

    scaler = new Utilities.Scaler(context);

    // RelativeLayout params, so the view is meant to sit inside a RelativeLayout, sized 48 by 30
    // scaled units.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaler.scale(48), scaler.scale(30));
    setLayoutParams(layoutParams);

    setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    setOnClickListener(this);

    CompatibilityManager.viewSetBackground(this, GetSocial.getInstance().getConfiguration().getDrawable("followIcon"));
  }

  public void setEntity(final Entity entity) {
    // Detaches the observer from the previously bound status so an old entity no longer repaints
    // this view.
    if(relationshipStatusChangedObserver != null) {
      relationshipStatus.removeResourceChangedObserver(relationshipStatusChangedObserver);
    }
    // The signed-in user's own entity gets no follow control; INVISIBLE keeps the space so
    // surrounding layout does not shift.
    if(Session.getInstance().has(Session.Entity.Type.USER)
        && entity.getEntityBasic().getGuid().equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
        setVisibility(View.INVISIBLE);
    } else {
      setVisibility(View.VISIBLE);
      this.entity = entity;
      relationshipStatus = entity.getRelationshipStatus();
      relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
          if (relationshipStatus.isFollowing()) {
            CompatibilityManager.viewSetBackground(Follow.this, GetSocial.getInstance().getConfiguration().getDrawable("followedIcon"));
          } else {
            CompatibilityManager.viewSetBackground(Follow.this, GetSocial.getInstance().getConfiguration().getDrawable("followIcon"));
          }
        }
      });
      // Runs the handler once immediately so the icon reflects the current status without waiting
      // for a change.
      relationshipStatusChangedObserver.callOnResourceChanged();
    }
  }

  public void onClick(View v) {
    // Only starts the toggle; the icon updates through the observer once the relationship status
    // changes.
    entity.toggleFollow(getContext());
  }

}
