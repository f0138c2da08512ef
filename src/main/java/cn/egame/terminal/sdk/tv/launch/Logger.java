/*
 * Debug logging for the launch screen under the tag EgameLaunch. log prints only while
 * debugEnabled is true, and String.valueOf prints a null message as "null".
 */
package cn.egame.terminal.sdk.tv.launch;

import android.util.Log;

/**
 * 启动界面日志，调试开关由 meta-data EGAME_SDK_DEBUG 决定
 */
public class Logger {
    private static final String TAG = "EgameLaunch";

    public static boolean debugEnabled = false;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    // 错误日志总是输出
    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
