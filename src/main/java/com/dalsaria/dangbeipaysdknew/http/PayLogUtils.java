/*
 * Android log wrappers: d logs under the caller's tag and e under DalsaRiaPay, and both print a
 * null message as "null".
 */
package com.dalsaria.dangbeipaysdknew.http;

import android.util.Log;

/**
 * 支付日志
 */
public class PayLogUtils {

	private static final String TAG = "DalsaRiaPay";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
