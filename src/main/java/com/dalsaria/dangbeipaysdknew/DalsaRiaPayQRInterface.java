package com.dalsaria.dangbeipaysdknew;

/**
 * 获取支付二维码的结果回调
 */
public interface DalsaRiaPayQRInterface {

	/**
	 * 成功，返回二维码 url
	 */
	void onCallBack(String qrUrl);

	/**
	 * 失败，返回错误信息
	 */
	void onCallError(String error);
}
