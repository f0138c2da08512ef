/*
 * Dialog button handler that reports the current session's payment as cancelled, passing the
 * session's payment parameters.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;

/**
 * 放弃支付：取消回调
 */
final class InstallCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EgameTvPay.payImpl.payListener.payCancel(EgameTvPay.payImpl.payParams);
	}
}
