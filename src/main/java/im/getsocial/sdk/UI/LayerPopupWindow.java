/*
 * Shows the layer's views in a full-screen, focusable PopupWindow whose content is a
 * RelativeLayout, and forwards addView, removeView and getChildCount to that layout. invalidate
 * shows the popup over an anchor and fits it to the anchor's visible display frame. Back from the
 * root or from the popup goes to GetSocial's back handler. removeSelf sets removing before
 * dismissing, because dismiss() closes the window only when that flag is set.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;

class LayerPopupWindow extends Layer {

    private PopupWindow popupWindow;
    private RelativeLayout root;
    /**
     * Set by removeSelf and never cleared, so every dismiss() after it closes the popup.
     */
    private boolean removing;

    LayerPopupWindow(Activity activity) {

        root = new RelativeLayout(activity) {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The SDK handler's result says whether Back was consumed; other keys keep the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return GetSocial.getInstance().handleBackButtonPressed();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        };
        popupWindow = new PopupWindow(root, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true) {

            @Override
            public void dismiss() {
                // The popup's own decor view takes Back (Android 6 and later) and calls dismiss(),
                // so the key goes to GetSocial here; only removeSelf really dismisses the popup.
                if (removing) {
                    super.dismiss();
                } else {
                    GetSocial.getInstance().handleBackButtonPressed();
                }
            }
        };
        // Focus lets the root receive key events, so its onKeyDown sees Back.
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.setAnimationStyle(0);
        popupWindow.setClippingEnabled(false);
    }

    @Override
    void invalidate(View anchor) {
        // With no children nothing is shown.
        if (root.getChildCount() > 0) {
            Rect visibleFrame = new Rect();
            anchor.getWindowVisibleDisplayFrame(visibleFrame);
            // update then moves and resizes the popup to the frame; e.g. a frame of
            // (0,48)-(1080,1920) gives x 0, y 48, size 1080 by 1872.
            popupWindow.showAsDropDown(anchor);
            popupWindow.update(visibleFrame.left, visibleFrame.top, visibleFrame.width(), visibleFrame.height());
        }
    }

    @Override
    void removeSelf() {
        removing = true;
        popupWindow.dismiss();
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
}
