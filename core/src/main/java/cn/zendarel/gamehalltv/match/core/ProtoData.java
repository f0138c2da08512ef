/*
 * Gson target for the decoded protoData JSON in a 673 message. uploadPoint reads only channelId,
 * version, pluginVersion, deviceId, mac, user_type and vipChargeId.
 */
package cn.zendarel.gamehalltv.match.core;

import java.io.Serializable;

public class ProtoData implements Serializable {
	public String uid;
	public String playOrigin;
	public String clientSessionId;
	public String gameSessionId;
	public String deviceId;
	public String playMode;
	public String memberGame;
	public String loginMode;
	public String pluginVersion;
	public String pluginsVersion;
	/**
	 * Defaults to empty, so userStatus is sent as an empty string rather than being dropped by
	 * JSONObject.put when the JSON lacks user_type.
	 */
	public String user_type = "";
	public String imei;
	public String clientSource;
	public String connectionStatus;
	public String netWorkType;
	public int network;
	public String systemVersion;
	public String serviceName;
	public String version;
	public String channelId;
	public String gameId;
	public String source;
	public String mac;
	public String brand;
	public long leftTime;
	public String rid;
	public String resolutionDevice;
	public String resolutionGame;
	public String boxnumber;
	public String userId = "";
	public String Res2;
	public String vipChargeId;
}
