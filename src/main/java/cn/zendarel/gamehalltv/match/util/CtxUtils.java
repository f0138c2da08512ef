/*
 * Holds the application Context in a static field so utilities can reach it without a parameter;
 * init must run before getContext, which otherwise throws NullPointerException.
 */
package cn.zendarel.gamehalltv.match.util;

import android.content.Context;

public final class CtxUtils {
    private static Context context;

    private CtxUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so a short-lived
        // component's context is not held statically.
        CtxUtils.context = context.getApplicationContext();
    }

    /**
     * Get the context.
     *
     * @return the context
     */
    public static Context getContext() {
        if (context != null){
            return context;
        }
        throw new NullPointerException("u should init first");
    }
}
