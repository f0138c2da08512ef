/*
 * Implements GameInterface by passing each game event to the GameDataManager singleton. Init and
 * data events become uploads, messages are first checked against the previous one, and the
 * nickname and listener are stored for later uploads. Login and exit events do nothing.
 */
package cn.zendarel.gamehalltv.match.core;

import android.text.TextUtils;

import cn.zendarel.gamehalltv.match.GameInterface;
import cn.zendarel.gamehalltv.match.GameMatch;
import cn.zendarel.gamehalltv.match.util.NLog;

public class GameImpl implements GameInterface {

	/**
	 * Only the immediately preceding message is remembered, so a sequence A, B, A forwards all
	 * three.
	 */
	String lastMessageStr = "";

	@Override
	public void initEvent() {
		GameDataManager.get().uploadPoint(Constant.EVENT_SDK_INIT, "");
	}

	@Override
	public void loginGameEvent() {
	}

	@Override
	public void exitGameEvent() {
	}

	@Override
	public void getMessageEvent(String messageJson) {
		if (TextUtils.isEmpty(messageJson) || messageJson.equals(lastMessageStr)) {
			NLog.e("@match", "error,return repeat messageJson=" + messageJson);
		} else {
			lastMessageStr = messageJson;
			GameDataManager.get().sendMsgEvent(messageJson);
		}
	}

	@Override
	public void setGameData(String gameData) {
		GameDataManager.get().uploadPoint(Constant.EVENT_SDK_DATA, gameData);
	}

	@Override
	public void setNickName(String nickName) {
		GameDataManager.get().nickName = nickName;
	}

	@Override
	public void setUserInfoListener(GameMatch.UserInfoListener listener) {
		GameDataManager.get().setUserInfoListener(listener);
	}
}
