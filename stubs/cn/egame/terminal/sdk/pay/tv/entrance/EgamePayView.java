package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing provider's pay screen: it answers the pay session's listener UNPAID
 * (payCancel) unless a test's own call to setPaid(true) made the next pay paid (then paySuccess).
 */
public class EgamePayView extends Activity {
	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaySession session = PaySession.getInstance();
		if (paid) {
			paid = false;
			session.payListener.paySuccess(session.payParams);
		} else {
			session.payListener.payCancel(session.payParams);
		}
		finish();
	}
}
