/*
 * Looks up a resource ID by name in the app's own package through getIdentifier.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.content.Context;

/**
 * 按名称查找资源 id，type：0 id，2 layout，4 drawable
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String name, int type) {
        // Any other type code passes null, so the name must then include the type, as in
        // "drawable/x".
        String defType = type == 0 ? "id" : type == 2 ? "layout" : type == 4 ? "drawable" : null;
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
