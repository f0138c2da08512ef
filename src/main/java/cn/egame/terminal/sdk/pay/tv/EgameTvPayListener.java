/*
 * Callback for the outcome of a payment; every method receives the payment's parameter map, and
 * the failure path also gets an error code.
 */
package cn.egame.terminal.sdk.pay.tv;

import java.util.Map;

/**
 * 支付结果回调
 */
public interface EgameTvPayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorInt);

	void payCancel(Map<String, String> params);
}
