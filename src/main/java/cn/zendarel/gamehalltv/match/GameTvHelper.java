/*
 * Loads a game implementation from a dex file at run time and forwards every GameInterface call to
 * it. initImplClass checks for an update. Its callback then loads and instantiates the class, runs
 * initEvent and replays any recent buffered message. Until that succeeds, gameInterface is null
 * and each forwarding method does nothing, while getMessageEvent persists certain messages to
 * shared preferences. The listener field carries the user-id callback across that gap.
 */
package cn.zendarel.gamehalltv.match;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.gamehalltv.match.util.AppUtils;
import cn.zendarel.gamehalltv.match.util.CtxUtils;
import cn.zendarel.gamehalltv.match.util.GsonUtilities;
import cn.zendarel.gamehalltv.match.util.Message;
import cn.zendarel.gamehalltv.match.util.NLog;
import cn.zendarel.gamehalltv.match.util.SpUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

public class GameTvHelper implements GameInterface {
    private GameInterface gameInterface;
    private static final String MSG_TIME = "msg_time";
    private static final String MSG_JSON = "msg_json";
    private GameMatch.UserInfoListener listener;


    /**
     * Holder idiom: the instance is created when get() first touches this class, and JVM class
     * initialisation makes that happen exactly once.
     */
    private static class GameTvHolder {
        private static GameTvHelper holder = new GameTvHelper();
    }

    public static GameTvHelper get() {
        return GameTvHolder.holder;
    }

    public void initImplClass() {
        String dexPath = AppUtils.initDexPath(CtxUtils.getContext());
        AppUtils.showSb("dexPath=", dexPath);

        AppUtils.showSb("checkUpdate time=", String.valueOf(System.currentTimeMillis()));
        AppUtils.checkUpdate(dexPath, new AppUtils.UpdateCallback() {
            @Override
            public void OnCheckCallback(boolean isSuccess, String errMsg) {
                NLog.e(GameMatch.TAG, "OnCheckCallback from success=" + isSuccess);
                AppUtils.showSb("CheckUpdateCallback=", errMsg, " time=", String.valueOf(System.currentTimeMillis()));
                // Runs whether or not the update check succeeded, so loading is always attempted
                // with whatever file is at dexPath.
                AppUtils.copyLocalFile(dexPath);
                try {
                    File dexOutputDir = CtxUtils.getContext().getDir("dex", Context.MODE_PRIVATE);
                    // The parent is the app's class loader, so the loaded class sees the same
                    // GameInterface type and the cast below can succeed.
                    DexClassLoader dexClassLoader = new DexClassLoader(dexPath, dexOutputDir.getAbsolutePath(), null,
                            CtxUtils.getContext().getClassLoader());
                    Class<?> libProviderClazz = dexClassLoader.loadClass("cn.zendarel.gamehalltv.match.core.GameImpl");
                    GameTvHelper.this.gameInterface = (GameInterface) libProviderClazz.newInstance();
                    GameTvHelper.this.initEvent();
                    GameTvHelper.this.dealDelayMsg();
                } catch (Exception e) {
                    NLog.e(GameMatch.TAG, "loadClass exception");
                }
            }
        });
    }

    private void dealDelayMsg() {
        long curTime = System.currentTimeMillis();
        long preTime = SpUtils.get().getLong(MSG_TIME);
        // A message stored less than 60 000 ms ago is replayed. Stored at 10 000 and loaded at 55
        // 000 gives a 45 000 gap and a replay; loaded at 75 000 gives 65 000 and no replay.
        if (curTime - preTime < 60 * 1000) {
            AppUtils.showSb("dealDelayMsg...");
            // Reattaches the listener from the last two-argument getMessageEvent call, which may
            // still be null.
            setUserInfoListener(listener);
            gameInterface.getMessageEvent(SpUtils.get().getString(MSG_JSON));
        }
    }

    public void getMessageEvent(String messageJsonStr, GameMatch.UserInfoListener listener) {
        // Kept so the listener can be applied once the implementation has loaded.
        this.listener = listener;
        getMessageEvent(messageJsonStr);
    }

    @Override
    public void getMessageEvent(String messageJsonStr) {
        AppUtils.showSb("收到消息 time=", String.valueOf(System.currentTimeMillis()));
        AppUtils.showSb("MSG_JSON>>>", messageJsonStr);
        AppUtils.showSb("gameInterface is null ? ", String.valueOf(gameInterface == null));
        if (gameInterface != null) {
            setUserInfoListener(listener);
            gameInterface.getMessageEvent(messageJsonStr);
        } else {
            if (!TextUtils.isEmpty(messageJsonStr)) {
                try {
                    Message msg = GsonUtilities.toObject(messageJsonStr, Message.class);
                    // Only payload type 673 is persisted, overwriting any earlier one, so at most
                    // the latest such message waits for replay; other types and unparsable input
                    // are lost.
                    if ("673".equals(msg.payloadType)) {
                        SpUtils.get().putLong(MSG_TIME, System.currentTimeMillis());
                        SpUtils.get().putString(MSG_JSON, messageJsonStr);
                    }
                } catch (Exception e) {
                    NLog.e(GameMatch.TAG, "getMessageEvent exception");
                }
            }
        }
    }

    @Override
    public void initEvent() {
        if (gameInterface != null) {
            gameInterface.initEvent();
        }
    }

    @Override
    public void loginGameEvent() {
        if (gameInterface != null) {
            gameInterface.loginGameEvent();
        }
    }

    @Override
    public void exitGameEvent() {
        if (gameInterface != null) {
            gameInterface.exitGameEvent();
        }
    }

    @Override
    public void setGameData(String JsonData) {
        if (gameInterface != null) {
            gameInterface.setGameData(JsonData);
        }
    }

    @Override
    public void setNickName(String nickName) {
        if (gameInterface != null) {
            gameInterface.setNickName(nickName);
        }
    }

    @Override
    public void setUserInfoListener(GameMatch.UserInfoListener listener) {
        if (gameInterface != null) {
            gameInterface.setUserInfoListener(listener);
        }
    }
}
