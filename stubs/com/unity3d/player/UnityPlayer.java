// Stand-in for the Unity engine's player class, which ships only inside the Unity engine and is not
// rebuilt here. It keeps what the app calls: the current activity and UnitySendMessage, which logs
// each message under the tag "Unity" so that a run shows what reached the engine.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // This only logs; Unity's player calls the named method on that GameObject.
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
