/*
 * Drives Pay through Robolectric against a local MatchServer. Each test starts a fresh Pay with
 * HttpUtils pointed at the server, and the server is stopped afterwards. buy runs one purchase end
 * to end: it captures the intent Pay starts, builds DalsaRiaPayActivity from it, optionally pays,
 * closes the screen and feeds the result back. The rank test waits for reports the game sends and
 * checks the gameData built from UtilsJave.rank's arguments.
 */
package com.lorvivel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.zendarel.gamehalltv.match.GameMatch;
import cn.zendarel.gamehalltv.match.server.MatchServer;
import cn.zendarel.gamehalltv.match.util.http.HttpUtils;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private MatchServer match;
    private Pay game;

    @Before
    public void startGame() throws Exception {
        match = new MatchServer();
        HttpUtils.serverUrl = match.url();
        game = Robolectric.buildActivity(Pay.class).setup().get();
    }

    @After
    public void stop() {
        match.stop();
    }

    /**
     * Returns the order's PID, Pprice and Pname extras and the latest toast, joined by spaces. It
     * asserts exactly one "Unity" log line for a paid order and none for an unpaid one; clearing
     * the log first keeps earlier buys out of that count.
     */
    private String buy(String tool, boolean paid) {
        ShadowLog.clear();
        game.Buy(tool);
        Intent order = shadowOf(game).getNextStartedActivity();
        ActivityController<DalsaRiaPayActivity> screen = Robolectric.buildActivity(DalsaRiaPayActivity.class, order).setup();
        if (paid) {
            // Must run after setup() and before finish(), because it sets the result of the open
            // screen and a finishing screen no longer counts as open.
            DalsaRiaPayActivity.payOpenScreen();
        }
        screen.get().finish();
        // Hands the closed screen's result code and intent to the game, as the framework would
        // when the screen returns.
        shadowOf(game).receiveResult(order, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        assertEquals(paid ? 1 : 0, ShadowLog.getLogsForTag("Unity").size());
        return order.getStringExtra("PID") + " " + order.getStringExtra("Pprice") + " " + order.getStringExtra("Pname")
                + " " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buyingFromTheGame() {
        assertEquals("1201495 1 150金币 支付成功", buy("TOOL2", true));
        assertEquals("AndroidSDKManager.PaySuccess(TOOL2)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        // The second buy is unpaid, so its expected toast text differs from the first and no Unity
        // message may appear.
        assertEquals("1201499 3 800金币 支付失败", buy("TOOL5", false));
    }

    private JSONObject waitForReport(String event) throws Exception {
        // Up to 1000 rounds of 10 ms (about 10 s). The main looper is idled before each scan so
        // replies posted from network threads get handled. It matches on the report's eventContent
        // string and throws when time runs out.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject r : match.reports) {
                if (event.equals(r.optString("eventContent"))) return r;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report " + event);
    }

    @Test
    public void rankFromTheGameIsReportedAsGameData() throws Exception {
        // Waits for the report with eventContent "0" first, so the steps below run only after it
        // has been sent.
        waitForReport("0");
        // protoData travels as Base64 of a JSON text; the event's second argument is passed as
        // null.
        String proto = Base64.getEncoder().encodeToString("{\"channelId\":\"c\"}".getBytes());
        GameMatch.getMessageEvent("{\"payloadType\":\"673\",\"userId\":\"u1\",\"cid\":\"c1\",\"pkgName\":\"p\",\"protoData\":\""
                + proto + "\"}", null);
        assertEquals(game, UnityPlayer.currentActivity);
        // rank is expected to return 0 and to lead to a report "2" whose gameData lists a time
        // entry, then length 12 and killcount 3, taken from the "len:" and "kil:" arguments.
        assertEquals(0, UtilsJave.rank("len:12", "kil:3"));
        JSONArray data = new JSONArray(waitForReport("2").getString("gameData"));
        assertEquals("time length 12 killcount 3", data.getJSONObject(0).getString("type") + " "
                + data.getJSONObject(1).getString("type") + " " + data.getJSONObject(1).getString("value") + " "
                + data.getJSONObject(2).getString("type") + " " + data.getJSONObject(2).getString("value"));
    }
}
