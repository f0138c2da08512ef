/*
 * After the activity's startup delay, hides the control-type image, starts a one-second repeating
 * Timer running the activity's countdownTask, and marks the countdown as started.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

final class CountdownTask extends TimerTask {
    private EgameTvLaunchActivity activity;

    CountdownTask(EgameTvLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.controlTypeImage.setVisibility(View.GONE);
        activity.countdownTimer = new Timer();
        activity.countdownTimer.schedule(activity.countdownTask, 1000, 1000);
        activity.countdownStarted = true;
    }
}
