/*
 * Background Runnable started by init when a client is needed: it requests the client config JSON
 * with a 15-second timeout and adopts the server's new_version as minClientVersion. If the
 * installed client is recent enough it broadcasts INIT_SDK with the fee info and channel;
 * otherwise it posts the download URL to the handler, which is ClientDownloadHandler.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.tv.launch.LaunchUtils;

import org.json.JSONObject;

final class SdkConfigTask implements Runnable {
	private Context context;
	private Handler handler;

	SdkConfigTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void run() {
		int localVersion = LaunchUtils.getClientVersionCode(context);
		try {
			String configUrl = LaunchUtils.buildClientConfigUrl(EgameTvPay.baseUrl, localVersion,
					EgameTvPay.payImpl.minClientVersion);
			String sdkConfig = LaunchUtils.requestText(configUrl, null, 15000);
			Logger.lazy("sdkConfig = " + sdkConfig);
			JSONObject object = new JSONObject(sdkConfig);
			int sdkCode = object.optInt("code");
			// Example: with new_version 5, a local version of 3 posts a download, while a local
			// version of 5 sets clientUpToDate and broadcasts. A missing "ext" object throws here
			// and falls through to the catch.
			if (sdkCode == 0) {
				JSONObject sdkObj = object.optJSONObject("ext");
				int newVersionCode = sdkObj.optInt("new_version");
				String downloadUrl = sdkObj.optString("download_url");
				EgameTvPay.payImpl.minClientVersion = newVersionCode;
				// 需要安装
				Logger.lazy("need client, local clientVersion = " + localVersion);
				if (localVersion >= newVersionCode) {
					Logger.lazy("—————6—————.version enough , sendBroadCast !");
					EgameTvPay.clientUpToDate = true;
					Intent initIntent = new Intent();
					initIntent.setAction("cn.egame.terminal.sdk.pay.tv.INIT_SDK");
					initIntent.putExtra("feeInfo", EgameTvPay.payImpl.feeInfo);
					initIntent.putExtra("channel", EgameTvPay.payImpl.channel);
					EgameTvPay.appContext.sendBroadcast(initIntent);
				} else {
					Logger.lazy("no client, or old version ，start download.");
					// The message's what is 0 and its obj is the URL string, which the handler
					// casts back.
					Message msg = handler.obtainMessage(0, downloadUrl);
					msg.sendToTarget();
					EgameTvPay.initStarted = true;
				}
			} else if (localVersion > 1) {
				Intent initIntent = new Intent();
				initIntent.setAction("cn.egame.terminal.sdk.pay.tv.INIT_SDK");
				initIntent.putExtra("feeInfo", EgameTvPay.payImpl.feeInfo);
				initIntent.putExtra("channel", EgameTvPay.payImpl.channel);
				EgameTvPay.appContext.sendBroadcast(initIntent);
			} else {
				EgameTvPay.errorCode = -19;
			}

		} catch (Exception e) {
			Logger.erro(e);
			if (localVersion > 1) {
				Intent initIntent = new Intent();
				initIntent.setAction("cn.egame.terminal.sdk.pay.tv.INIT_SDK");
				initIntent.putExtra("feeInfo", EgameTvPay.payImpl.feeInfo);
				initIntent.putExtra("channel", EgameTvPay.payImpl.channel);
				EgameTvPay.appContext.sendBroadcast(initIntent);
			} else {
				EgameTvPay.errorCode = -22;
			}
		}
	}
}
