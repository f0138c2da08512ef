/*
 * Wraps android.util.Log with one flag per level. By default only wtf is on, and
 * setDebugMode(true) turns on every level and isDebug. Calling setDebugMode(false) changes
 * nothing, so once debug mode is on it stays on for the life of the process.
 */
package cn.zendarel.gamehalltv.match.util;

import android.util.Log;

public class NLog {
    /**
     * Also read outside this class: AppUtils shows debug toasts only while it is true.
     */
    public static boolean isDebug;
    private static boolean WTF = true;
    private static boolean E = false;
    private static boolean W = false;
    private static boolean D = false;
    private static boolean I = false;
    private static boolean V = false;

    public static void setDebugMode(boolean isDebug) {
        if (isDebug) {
            NLog.isDebug = true;
            WTF = true;
            E = true;
            W = true;
            D = true;
            I = true;
            V = true;
        }
    }


    public static void e(String tag, String msg) {
        if (E) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (E) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void d(String tag, String msg) {
        if (D) {
            Log.d(tag, msg);
        }
    }
    public static void w(String tag, String msg) {
        if (W) {
            Log.w(tag, msg);
        }
    }
    public static void i(String tag, String msg) {
        if (I) {
            Log.i(tag, msg);
        }
    }
    public static void v(String tag, String msg) {
        if (V) {
            Log.v(tag, msg);
        }
    }

    public static void wtf(String tag, String msg){
        if (WTF) {
            Log.wtf(tag, msg);
        }
    }
    public static void wtf(String tag, String msg, Throwable throwable){
        if (WTF) {
            Log.wtf(tag, msg, throwable);
        }
    }
}
