/*
 * Connects DownloadRequest to the launch activity. getTargetFile prepares the file and stores it
 * in activity.apkFile. onProgress and onFinished are called on the download thread and post their
 * UI work to the activity's main thread.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.widget.Toast;

import cn.egame.terminal.sdk.tv.launch.task.ClientFileHelper;

import java.io.File;

/**
 * 客户端下载回调：给出保存的文件，在界面线程更新进度框
 */
public final class DownloadCallback {
    private EgameTvLaunchActivity activity;

    DownloadCallback(EgameTvLaunchActivity activity) {
        this.activity = activity;
    }

    public File getTargetFile() {
        // Deletes any previous tempClient.apk; the assignment also records the file on the
        // activity for later use.
        return activity.apkFile = ClientFileHelper.prepareClientFile(activity.context);
    }

    public void onProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog may not exist, so each update checks it for null first.
                if (activity.progressDialog != null)
                    activity.progressDialog.setProgress(percent);
            }
        });
    }

    public void onFinished(final boolean ok) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.progressDialog != null)
                    activity.progressDialog.dismiss();
                Toast.makeText(activity.context, ok ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
