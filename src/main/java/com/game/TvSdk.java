/*
 * Shows TvHelpDialog on at most the first three calls per install, counting calls under the key
 * "open" in the private preferences file "data".
 */
package com.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 帮助界面入口
 *
 */
public class TvSdk {


    /**
     * 显示帮助界面，最多显示三次
     */
    public static void showDialog(Activity activity) {


        // 获取保存的数据
        SharedPreferences sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        int open = sharedPreferences.getInt("open", 0);
        open++;

        // Example: a stored 3 becomes 4 here, so the dialog is skipped and the counter is never
        // written again.
        if (open > 3) {
            return;
        }
         e.putInt("open", open);
        // commit writes synchronously before the dialog is shown.
        e.commit();

        TvHelpDialog dialog = new TvHelpDialog(activity);
        dialog.show();
    }

}
