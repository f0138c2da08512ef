package cn.egame.terminal.sdk.pay.tv;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the pay SDK's billing core (loaded by name in EgameTvPay.initCore): it keeps what init was given
 * and answers month-subscription queries "not subscribed" (1) unless a test's own subscribe(productId) call
 * made that product subscribed (then 0).
 */
public class EgameTvPayCore {
	private static final Set<String> subscribed = new HashSet<String>();
	static byte[] feeInfo;
	static String channel;

	public static void init(Context context, byte[] feeInfo, String channel) {
		EgameTvPayCore.feeInfo = feeInfo;
		EgameTvPayCore.channel = channel;
	}

	public static void subscribe(String productId) {
		subscribed.add(productId);
	}

	public static void anhuiMonthAuth(Context context, String account, String productId,
			EgameTvAuthListener listener) {
		answer(productId, listener);
	}

	public static void zhejiangMonthAuth(Context context, String productId, EgameTvAuthListener listener) {
		answer(productId, listener);
	}

	private static void answer(String productId, EgameTvAuthListener listener) {
		if (subscribed.contains(productId)) {
			listener.onResult(0, "已订购");
		} else {
			listener.onResult(1, "未订购");
		}
	}
}
