/*
 * Horizontal progress dialog that the back key cannot dismiss; setMaxProgress simply forwards to
 * setMax.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框，启动界面和支付入口共用
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCancelable(false);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }
}
