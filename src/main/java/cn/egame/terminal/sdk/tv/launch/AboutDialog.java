/*
 * Fixed informational alert describing the launch-screen SDK, with a single OK button.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 关于对话框：启动界面 SDK 的说明
 */
final class AboutDialog extends AlertDialog {

    AboutDialog(Context context) {
        super(context);
        setTitle("关于");
        setMessage("游戏启动界面 SDK\n提供倒计时进入游戏、更多游戏与关于页面。");
        // The null listener makes the button only dismiss the dialog; the cast selects the
        // OnClickListener overload.
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
