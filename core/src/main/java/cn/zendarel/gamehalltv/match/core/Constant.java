/*
 * String codes for the three event types sent as eventContent, plus the SDK version code sent as
 * res2.
 */
package cn.zendarel.gamehalltv.match.core;

public class Constant {
	/** 初始化 */
	public static final String EVENT_SDK_INIT = "0";
	/** 接受到消息 */
	public static final String EVENT_SDK_MSG = "1";
	/** 玩家数据上报 */
	public static final String EVENT_SDK_DATA = "2";

	public static final String SDK_VERSION = "1000";

}
