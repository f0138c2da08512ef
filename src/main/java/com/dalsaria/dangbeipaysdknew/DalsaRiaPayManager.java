/*
 * Fetches payment QR data on a background thread and reports either the QR URL or an error message
 * to a callback supplied by the caller; it can also close the payment activity. getPayQRInfo
 * passes every argument to PayHttpClient.requestPayQrInfo and stores the response in the static
 * payQrInfo. closePayWindow finishes whatever instance DalsaRiaPayActivity.getInstance returns and
 * does nothing when that is null.
 */
package com.dalsaria.dangbeipaysdknew;

import android.text.TextUtils;

import com.dalsaria.dangbeipaysdknew.model.PayQrResult;
import com.dalsaria.dangbeipaysdknew.http.PayHttpClient;
import com.dalsaria.dangbeipaysdknew.http.PayLogUtils;

public class DalsaRiaPayManager {

	private static final String TAG = DalsaRiaPayManager.class.getSimpleName();
	/**
	 * Holds the most recent response, and each getPayQRInfo call replaces it.
	 */
	private static PayQrResult payQrInfo;

	/**
	 * 关闭界面
	 */
	public static void closePayWindow(){
		try {
			DalsaRiaPayActivity payActivity = DalsaRiaPayActivity.getInstance();
		    if (payActivity==null) {
		    	return;
		    }
		    payActivity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取支付数据
	 *
	 * @param callback      结果回调
	 */
	public static void getPayQRInfo(final String appId, final String orderId, final String price, final String spaceid,
									final String channelId, final String remark, final String notifyUrl, final String body,
									final String appChannelId, final String deviceId, final String ext2, final String qrWidth,
									final DalsaRiaPayQRInterface callback){

		// Both callback methods run on this new thread, not on the thread that called
		// getPayQRInfo.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Without a callback there is nothing to report to, so the request is never sent.
				if (callback == null) {
					return;
				}

				try {

					payQrInfo = PayHttpClient.requestPayQrInfo(appId, orderId, price, spaceid, channelId, remark, notifyUrl, body, appChannelId, deviceId, ext2, qrWidth);

					if (payQrInfo == null) {
						callback.onCallError("********返回 payQRInfo 为空");
						return;
					}
					// Code 0 counts as success. Any other code reports the server message, or the
					// literal "error" when that message is null.
					if (payQrInfo.getCode() == 0) {
						String payUrl = payQrInfo.getData() == null ? null : payQrInfo.getData().getQrUrl();
						if (payUrl == null || TextUtils.isEmpty(payUrl)) {
							callback.onCallError("********返回二维码 url 为空");
						} else {
							callback.onCallBack(payQrInfo.getData().getQrUrl());
						}
					} else {
						String payErrorInfo = payQrInfo.getMessage();
						if (payErrorInfo != null) {
							callback.onCallError(payErrorInfo);
						} else {
							callback.onCallError("error");
						}
					}
				} catch (Exception e) {
					// Any exception, including a network failure inside requestPayQrInfo, is
					// logged and its text is passed to onCallError.
					PayLogUtils.e(e.toString());
					callback.onCallError(e.toString());
				}
			}
		}).start();
	}
}
