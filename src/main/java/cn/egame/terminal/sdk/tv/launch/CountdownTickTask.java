/*
 * Timer tick for the launch countdown, run by the activity's countdownTimer. Each tick switches to
 * the UI thread and decrements countdownSeconds. It then shows the drawable count_time_N, or at
 * zero cancels the timer and launches the game.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.view.View;

import java.util.TimerTask;

/**
 * 倒计时：每秒减一并显示对应图片，到零时进入游戏
 */
final class CountdownTickTask extends TimerTask {
    private EgameTvLaunchActivity activity;

    CountdownTickTask(EgameTvLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 倒计时已被按键取消
                if (activity.countTimeImage.getVisibility() != View.VISIBLE)
                    return;
                activity.countdownSeconds--;
                // Starting from 3, the ticks show count_time_2 and then count_time_1, and the
                // third tick launches the game.
                if (activity.countdownSeconds > 0) {
                    activity.countTimeImage.setImageResource(ResourceUtil.getResourceId(activity.context,
                            "count_time_" + activity.countdownSeconds, 4));
                } else {
                    // Cancels before launching so the timer schedules no further ticks.
                    activity.countdownTimer.cancel();
                    activity.launchGame();
                }
            }
        });
    }
}
