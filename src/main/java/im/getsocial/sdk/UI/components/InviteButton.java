/*
 * Draws a custom invite button: a rounded background, an invite icon at the left, a centred
 * localised label and a close icon at the right. All of these are positioned in onSizeChanged and
 * painted in onDraw. setStyle picks one of two colour schemes and must be called with 1 or 2
 * before the view draws, since only that loads the invite icon. When the button is removable, a
 * tap records a hidden flag in a verified user's properties and hides the button. Otherwise a tap
 * opens the invite flow through GetSocial when invite plugins exist, or falls back to a plain-text
 * share intent built from the game's info.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.SetUserProperties;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.strings.Localisation;

import org.json.JSONException;

public class InviteButton extends View implements View.OnClickListener {

  /**
   * Icon edge and side inset, both given in unscaled units and passed through the scaler.
   */
  private static final int ICON_SIZE = 24;
  private static final int ICON_PADDING = 12;

  private Utilities.Scaler scaler;

  private Paint backgroundPaint;
  private Paint textPaint;

  private Bitmap invite, remove;
  private String text;
  /**
   * Read in onSizeChanged, so it must be set before layout to affect where the close icon and
   * label go.
   */
  private boolean removable;

  private RectF backgroundRect = new RectF();
  private RectF inviteRect = new RectF();
  private Rect textRect = new Rect();
  private RectF removeRect = new RectF();

  private PluginUtils.Source source = PluginUtils.Source.Developer;

  public InviteButton(Context context) {
    super(context);
    scaler = new Utilities.Scaler(context);
    setOnClickListener(this);

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(scaler.scale(16));
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);

    remove = GetSocial.getInstance().getConfiguration().getBitmap("buttonCloseFacebookInvite");
    text = Localisation.getStrings().InviteFriends;
    textPaint.getTextBounds(text, 0, text.length(), textRect);

    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setSource(PluginUtils.Source source) {
    this.source = source;
  }

  /**
   * Any other value leaves the paints and invite icon unchanged.
   */
  public  void setStyle(int style) {
    switch(style) {
      case 1:
        backgroundPaint.setColor(0xFF3A3D91);
        invite = GetSocial.getInstance().getConfiguration().getBitmap("iconInviteFriendsWhite");
        textPaint.setColor(Color.WHITE);
        break;
      case 2:
        backgroundPaint.setColor(Color.WHITE);
        invite = GetSocial.getInstance().getConfiguration().getBitmap("iconInviteFriendsColored");
        textPaint.setColor(Color.BLACK);
        break;
    }
  }

  public void setRemovable(boolean removable) {
    this.removable = removable;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // left and top stay 0, so the background covers the whole view.
    backgroundRect.right = w;
    backgroundRect.bottom = h;

    inviteRect.left = scaler.scale(ICON_PADDING);
    inviteRect.top = h / 2 - scaler.scale(ICON_SIZE) / 2;
    inviteRect.right = inviteRect.left + scaler.scale(ICON_SIZE);
    inviteRect.bottom = inviteRect.top + scaler.scale(ICON_SIZE);

    removeRect.right = w - scaler.scale(ICON_PADDING);
    removeRect.top = h / 2 - scaler.scale(ICON_SIZE) / 2;
    // The close icon rectangle has zero width unless removable, and its left edge also sets where
    // the label centres.
    removeRect.left = removeRect.right;
    removeRect.bottom = removeRect.top + scaler.scale(ICON_SIZE);

    if (removable) {
      // Example, assuming scale leaves values unchanged: w = 200 and h = 48 give an invite rect
      // from 12 to 36 with top 12; removable gives a remove rect from 164 to 188, otherwise its
      // left stays at 188.
      removeRect.left -= scaler.scale(ICON_SIZE);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRoundRect(backgroundRect, scaler.scale(4), scaler.scale(4), backgroundPaint);

    canvas.drawBitmap(invite, null, inviteRect, null);
    // The label is centred between the invite icon and the close icon's left edge: with the
    // numbers above, 36 + (164 - 36) / 2 = 100 when removable and 112 when not. The baseline adds
    // half the text height, measured in the constructor, to the view's mid-height.
    canvas.drawText(text, (inviteRect.right +  (removeRect.left - inviteRect.right) / 2), getHeight() / 2 + textRect.height() / 2, textPaint);
    // Drawn even when not removable, but into a zero-width rectangle.
    canvas.drawBitmap(remove, null, removeRect, null);
  }

  public void onClick (View view) {
    if (removable) {
      try {
        UserSession userSession = UserSession.getInstance();
        // Only a verified session stores the flag; the button is still hidden below in every
        // removable case, including a JSON error.
        if (userSession.getState() == UserSession.State.verified) {
          SetUserProperties operation = new SetUserProperties();
          // JSONObject.put returns the object itself, so the user's properties with
          // invite_button_hidden set to true are what gets sent.
          operation.properties = userSession.getUser().getEntityBasic().getProperties().put("invite_button_hidden", true);

          OperationHandler.getInstance().sendOperation(operation);
        }

      } catch (JSONException e) {

      }

      this.setVisibility(View.GONE);
    } else {
      // With no InvitePlugin available, it falls back to a share intent; otherwise GetSocial
      // handles the click, tagged with the source from setSource (Developer by default).
      if (PluginManager.getInstance().getPluginsForType(this.getContext(), InvitePlugin.class).isEmpty()) {
        otherMeans();
      } else {
          GetSocial.getInstance().onInviteButtonClickListenerIntent(source);
      }
    }
  }

  private void otherMeans() {
    CheckGameInfo checkGameInfo = new CheckGameInfo();
    // The invite listener is notified only on success and before the share intent starts; on
    // failure the user just sees a toast.
    checkGameInfo.setObserver(new OperationObserver(true) {
      @Override
      protected void onSuccess(OperationBase operation) {
        CheckGameInfo checkGameInfo = (CheckGameInfo) operation;
        if (GetSocial.getInstance().getInviteFriendsListener() != null) {
          GetSocial.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message template is filled with the game's display name and then its guid, in that
        // order.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(Localisation.getStrings().InviteByMessageMessage, checkGameInfo.game.getDisplayName(), checkGameInfo.game.getGuid()));
        intent.setType("text/plain");
        getContext().startActivity(intent);
      }

      @Override
      protected void onFailure(OperationBase operation) {
        Toast.makeText(getContext(), "Unable to share this game at the moment, please try again later.", Toast.LENGTH_LONG).show();
      }
    });

    OperationHandler.getInstance().sendOperation(checkGameInfo);
  }
}
