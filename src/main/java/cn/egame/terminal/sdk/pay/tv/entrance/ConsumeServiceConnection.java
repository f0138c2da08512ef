/*
 * Binds to the box's consume service and reads the user ID through the IConsumeService binder. It
 * then unbinds itself and hands the ID to the listener. If the remote call throws, the listener is
 * still called, with null.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

import itv.service.IConsumeService;

/**
 * 绑定盒子的消费服务(itv.service.consume)，读出用户ID后回调并解绑
 */
final class ConsumeServiceConnection implements ServiceConnection {
	private Context context;
	private EgameTvGetUserIdListener listener;

	ConsumeServiceConnection(Context context, EgameTvGetUserIdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		String userId = null;
		try {
			userId = IConsumeService.Stub.asInterface(service).getUserId();
		} catch (Exception e) {
			Logger.erro(e);
		}
		// Unbinds before the callback, so the connection is released even if the listener throws.
		context.unbindService(this);
		listener.onResult(userId);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.lazy("consume service disconnected");
	}
}
