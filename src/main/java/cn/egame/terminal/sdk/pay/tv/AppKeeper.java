/*
 * Stores statistics identifiers (app key, channel id and source) as strings in the private
 * preferences file cn_egame_sdk_log. Each setter passes through save, which writes exactly one key
 * per call.
 */
package cn.egame.terminal.sdk.pay.tv;

import android.content.Context;

/**
 * 统计所用的应用信息，与启动界面写入同一个配置
 */
public class AppKeeper {
	private static final String PREFS_NAME = "cn_egame_sdk_log";

	public static void setAppKey(Context context, String appKey) {
		save(context, "app_key", appKey);
	}

	public static void setChannelId(Context context, String channelId) {
		save(context, "channel_id", channelId);
	}

	public static void setFrom(Context context, String from) {
		save(context, "from", from);
	}

	private static void save(Context context, String key, String value) {
		// commit() writes synchronously, so the value is on disk by the time the setter returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
