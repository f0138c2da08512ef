/*
 * Saves and reads single values in the private "privacy" preferences file, picking the typed
 * setter or getter from the runtime type of the value or the default.
 */
package com.lorvivel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存隐私协议的同意状态和版本号
 */
public class SPUtil {
    private static final String FILE_NAME = "privacy";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything that is not a Boolean or Long is stored as text, so an Integer 5 is saved
            // as "5" and null as "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes to disk before returning, so a get right after put sees the value.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reading a boolean or long key through this string branch makes SharedPreferences throw
        // ClassCastException, so the default's type must match the stored type.
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
