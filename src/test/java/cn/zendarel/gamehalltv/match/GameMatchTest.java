/*
 * Robolectric tests for GameMatch against a local MatchServer that serves a plugin, answers
 * queries and collects reports. setUp clears GameTvHelper's loaded gameInterface and the stored
 * identity, so every init loads again. Each init adds one report with eventContent "0"; a replayed
 * match message adds "1" and game data adds "2". The server keeps its reports for the whole test,
 * so counts passed to start and reports are running totals.
 */
package cn.zendarel.gamehalltv.match;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.zendarel.gamehalltv.match.core.GameDataManager;
import cn.zendarel.gamehalltv.match.server.MatchServer;
import cn.zendarel.gamehalltv.match.util.CtxUtils;
import cn.zendarel.gamehalltv.match.util.NLog;
import cn.zendarel.gamehalltv.match.util.SpUtils;
import cn.zendarel.gamehalltv.match.util.http.HttpUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMatchTest {
    /**
     * Valid game data: an array of objects with string type, name and value; it is reported
     * unchanged, trailing space included.
     */
    static final String DATA = "[{\"type\":\"length\",\"name\":\"长度\",\"value\":\"12\"},{\"type\":\"killcount\",\"name\":\"击杀数\",\"value\":\"3\"}] ";
    MatchServer server;
    Context ctx;
    File dex;
    List<String> ids = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MatchServer();
        HttpUtils.serverUrl = server.url();
        ctx = RuntimeEnvironment.getApplication();
        CtxUtils.init(ctx);
        Field f = GameTvHelper.class.getDeclaredField("gameInterface");
        f.setAccessible(true);
        // gameInterface is private, so reflection clears it on the shared helper.
        f.set(GameTvHelper.get(), null);
        GameDataManager d = GameDataManager.get();
        d.userId = d.c_id = d.nickName = "";
        d.protoData = null;
        NLog.isDebug = false;
        // Location where an accepted plugin is saved; tests check its contents or that it is
        // absent.
        dex = new File(ctx.getFilesDir(), "tvMatchDir/tvMatch1.0.dex");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String msg(String type) {
        String proto = "{\"channelId\":\"ch9\",\"mac\":\"aa:bb\",\"version\":\"2.1\",\"deviceId\":\"d7\"}";
        // Builds a match message whose Base64 protoData carries channel, mac, version and device;
        // these fields come back in report "1".
        return "{\"payloadType\":\"" + type + "\",\"userId\":\"u5\",\"cid\":\"c3\",\"pkgName\":\"com.renlazo.tp\",\"protoData\":\""
                + Base64.getEncoder().encodeToString(proto.getBytes()) + "\"}";
    }

    void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits for at least n reports, then waits 100 ms more and idles to catch any extra report
     * before demanding exactly n.
     */
    void reports(int n) throws Exception {
        waitFor(() -> server.reports.size() >= n);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, server.reports.size());
    }

    /**
     * Returns the latest report with the given eventContent, or null if none was sent.
     */
    JSONObject last(String event) {
        JSONObject found = null;
        for (JSONObject r : server.reports) {
            if (event.equals(r.optString("eventContent"))) found = r;
        }
        return found;
    }

    void start(int n) throws Exception {
        GameMatch.init(ctx);
        reports(n);
    }

    @Test
    public void startKeepsAGoodPluginAndReportsInit() throws Exception {
        server.offer("plug-in v2".getBytes(), null);
        start(1);
        assertEquals("querySdkInfo", server.queries.get(0).getString("handleMethod"));
        assertEquals("plug-in v2", new String(Files.readAllBytes(dex.toPath())));
        assertEquals("SDK初始化", last("0").getString("action"));
    }

    @Test
    public void startLoadsGameImplWithBadMissingOrUnansweredPlugin() throws Exception {
        // A rejected plugin, no plugin, and an unanswered query each still add an init report, and
        // nothing is saved.
        server.offer("bad".getBytes(), "00000000000000000000000000000000");
        start(1);
        assertFalse(dex.exists());
        server.offer(null, null);
        start(2);
        server.silentOnQuery = true;
        start(3);
        assertEquals("0", last("0").getString("eventContent"));
        assertFalse(dex.exists());
    }

    @Test
    public void matchMessageBeforeLoadIsReplayedOnceAndOthersIgnored() throws Exception {
        // A "673" message received before init is replayed once after loading, so the listener
        // gets "u5" once.
        GameMatch.getMessageEvent(msg("673"), ids::add);
        start(2);
        assertEquals(List.of("u5"), ids);
        JSONObject r = last("1");
        assertEquals("c3|com.renlazo.tp|ch9|aa:bb|2.1|d7|u5", String.join("|", r.getString("gameCID"),
                r.getString("startGame"), r.getString("channelId"), r.getString("macAddress"),
                r.getString("appVersion"), r.getString("deviceID"), r.getString("userID")));
        // A repeated "673" and a "600" add no report and no listener call.
        GameMatch.getMessageEvent(msg("673"), ids::add);
        GameMatch.getMessageEvent(msg("600"), ids::add);
        reports(2);
        assertEquals(1, ids.size());
    }

    @Test
    public void matchMessageOlderThanAMinuteIsNotReplayed() throws Exception {
        GameMatch.getMessageEvent(msg("673"), ids::add);
        // A saved time 61 s old is just past the one-minute limit, so the message is not replayed
        // and only the init report arrives.
        SpUtils.get().putLong("msg_time", System.currentTimeMillis() - 61000);
        start(1);
        assertTrue(ids.isEmpty());
    }

    @Test
    public void gameDataIsReportedWithNickNameAndRestoredIdentity() throws Exception {
        start(1);
        GameMatch.getMessageEvent(msg("673"), null);
        GameMatch.setNickName("Ann");
        assertTrue(GameMatch.setGameData(DATA, true));
        reports(3);
        assertEquals(DATA, last("2").getString("gameData"));
        assertEquals("Ann", last("2").getString("userName"));
        // Even with userId cleared, the next report carries "u5", restored from the saved message.
        GameDataManager.get().userId = "";
        assertTrue(GameMatch.setGameData(DATA, true));
        reports(4);
        assertEquals("u5", last("2").getString("userID"));
    }

    @Test
    public void invalidGameDataReportsNothing() throws Exception {
        start(1);
        GameMatch.getMessageEvent(msg("673"), null);
        reports(2);
        // Rejected shapes: null, empty, empty array, an object not in an array, a numeric value, a
        // missing value, unquoted keys, a non-object element, and a stray closing bracket.
        for (String bad : new String[]{null, "", "[]", "{\"type\":\"a\",\"name\":\"b\",\"value\":\"c\"}",
                "[{\"type\":\"a\",\"name\":\"b\",\"value\":3}]", "[{\"type\":\"a\",\"name\":\"b\"}]",
                "[{type:a,name:b,value:c}]", "[\"x\"]", DATA + "]"}) {
            assertFalse(bad, GameMatch.setGameData(bad, true));
        }
        // The count stays at 2, so no invalid input produced a report.
        reports(2);
    }

    @Test
    public void setDebugShowsToastsAndLogsWhileLoginAndExitReportNothing() throws Exception {
        start(1);
        assertEquals(0, ShadowToast.shownToastCount());
        GameMatch.setDebug(true);
        GameMatch.loginEvent();
        GameMatch.exitGameEvent();
        // A second init brings the total to 2, so login and exit added no reports, and no match
        // report exists.
        start(2);
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertFalse(ShadowLog.getLogsForTag(GameMatch.TAG).isEmpty());
        assertNull(last("1"));
    }
}
