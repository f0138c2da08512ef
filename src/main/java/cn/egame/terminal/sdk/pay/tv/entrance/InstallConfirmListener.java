/*
 * Dialog button handler that opens the system package installer on filesPath/temp.apk, the file
 * ClientDownloadTask writes. It sets pendingClientInstall so the resume path knows an install was
 * started.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 继续支付：安装已下载的客户端，回到 onResume 时再确认版本
 */
final class InstallConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File apk = new File(EgameTvPay.filesPath, "temp.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		EgameTvPay.appContext.startActivity(intent);
		EgameTvPay.pendingClientInstall = true;
	}
}
