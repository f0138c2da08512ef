/*
 * Runs on the Looper of the thread that created it when SdkConfigTask posts a message whose obj is
 * the client download URL. It deletes any earlier temp.apk in the app files directory, builds a
 * non-cancelable horizontal progress dialog scaled 0 to 100 in EgameTvPay.downloadDialog, then
 * starts ClientDownloadTask with the URL passed through SdkUtils.buildDownloadUrl.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.SdkUtils;
import cn.egame.terminal.sdk.tv.launch.DownloadProgressDialog;

import java.io.File;

final class ClientDownloadHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		Logger.lazy("handleMessage = " + msg.toString());
		Context appContext = EgameTvPay.appContext;
		String downloadUrl = (String) msg.obj;
		Logger.lazy("start download new client");
		// With this false, EgameTvPay.pay shows the download dialog or its error prompt instead of
		// the install confirmation while the client is too old.
		EgameTvPay.installDialogEnabled = false;
		// Replaces the "egame" subdirectory that init may have stored with the bare files
		// directory.
		EgameTvPay.filesPath = appContext.getFilesDir().toString();
		File file = new File(EgameTvPay.filesPath, "temp.apk");
		if (file.exists()) {
			Logger.lazy("old client exsits , delete it .");
			file.delete();
		}
		EgameTvPay.downloadDialog = new DownloadProgressDialog(EgameTvPay.appContext);
		EgameTvPay.downloadDialog.setTitle("正在下载中");
		EgameTvPay.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		EgameTvPay.downloadDialog.setMax(100);
		EgameTvPay.downloadDialog.setCancelable(false);
		// 下载更新
		new ClientDownloadTask().execute(SdkUtils.buildDownloadUrl(appContext, downloadUrl));
	}
}
