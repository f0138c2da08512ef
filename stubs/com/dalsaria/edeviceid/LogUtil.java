package com.dalsaria.edeviceid;

import android.util.Log;

/**
 * Stand-in for the device-id library's logger (outside code): it only logs.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
