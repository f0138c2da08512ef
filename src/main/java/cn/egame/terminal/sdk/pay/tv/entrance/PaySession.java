/*
 * Process-wide holder for one payment's state, which the entrance classes read and write directly.
 * getInstance creates the single instance lazily while holding the class lock.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;

import java.util.Map;

/**
 * 一次支付会话的数据（渠道、计费信息、客户端版本、回调）
 */
final class PaySession {
	static PaySession instance;

	String channel;
	byte[] feeInfo;
	int payMode;
	String appId;
	int minClientVersion;
	Class<?> coreClass;
	EgameTvPayListener payListener;
	Map<String, String> payParams;

	static synchronized PaySession getInstance() {
		if (instance == null) {
			instance = new PaySession();
		}
		return instance;
	}
}
