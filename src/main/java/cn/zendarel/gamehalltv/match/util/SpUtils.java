/*
 * Lazy singleton over the private preferences file game_match, opened from CtxUtils's context on
 * every access, so that context must be available before any call. Reads default to 0 or the empty
 * string. Writes use apply, which returns before the disk write finishes.
 */
package cn.zendarel.gamehalltv.match.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 匹配 SDK 的本地存储（应用的 SharedPreferences）
 *
 */
public class SpUtils {
    private static final String SP_NAME = "game_match";

    private static class SpHolder {
        private static SpUtils holder = new SpUtils();
    }

    public static SpUtils get() {
        return SpHolder.holder;
    }

    private SharedPreferences sp() {
        return CtxUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
