/*
 * Abstract surface for views placed against an anchor: views can be added, inserted at an index,
 * removed and counted, the surface can be laid out again for an anchor, and it can remove itself.
 */
package im.getsocial.sdk.UI;

import android.view.View;

/**
 * A surface that the controller puts views on, laid out against an anchor view.
 */
abstract class Layer {

  abstract void invalidate(View anchor);

  abstract void removeSelf();

  abstract void addView(View view);

  abstract void addView(View view, int index);

  abstract void removeView(View view);

  abstract int getChildCount();
}
