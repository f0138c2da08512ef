/*
 * Writes app_id, channel_id and env from the shared PaySession into
 * filesPath/sdk_config.properties, then starts the billing core through EgameTvPay.initCore. A
 * failed write is only logged, so the core is initialized either way. initStarted ends true only
 * when the session holds a core class.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 准备本地sdk配置文件，然后加载计费核心
 */
final class CoreConfigTask implements Runnable {
	private Context context;

	CoreConfigTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		PaySession session = EgameTvPay.payImpl;
		File config = new File(EgameTvPay.filesPath, "sdk_config.properties");
		try {
			Properties properties = new Properties();
			properties.setProperty("app_id", session.appId);
			properties.setProperty("channel_id", session.channel);
			properties.setProperty("env", SdkUtils.env);
			FileOutputStream out = new FileOutputStream(config);
			properties.store(out, null);
			out.close();
		} catch (Exception e) {
			Logger.erro(e);
		}
		// Runs after the config file attempt, so the core sees the freshly written values whenever
		// the write succeeded.
		EgameTvPay.initCore(context, session.feeInfo, session.channel);
		EgameTvPay.initStarted = session.coreClass != null;
	}
}
