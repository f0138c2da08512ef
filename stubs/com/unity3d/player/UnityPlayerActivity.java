package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity: it renders nothing and only registers itself as
 * UnityPlayer.currentActivity, as the engine does for the game's scripts.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * This passes no lifecycle events such as pause or resume to a player, unlike Unity's
     * activity, which forwards them to its UnityPlayer.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
