/*
 * Adds a full-size RelativeLayout to the activity's content view as the layer root and forwards
 * view adds, removes and child counts to it. The root is already part of the activity, so
 * invalidate and removeSelf do nothing. On each size change the root asks the GetSocial controller
 * to invalidate layers.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.GetSocial;

class LayerView extends Layer {

    RelativeLayout root;

    LayerView(Activity activity) {

        root = new RelativeLayout(activity);
        // A ViewGroup skips its own drawing by default; this turns that off.
        root.setWillNotDraw(false);
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    void invalidate(View anchor) {
    }

    @Override
    void removeSelf() {

    }

    @Override
    void addView(View view) {
        root.addView(view);
    }

    @Override
    void addView(View view, int index) {
        root.addView(view, index);
    }

    @Override
    void removeView(View view) {
        root.removeView(view);
    }

    @Override
    int getChildCount() {
        return root.getChildCount();
    }

    class RelativeLayout extends android.widget.RelativeLayout {

        public RelativeLayout(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            GetSocial.getController().invalidateLayers(this);
        }
    }
}
