/*
 * Calls that the run-time-loaded game implementation receives through GameTvHelper: lifecycle
 * events, message JSON, game data, nickname, user-id listener.
 */
package cn.zendarel.gamehalltv.match;

public interface GameInterface {

    void initEvent();

    void loginGameEvent();

    void exitGameEvent();

    void getMessageEvent(String messageJsonStr);

    void setGameData(String JsonData);

    void setNickName(String nickName);

    void setUserInfoListener(GameMatch.UserInfoListener listener);
}
