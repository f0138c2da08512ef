package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player (the engine is not part of this project): it keeps the
 * running game activity and logs each message that the game's scripts would receive.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs the call, unlike Unity, where UnitySendMessage delivers it to the named
     * method on the named GameObject in the running scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
