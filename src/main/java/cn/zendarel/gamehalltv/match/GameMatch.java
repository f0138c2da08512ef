/*
 * Static entry point that hands every call to the GameTvHelper singleton. init must come first,
 * because it stores the Context and starts loading the implementation. Until that load finishes,
 * the other calls are dropped, except messages, which may be kept for replay.
 */
package cn.zendarel.gamehalltv.match;

import android.content.Context;

import cn.zendarel.gamehalltv.match.util.CtxUtils;
import cn.zendarel.gamehalltv.match.util.JsonUtil;
import cn.zendarel.gamehalltv.match.util.NLog;

public class GameMatch {

    public interface UserInfoListener {
        void onGetUserId(String userId);
    }

    public static final String TAG = "@match";
    public static StringBuilder sb;
    public static NotifyListener notifyListener;

    private static void setTestListener(NotifyListener listener) {
        sb = new StringBuilder();
        notifyListener = listener;
    }

    public static void setDebug(boolean isDebug) {
        NLog.setDebugMode(isDebug);
    }

    public static void init(Context cxt) {
        CtxUtils.init(cxt);
        GameTvHelper.get().initImplClass();
    }

    public static void getMessageEvent(String messageJsonStr, UserInfoListener listener) {
        GameTvHelper.get().getMessageEvent(messageJsonStr, listener);
    }

    public static void setNickName(String nickName) {
        GameTvHelper.get().setNickName(nickName);
    }

    public static void loginEvent() {
        GameTvHelper.get().loginGameEvent();
    }

    public static void exitGameEvent() {
        GameTvHelper.get().exitGameEvent();
    }

    /**
     * With validate false, the JSON is forwarded unchecked and true is returned. With validate
     * true, invalid JSON is not forwarded, and false tells the caller.
     */
    public static boolean setGameData(String JsonData, boolean validate) {

        boolean isValidate = true;
        if (validate) {
            isValidate = JsonUtil.getInstance().validate(JsonData);
        }
        if (isValidate) {
            GameTvHelper.get().setGameData(JsonData);
        }
        return isValidate;
    }

}
