/*
 * Walks the app's start-up path once and prints each step instead of asserting. The UserOk
 * launcher shows a dialog after a 3-second wait, and its positive button starts the next activity.
 * That intent builds Pay, which is idled until the local MatchServer holds a report. A purchase of
 * TOOL2 is then opened on DalsaRiaPayActivity and left unpaid. HttpUtils must point at the server
 * before any activity is built, and a step that finds nothing, such as a missing dialog, ends the
 * run with an exception.
 */
package com.lorvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.gamehalltv.match.server.MatchServer;
import cn.zendarel.gamehalltv.match.util.http.HttpUtils;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a new user would (README: mvn -q test -Dtest=AppStart) and prints what it shows.
 * Not part of the test suite: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String what) {
        System.out.println("[app] " + what);
    }

    @Test
    public void run() throws Exception {
        MatchServer match = new MatchServer();
        HttpUtils.serverUrl = match.url();
        UserOk launcher = Robolectric.buildActivity(UserOk.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        show("launcher: " + launcher.getLocalClassName() + ", waiting 3 s");
        // Advances the main looper's clock by 3 seconds so work posted with a delay up to that
        // long runs; the dialog is read only after that.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        show("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        show("buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " / "
                + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + " / " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        show("user presses " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Takes the intent the positive button started and reuses it unchanged to build the game
        // activity, so Pay gets the launcher's extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        show("opens " + next.getComponent().getClassName() + "; launcher finishing: " + launcher.isFinishing());

        Pay game = Robolectric.buildActivity(Pay.class, next).setup().get();
        // Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each round
        // so callbacks posted from background requests run, and stops at the first report.
        for (int i = 0; i < 500 && match.reports.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("game running; the match server got " + match.queries.size() + " update check(s) and the reports " + match.reports);

        show("the game's script calls Buy(\"TOOL2\")");
        game.Buy("TOOL2");
        Intent order = shadowOf(game).getNextStartedActivity();
        ActivityController<DalsaRiaPayActivity> screen = Robolectric.buildActivity(DalsaRiaPayActivity.class, order).setup();
        show("pay screen shows: " + ((TextView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getText());
        show("user leaves the pay screen without paying");
        screen.get().finish();
        // Robolectric does not return results on its own, so after finish() the screen's result
        // code and intent are handed to the game by hand.
        shadowOf(game).receiveResult(order, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        // Messages to the game are counted as log lines tagged "Unity", the same measure PayTest
        // asserts on.
        show("toast: " + ShadowToast.getTextOfLatestToast() + "; messages to the game: " + ShadowLog.getLogsForTag("Unity").size());
        match.stop();
    }
}
