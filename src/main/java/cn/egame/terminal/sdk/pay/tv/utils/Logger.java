/*
 * Static log helpers under the tag EgameTvPay. lazy and d print only while IS_DEBUG_MODE is true;
 * erro and e always print.
 */
package cn.egame.terminal.sdk.pay.tv.utils;

import android.util.Log;

/**
 * 日志，调试信息只在 EGAME_SDK_DEBUG 打开时输出
 */
public class Logger {
	private static final String TAG = "EgameTvPay";

	/**
	 * Public and mutable, so debug output can be switched on at runtime.
	 */
	public static boolean IS_DEBUG_MODE = false;

	public static void lazy(String msg) {
		if (IS_DEBUG_MODE) {
			Log.d(TAG, msg);
		}
	}

	public static void lazy(Throwable t) {
		if (IS_DEBUG_MODE) {
			Log.d(TAG, String.valueOf(t), t);
		}
	}

	public static void erro(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (IS_DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}
}
