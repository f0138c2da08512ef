package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the egame analytics agent (an outside service): it only logs each event it is given.
 */
public class EgameAgent {
    private static final String TAG = "EgameAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }

    public static void onPause(Context context, Map<String, String> params) {
        Log.i(TAG, "onPause " + params);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }
}
