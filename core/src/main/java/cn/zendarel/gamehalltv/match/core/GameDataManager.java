/*
 * Keeps one process-wide match session and reports SDK events to a server as JSON. A message with
 * payloadType 673 fills c_id, userId, pkgName and protoData, and is saved under msg_json.
 * uploadPoint builds a request body from those fields plus nickName and the current time, and
 * passes it to HttpUtils. If a data event finds userId or pkgName empty, it first restores them by
 * replaying the saved message. The fields are public, so GameImpl writes nickName directly.
 */
package cn.zendarel.gamehalltv.match.core;

import android.text.TextUtils;
import android.widget.Toast;

import cn.zendarel.gamehalltv.match.GameMatch;
import cn.zendarel.gamehalltv.match.util.CtxUtils;
import cn.zendarel.gamehalltv.match.util.GsonUtilities;
import cn.zendarel.gamehalltv.match.util.NLog;
import cn.zendarel.gamehalltv.match.util.SpUtils;
import cn.zendarel.gamehalltv.match.util.http.HttpUtils;
import cn.zendarel.gamehalltv.match.util.http.ResponseCallBack;
import com.dalsaria.dangbeipaysdknew.util.Base64Codec;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDataManager {

	public String c_id = "";
	public String pkgName = "";
	public String userId = "";
	public String nickName = "";
	public ProtoData protoData;

	/**
	 * Formats gameTime as local time with millisecond precision.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public GameMatch.UserInfoListener listener;

	/**
	 * The JVM initializes this holder only when get() first touches it, so the instance is built
	 * lazily and only once.
	 */
	private static class GameDataHolder {
		private static GameDataManager gameDataManager = new GameDataManager();
	}

	/**
	 * Seeds pkgName from the host app's context. If that throws, pkgName stays empty until a 673
	 * message sets it.
	 */
	private GameDataManager() {
		try {
			pkgName = CtxUtils.getContext().getPackageName();
		} catch (Exception e) {
			NLog.e("@match", "context is null");
		}
	}

	public static GameDataManager get() {
		return GameDataHolder.gameDataManager;
	}

	public void setUserInfoListener(GameMatch.UserInfoListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener fires only when userId is known. uploadPoint still drops the event if userId or
	 * pkgName is empty.
	 */
	public void sendMsgEvent(String messageJson) {
		if (hasMatchMsgJson(messageJson)) {
			if (!TextUtils.isEmpty(userId) && null != listener) {
				listener.onGetUserId(userId);
			}
			uploadPoint(Constant.EVENT_SDK_MSG, "");
		}
	}

	/**
	 * Only payloadType "673" counts. It replaces c_id, userId and pkgName, possibly with null, and
	 * stores the raw JSON for later restores. A failure after those fields are set still returns
	 * false.
	 */
	public boolean hasMatchMsgJson(String messageJson) {
		if (TextUtils.isEmpty(messageJson)) {
			return false;
		}
		try {
			MessageBean messageBean = GsonUtilities.toObject(messageJson, MessageBean.class);
			if (null == messageBean) {
				return false;
			}
			if ("673".equals(messageBean.payloadType)) {
				c_id = messageBean.cid;
				userId = messageBean.userId;
				pkgName = messageBean.pkgName;
				NLog.d("@match", "c_id=" + c_id);
				NLog.d("@match", "userId=" + userId);
				NLog.d("@match", "pkgName=" + pkgName);
				// An empty protoData leaves the previous protoData object in place, so channel and
				// device fields may come from an earlier message.
				if (!TextUtils.isEmpty(messageBean.protoData)) {
					// The decoded bytes become a String in the platform default charset before
					// Gson parses them.
					messageBean.protoData = new String(Base64Codec.decode(messageBean.protoData));
					protoData = GsonUtilities.toObject(messageBean.protoData, ProtoData.class);
					if (NLog.isDebug) {
						Toast.makeText(CtxUtils.getContext(), c_id + "-" + userId + "-" + pkgName + "-" + protoData, Toast.LENGTH_LONG).show();
					}
					NLog.d("@match", "protoData=" + protoData);
				}
				// The message is saved only after its fields have been applied, so the replay in
				// uploadPoint reads back a message that already matched once.
				SpUtils.get().putString("msg_json", messageJson);
				return true;
			}
		} catch (Exception e) {
			NLog.e("@match", "hasMatchMsgJson Exception ");
		}
		return false;
	}

	public void uploadPoint(final String eventType, String gameData) {
		NLog.d("@match", "uploadPoint  protoData=" + protoData);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("eventName", "sdkDownHandler");
			jsonObject.put("handleMethod", "competitionSdk");
			final JSONObject dataObject = new JSONObject();
			dataObject.put("eventContent", eventType);
			dataObject.put("opValue", "1");

			// Each branch sets the action label and decides whether to send. Init always proceeds.
			// Msg needs userId and pkgName. Data needs a non-empty gameData and both ids. Any
			// other type returns without posting.
			if (Constant.EVENT_SDK_INIT.equals(eventType)) {
				dataObject.put("action", "SDK初始化");
				//初始化
			} else if (Constant.EVENT_SDK_MSG.equals(eventType)) {
				//接受到消息事件
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName)) {
					return;
				}
				dataObject.put("action", "接收到消息SDK信息");
			} else if (Constant.EVENT_SDK_DATA.equals(eventType)) {
				//数据上报
				if (TextUtils.isEmpty(gameData)) {
					return;
				}
				// For example, after a restart userId is empty: the saved msg_json is parsed
				// again, sets userId, and the post goes on. If the replay fails or still leaves
				// either id empty, the event is dropped.
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName)) {
					String messageJson = SpUtils.get().getString("msg_json");
					if (!hasMatchMsgJson(messageJson) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(pkgName)) {
						return;
					}
				}
				dataObject.put("action", "游戏属性传值");
			} else {
				return;
			}

			// The shown callers pass an empty gameData for init and msg events.
			dataObject.put("gameData", gameData);
			dataObject.put("gameTime", formatter.format(new Date()));
			dataObject.put("userName", nickName);
			dataObject.put("userID", userId);
			dataObject.put("startGame", pkgName);
			dataObject.put("gameCID", c_id);
			// When protoData was never parsed, each device and version field is sent as an empty
			// string.
			dataObject.put("channelId", protoData != null ? protoData.channelId : "");
			dataObject.put("appVersion", protoData != null ? protoData.version : "");
			dataObject.put("pluginsVersion", protoData != null ? protoData.pluginVersion : "");
			dataObject.put("deviceID", protoData != null ? protoData.deviceId : "");
			dataObject.put("macAddress", protoData != null ? protoData.mac : "");
			dataObject.put("userStatus", protoData != null ? protoData.user_type : "");
			dataObject.put("vipChargeId", protoData != null ? protoData.vipChargeId : "");
			// res2 carries the SDK version code, and res3 is always empty.
			dataObject.put("res2", Constant.SDK_VERSION);
			dataObject.put("res3", "");

			jsonObject.put("data", dataObject);
		} catch (JSONException e) {
			NLog.e("@match", "uploadPoint JSONException");
		}

		NLog.d("@match", "uploadPoint requestBody: " + jsonObject.toString());
		if (NLog.isDebug) {
			Toast.makeText(CtxUtils.getContext(), "uploadPoint requestBody: " + jsonObject.toString(), Toast.LENGTH_LONG).show();
		}
		// The callback only logs the result and, in debug builds, shows a toast. Neither outcome
		// retries or changes any state.
		HttpUtils.get().doPost(jsonObject.toString(), new ResponseCallBack() {
			@Override
			public void onSuccess(String statusCode, String response) {
				NLog.e("@match", "uploadPoint success: " + response);
				if (NLog.isDebug) {
					Toast.makeText(CtxUtils.getContext(), eventType + "上报成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String statusCode, String errMsg) {
				NLog.e("@match", "uploadPoint failure  errMsg " + errMsg);
				if (NLog.isDebug) {
					Toast.makeText(CtxUtils.getContext(), eventType + " 上报失败" + statusCode, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


}
