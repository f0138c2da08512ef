/*
 * Background check for a newer client. It reads the installed client version and queries the
 * server's client configuration. If ext.new_version is higher than the installed version, it posts
 * message 0 carrying download_url to the handler. Any failure is logged and nothing is posted.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.os.Handler;

import org.json.JSONObject;

/**
 * 向服务器查询客户端配置，本地客户端版本过低时把下载地址交给 DownloadHandler
 */
final class ClientConfigFetchTask implements Runnable {
    private EgameTvLaunchActivity activity;
    private Handler handler;

    ClientConfigFetchTask(EgameTvLaunchActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            int localVersion = LaunchUtils.getClientVersionCode(activity.context);
            String url = LaunchUtils.buildClientConfigUrl(EgameTvLaunchActivity.SERVER_URL, localVersion, 0);
            JSONObject ext = new JSONObject(LaunchUtils.requestText(url, null, 15000)).optJSONObject("ext");
            // optInt returns 0 when new_version is absent, and a missing ext object skips the
            // check entirely.
            if (ext != null && localVersion < ext.optInt("new_version"))
                handler.obtainMessage(0, ext.optString("download_url")).sendToTarget();
        } catch (Exception e) {
            Logger.logError("ClientConfig", e.getMessage());
        }
    }
}
