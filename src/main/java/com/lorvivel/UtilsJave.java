/*
 * Builds a JSON array of the current time plus length and kill-count values, each stripped of its
 * first four characters, and posts it to GameMatch.setGameData on the Unity activity's UI thread.
 */
package com.lorvivel;

import android.util.Log;

import cn.zendarel.gamehalltv.match.GameMatch;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsJave {
    public static int rank(String length, String kill) {

       // Each input needs at least four characters, or getString throws before anything is sent.
       String lengthstr = getString(length);
       String killstr = getString(kill);
       Log.d("dog", "jsonString==" + lengthstr + "     " + killstr);


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        final String jsonString = "[{\"type\":\"time\",\"name\":\"时间\",\"value\":\"" + time + "\"},{\"type\":\"length\",\"name\":\"长度\",\"value\":\"" + lengthstr + "\"},{\"type\":\"killcount\",\"name\":\"击杀数\",\"value\":\"" + killstr + "\"}] ";
        Log.d("dog", "jsonString==" + jsonString);

        // Posting is asynchronous, so rank returns 0 before setGameData runs, and its result is
        // only logged.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isValidate = GameMatch.setGameData(jsonString, true);
                Log.d("dog", "isValidate==" + isValidate);
            }
        });
        return  0;
    }


    /**
     * 去掉前4个字符
     */
    public static  String getString(String ss){
       // For example, "abcd12" yields "12".
       return ss.substring(4);
    }


}
