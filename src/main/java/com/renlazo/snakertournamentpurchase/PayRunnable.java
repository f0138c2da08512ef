/*
 * Runs one Egame TV payment for a tool alias and reports the outcome to Unity's AndroidSDKManager
 * as PaySuccess, PayFail or PayCancel, each carrying the same tool id. It reads
 * activity.thisActivity, so it must run after MainActivity.onCreate has set that field.
 */
package com.renlazo.snakertournamentpurchase;

import android.widget.Toast;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.entrance.EgameTvPay;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

class PayRunnable implements Runnable {
    final MainActivity activity;
    private final String toolId;


    PayRunnable(MainActivity mainActivity, String id) {
        activity = mainActivity;
        toolId = id;
    }

    @Override
    public void run() {


        //道具信息参数
        HashMap<String, String> info = new HashMap<String, String>();
        // 道具别名
        info.put("toolsAlias", toolId);

        // The alias is the only item parameter passed. Each outcome shows its own toast before
        // notifying Unity, and a failure's error code is not forwarded.
        EgameTvPay.pay(activity.thisActivity, info, new EgameTvPayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
                Toast.makeText(activity, "付费成功", Toast.LENGTH_LONG).show();
                UnityPlayer.UnitySendMessage("AndroidSDKManager", "PaySuccess", toolId);
            }

            @Override
            public void payFailed(Map<String, String> params, int errorInt) {
                Toast.makeText(activity, "付费失败", Toast.LENGTH_LONG).show();
                UnityPlayer.UnitySendMessage("AndroidSDKManager", "PayFail", toolId);

            }

            @Override
            public void payCancel(Map<String, String> params) {
                Toast.makeText(activity, "付费取消", Toast.LENGTH_LONG).show();
                UnityPlayer.UnitySendMessage("AndroidSDKManager", "PayCancel", toolId);

            }
        });
    }
}
