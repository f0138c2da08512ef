/*
 * Static helpers for the pay SDK: reading the channel ID from manifest meta-data, reading and
 * parsing the bundled fee-info asset, validating package names, reporting statistics events and
 * tagging download URLs with the channel. The anhui and zhejiang flags are process-wide switches
 * that can only be turned on.
 */
package cn.egame.terminal.sdk.pay.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.egame.terminal.sdk.log.EgameAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public class SdkUtils {
	/** assets 中的计费信息文件 */
	private static final String FEE_INFO_FILE = "feeInfo.properties";

	/**
	 * Environment name that CoreConfigTask writes into sdk_config.properties; public and mutable.
	 */
	public static String env = "";

	private static boolean anhui = false;
	private static boolean zhejiang = false;

	/**
	 * 读取 meta-data 中的渠道号，去掉 "cid_" 前缀；没有配置时返回 null
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Uses get() rather than getString() because a numeric meta-data value is stored as a
			// number; String.valueOf turns either kind into text.
			if (info.metaData == null || info.metaData.get("egame_channel_id") == null) {
				return null;
			}
			String channelId = String.valueOf(info.metaData.get("egame_channel_id"));
			if (channelId.startsWith("cid_")) {
				// replace removes every occurrence, not only the prefix: "cid_12cid_3" becomes
				// "123".
				channelId = channelId.replace("cid_", "");
			}
			return channelId;
		} catch (Exception e) {
			Logger.erro(e);
			return null;
		}
	}

	public static void setAnhui() {
		anhui = true;
	}

	public static boolean isAnhui() {
		return anhui;
	}

	public static void setZhejiang() {
		zhejiang = true;
	}

	public static boolean isZhejiang() {
		return zhejiang;
	}

	/**
	 * 读取 assets 中的计费信息文件，读不到时返回 null
	 */
	public static byte[] readFeeInfo(Context context) {
		try {
			InputStream in = context.getAssets().open(FEE_INFO_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads the whole asset in 1 KB chunks. A missing asset throws, which yields null and
			// is logged only in debug mode.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Logger.lazy(e);
			return null;
		}
	}

	/**
	 * 计费信息中的 app_id，缺少或不是数字时返回 0
	 */
	public static int parseAppId(byte[] feeInfo) {
		try {
			Properties properties = new Properties();
			properties.load(new InputStreamReader(new ByteArrayInputStream(feeInfo), StandardCharsets.UTF_8));
			// A missing key falls back to "0", and trim tolerates surrounding spaces, so " 123 "
			// gives 123. A value like "abc" throws and returns 0.
			return Integer.parseInt(properties.getProperty("app_id", "0").trim());
		} catch (Exception e) {
			Logger.lazy(e);
			return 0;
		}
	}

	/**
	 * 包名须为点分的标识符；strict 时至少两段（应用包名的要求）
	 */
	public static boolean checkPackageName(String packageName, boolean strict) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		String segment = "[a-zA-Z][a-zA-Z0-9_]*";
		// In strict mode "com.app" matches but "app" does not; in loose mode both match. "1app"
		// and "a..b" never match.
		return packageName.matches(segment + (strict ? "(\\." + segment + ")+" : "(\\." + segment + ")*"));
	}

	public static void onEvent(Context context, String event, String from) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("event_from", from);
		EgameAgent.onEvent(context, event, params);
	}

	/**
	 * 下载地址带上渠道号
	 */
	public static String buildDownloadUrl(Context context, String url) {
		// Appends channel_id after any existing query, so "a?x=1" becomes "a?x=1&channel_id=5".
		return Uri.parse(url).buildUpon().appendQueryParameter("channel_id", getChannelId(context)).build()
				.toString();
	}
}
