// Stand-in for the engine plugin's host activity, which ships with the Unity engine and is not
// rebuilt here. Like the engine's activity it makes itself the current activity and shows a
// focusable player view that holds the focus.
package com.prime31;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;

        View playerView = new View(this);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        setContentView(playerView);
        playerView.requestFocus();
    }

    /** The focused view of the window, as on a device; the Robolectric host otherwise answers null. */
    @Override
    public View getCurrentFocus() {
        return getWindow().getCurrentFocus();
    }
}
