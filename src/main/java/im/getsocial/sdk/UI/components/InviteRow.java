/*
 * Lays out one list row for an invite provider: a 48-unit avatar, starting with the
 * defaultInviteProvider bitmap, with a title to its right. setImageUrl loads a replacement image
 * asynchronously. The avatar's tag records which request is current, so a row reused for another
 * item ignores late results from an earlier one.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;

public class InviteRow extends RelativeLayout {
  /**
   * Fixed view ids so the title's RIGHT_OF rule can refer to the avatar.
   */
  private final int AVATAR_ID = 101;
  private final int TITLE_ID = 104;

  private MultiTextView title;
  private AvatarView image;

  public InviteRow(Context context) {
    super(context);
    final Utilities.Scaler scaler = new Utilities.Scaler(context);

    AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(rowParams);
    this.setMinimumHeight(scaler.scale(64));

    LayoutParams params = new LayoutParams(scaler.scale(48), scaler.scale(48));
    params.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
    image = new AvatarView(getContext());
    image.setId(AVATAR_ID);
    image.setLayoutParams(params);
    image.setBitmap(GetSocial.getInstance().getConfiguration().getBitmap("defaultInviteProvider"));
    image.setRoundSquare(false);
    this.addView(image);

    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(RIGHT_OF, AVATAR_ID);
    params.addRule(CENTER_VERTICAL);
    title = new MultiTextView(getContext());
    title.setLayoutParams(params);
    title.setId(TITLE_ID);
    title.setGravity(Gravity.LEFT);
    this.addView(title);

  }

  public void setTitle(String displayName) {
    // Clears earlier text so repeated calls replace the name rather than append to it.
    title.clear();
    title.addText(displayName, GetSocial.getInstance().getConfiguration().getTextStyle("entity"));
  }

	public void setImageUrl(String avatarUrl) {
		// The requested size is the avatar's current laid-out width and height.
		GetImage operation = new GetImage(avatarUrl, image.getWidth(), image.getHeight());
		OperationObserver observer = new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				// Only the observer from the latest setImageUrl call matches the tag; earlier
				// requests that finish later are dropped.
				if (image.getTag() == this) {
					image.setBitmap(((GetImage) operation).bitmap);
				}
			}

      @Override
      protected void onFailure(OperationBase operation) {

      }
    };

		operation.setObserver(observer);
		// The tag is set before sending, so even a fast response finds itself current.
		image.setTag(observer);
		OperationHandler.getInstance().sendOperation(operation);
	}

}
