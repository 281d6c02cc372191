/*
 * An image view that scales to fill, cropping its image, and is clipped while drawing to a rounded
 * square by default or to a circle after setRoundSquare(false).
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image clipped to a circle, or to a rounded square.
 */
public class AvatarView extends ImageView {

  private boolean roundSquare = true;
  private final Path clip = new Path();
  private final RectF bounds = new RectF();

  public AvatarView(Context context) {
    super(context);
    setScaleType(ScaleType.CENTER_CROP);
  }

  public void setBitmap(Bitmap bitmap) {
    setImageBitmap(bitmap);
  }

  public void setRoundSquare(boolean roundSquare) {
    this.roundSquare = roundSquare;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    bounds.set(0, 0, getWidth(), getHeight());
    // For an 80×60 view the radius is 60/8 = 7.5 for the rounded square and 60/2 = 30 for the
    // circle; the circle uses the shorter side, so a non-square view gets a pill shape.
    float radius = roundSquare ? Math.min(getWidth(), getHeight()) / 8f : Math.min(getWidth(), getHeight()) / 2f;
    clip.reset();
    clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    // save and restore keep the clip limited to this view's own drawing.
    canvas.save();
    canvas.clipPath(clip);
    super.onDraw(canvas);
    canvas.restore();
  }
}
