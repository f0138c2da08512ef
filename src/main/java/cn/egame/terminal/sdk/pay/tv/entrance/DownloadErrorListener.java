/*
 * Dialog button handler that reports the current session's payment as failed, with error code -19,
 * to the session's listener.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;

/**
 * 下载出错确认：没有可用的客户端，支付失败
 */
final class DownloadErrorListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EgameTvPay.payImpl.payListener.payFailed(EgameTvPay.payImpl.payParams, -19);
	}
}
