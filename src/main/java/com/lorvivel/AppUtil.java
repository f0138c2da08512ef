/*
 * Returns the app's own versionCode as a long, or 0 if the package lookup fails.
 */
package com.lorvivel;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 当前应用的版本号，读取失败时为 0
     */
    public static long getAppVersionCode(Context context) {
        try {
            // Reads the int versionCode field, which is widened to long.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
