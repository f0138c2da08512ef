/*
 * Receives a message whose obj is a download URL. It reports a download event, prepares the client
 * file, shows a progress dialog, and starts a background SimpleThread whose DownloadRequest sends
 * progress to a DownloadCallback bound to the same activity.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.sdk.tv.launch.task.ClientFileHelper;
import cn.egame.terminal.sdk.tv.launch.task.DownloadRequest;
import cn.egame.terminal.sdk.tv.launch.task.SimpleThread;

final class DownloadHandler extends Handler {

    private EgameTvLaunchActivity activity;

    DownloadHandler(EgameTvLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.log("handleMessage = " + msg.toString());

        Logger.log("没有客户端，开始下载");
        LaunchUtils.reportEvent(activity.context, "g_launch_download", LaunchUtils.getDeviceInfo(activity.context),
                "启动界面");

        ClientFileHelper.prepareClientFile(activity.context);
        // When a dialog already exists and progressDialogCreated is false, the dialog is only
        // shown again and the method returns before another download thread is started.
        if (!activity.progressDialogCreated && activity.progressDialog != null) {
            activity.progressDialog.show();
            return;
        }
        activity.progressDialog = new DownloadProgressDialog(activity.context);
        activity.progressDialog.setMaxProgress(100);
        activity.progressDialog.setProgress(0);
        activity.progressDialog.show();

        DownloadCallback callback = new DownloadCallback(activity);
        DownloadRequest request = new DownloadRequest((String) msg.obj, null, callback);
        activity.downloadThread = new SimpleThread(request);
        activity.downloadThread.start();
    }
}
