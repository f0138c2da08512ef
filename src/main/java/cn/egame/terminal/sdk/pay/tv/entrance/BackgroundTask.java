/*
 * Runnable that, when run, reports one statistics event through EgameAgent. It packs the source
 * and value into a fresh map under event_from and event_value, then sends that map with the event
 * name.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;

import cn.egame.terminal.sdk.log.EgameAgent;

import java.util.HashMap;

/**
 * 后台上报一个统计事件：事件名、来源、附加值
 */
final class BackgroundTask implements Runnable {
	private String event;
	private String from;
	private String value;
	private Context context;

	BackgroundTask(String event, String from, String value, Context context) {
		this.event = event;
		this.from = from;
		this.value = value;
		this.context = context;
	}

	@Override
	public final void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("event_from", from);
		params.put("event_value", value);
		EgameAgent.onEvent(context, event, params);
	}
}
