/*
 * Robolectric tests for EgameTvLaunchActivity: stored log keys, the game_start report, the
 * countdown that opens com.lorvivel.Pay, key and button handling, the about dialog, the "more
 * games" button that depends on the com.egame.tv client, and a missing game id. Reports are
 * checked through log lines tagged EgameAgent. Input is ignored for the first 2500 ms of the
 * screen, so most tests first idle past that window.
 */
package cn.egame.terminal.sdk.tv.launch;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.renlazo.tp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EgameTvLaunchActivityTest {
    private ShadowPackageManager pm;

    @Before
    public void setUp() {
        pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private EgameTvLaunchActivity start(boolean countdown) {
        EgameTvLaunchActivity a = Robolectric.buildActivity(EgameTvLaunchActivity.class).setup().get();
        if (countdown)
            ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        return a;
    }

    private Intent started(EgameTvLaunchActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertGameOpened(EgameTvLaunchActivity a) {
        // The game counts as opened only when Pay is started and the launch screen is finishing.
        assertEquals("com.lorvivel.Pay", started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private boolean reported(String event) {
        // A report counts when an EgameAgent log line starts with "onEvent <event> ".
        return ShadowLog.getLogsForTag("EgameAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent " + event + " "));
    }

    private static KeyEvent down(int key) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, key);
    }

    @Test
    public void launchStoresKeysAndOpensTheGameWhenTheCountdownEnds() throws Exception {
        EgameTvLaunchActivity a = start(false);
        SharedPreferences p = a.getSharedPreferences("cn_egame_sdk_log", 0);
        assertEquals("1", p.getString("app_key", null));
        assertEquals("00000000", p.getString("channel_id", null));
        assertEquals("tv_game", p.getString("from", null));
        assertTrue(reported("game_start"));
        assertFalse(ShadowLog.getLogsForTag("EgameAgent").get(0).msg.contains("mac_addr=eth020000000000"));
        // The control hint stays visible at 2400 ms and is gone at 2500 ms.
        ShadowLooper.idleMainLooper(2400, MILLISECONDS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_type).getVisibility());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(View.GONE, a.findViewById(R.id.control_type).getVisibility());
        // The countdown runs in real time, so this sleeps and idles for up to 10 seconds until the
        // screen finishes.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The game opens only after the countdown reaches 0.
        assertEquals(0, a.countdownSeconds);
        assertGameOpened(a);
    }

    @Test
    public void enterOrButtonAOpensTheGameAndBackOrButtonBFinish() {
        EgameTvLaunchActivity a = start(false);
        // Before 2500 ms both back and enter are ignored: the screen neither finishes nor starts
        // anything.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK));
        a.findViewById(R.id.btn_enter).performClick();
        assertFalse(a.isFinishing());
        assertNull(started(a));
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        a.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, down(KeyEvent.KEYCODE_BUTTON_A));
        assertGameOpened(a);
        a = start(true);
        a.findViewById(R.id.btn_enter).performClick();
        // Entering hides the countdown image before the game opens.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.count_time_img).getVisibility());
        assertGameOpened(a);
        // Back and button B each finish a fresh screen without starting the game.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B}) {
            a = start(true);
            a.onKeyDown(key, down(key));
            assertTrue(a.isFinishing());
            assertNull(started(a));
        }
    }

    @Test
    public void aboutShowsTheDialogAndReports() {
        EgameTvLaunchActivity a = start(true);
        a.findViewById(R.id.btn_about).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reported("g_launch_about"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void moreGamesIsHiddenWithoutTheClientAndOpensItWhenInstalled() {
        // The button is invisible while com.egame.tv is not installed.
        assertEquals(View.INVISIBLE, start(false).findViewById(R.id.btn_more).getVisibility());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.egame.tv";
        info.versionCode = 5;
        info.versionName = "5.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.egame.tv";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.egame.tv", "com.egame.tv.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter lets the client's launch intent resolve to com.egame.tv.Main, which
        // the click then starts.
        pm.addIntentFilterForActivity(main, filter);
        EgameTvLaunchActivity a = start(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_more).getVisibility());
        a.findViewById(R.id.btn_more).performClick();
        assertEquals(main, started(a).getComponent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutGameIdTheScreenSaysSoAndEnterOpensNothing() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Without EGAME_LAUNCH_GAMEID the screen shows a toast, sends no game_start report, and
        // enter does nothing.
        pm.getInternalMutablePackageInfo(pkg).applicationInfo.metaData.remove("EGAME_LAUNCH_GAMEID");
        EgameTvLaunchActivity a = start(true);
        assertEquals("没有配置GAME_ID", ShadowToast.getTextOfLatestToast());
        assertFalse(reported("game_start"));
        a.findViewById(R.id.btn_enter).performClick();
        assertNull(started(a));
        assertFalse(a.isFinishing());
    }
}
