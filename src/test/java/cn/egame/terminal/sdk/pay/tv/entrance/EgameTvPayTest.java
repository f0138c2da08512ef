/*
 * Robolectric tests that drive EgameTvPay's init, pay, monthAuth and Zhejiang user id lookup
 * against a local ClientConfigServer. setUp clears the static flags and the shared PaySession so
 * every test starts uninitialized. Tests then call init, wait through await for static flags that
 * background work sets, and check either errorCode or the text the listener wrote into answer.
 * Later steps in a test depend on the state left by earlier ones, such as an installed client or a
 * finished download.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static cn.egame.terminal.sdk.pay.tv.entrance.EgameTvPay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import cn.egame.terminal.sdk.pay.tv.EgameTvAuthListener;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayCore;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.server.ClientConfigServer;
import cn.egame.terminal.sdk.pay.tv.utils.SdkUtils;
import itv.service.ConsumeService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EgameTvPayTest {
    private Activity activity;
    private ClientConfigServer server;
    /**
     * Holds the latest callback outcome as text, e.g. "failed -200"; tests reset it to null when
     * the next result must come from a fresh callback.
     */
    private String answer;
    private final EgameTvPayListener listener = new EgameTvPayListener() {
        public void paySuccess(Map<String, String> p) { answer = "paid"; }
        public void payFailed(Map<String, String> p, int code) { answer = "failed " + code; }
        public void payCancel(Map<String, String> p) { answer = "cancel"; }
    };

    @Before
    public void setUp() throws Exception {
        // These flags are private statics, so they are reset by reflection; otherwise a previous
        // test's init would carry over.
        for (String f : new String[] {"initCalled", "needClient", "coreLoadNeeded"})
            ReflectionHelpers.setStaticField(EgameTvPay.class, f, false);
        ReflectionHelpers.setStaticField(SdkUtils.class, "zhejiang", false);
        errorCode = -1;
        initStarted = clientUpToDate = installDialogEnabled = pendingClientInstall = false;
        downloadDialog = null;
        // Clearing the instance first makes getInstance build a new session, so payMode and
        // coreClass set by earlier tests do not leak.
        PaySession.instance = null;
        payImpl = PaySession.getInstance();
        server = new ClientConfigServer();
        // Version checks and client downloads go to the local server through baseUrl.
        baseUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first test reads this back through SdkUtils.env.
        meta().putString("EGAME_SDK_ENV", "test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowPackageManager pm() {
        return shadowOf(activity.getPackageManager());
    }

    private android.os.Bundle meta() {
        // Edits to this metaData are seen by later init calls, which is how tests remove
        // "egame_channel_id".
        return pm().getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Registers a "com.egame.tv" package whose version is compared with the version the server
     * publishes.
     */
    private void installClient(int version) {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.egame.tv";
        client.setLongVersionCode(version);
        pm().installPackage(client);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times at 10 ms, about 15 seconds, idling the main looper each round so
        // that callbacks posted by background threads run; fails if the condition is still false.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Reads arguments as key, value pairs, so an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private void payScreenAnswers(String expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EgamePayView.class.getName(), intent.getComponent().getClassName());
        // The listener is answered during EgamePayView's creation, so the assertion comes after
        // create.
        Robolectric.buildActivity(EgamePayView.class, intent).create();
        assertEquals(expected, answer);
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the button handler posts before the test checks answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initWithoutClientStoresTheAppAndLoadsTheCore() throws Exception {
        payImpl.payMode = 1;
        EgameTvPay.init(activity);
        assertEquals("test", SdkUtils.env);
        SharedPreferences prefs = activity.getSharedPreferences("cn_egame_sdk_log", 0);
        // One string checks three stored keys: app_key "1", channel_id "00000000" and from
        // "tv_game".
        assertEquals("1 00000000 tv_game", prefs.getString("app_key", "") + " "
                + prefs.getString("channel_id", "") + " " + prefs.getString("from", ""));
        // The core loads asynchronously, and initStarted becomes true only when that is done.
        await(() -> initStarted);
        assertEquals(EgameTvPayCore.class, payImpl.coreClass);
        assertEquals(-1, errorCode);
    }

    @Test
    public void initErrorCodes() throws Exception {
        // Each init sets errorCode: null context gives -100, a context whose assets come from
        // system resources gives -101, a package named "tp" gives -103, and missing channel
        // metadata gives -203.
        EgameTvPay.init(null);
        assertEquals(-100, errorCode);
        EgameTvPay.init(new ContextWrapper(activity) {
            public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        });
        assertEquals(-101, errorCode);
        // A non-numeric app id parses to 0.
        assertEquals(0, SdkUtils.parseAppId("app_id=x".getBytes()));
        PackageInfo tp = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA);
        // Copying the app's package info under the name "tp" installs a second package that
        // carries the same metadata.
        tp.packageName = tp.applicationInfo.packageName = "tp";
        pm().installPackage(tp);
        EgameTvPay.init(new ContextWrapper(activity) {
            public String getPackageName() { return "tp"; }
        });
        assertEquals(-103, errorCode);
        meta().remove("egame_channel_id");
        EgameTvPay.init(activity);
        assertEquals(-203, errorCode);
    }

    @Test
    public void payFailuresThenThePayScreenAnswersUnpaidOrPaid() throws Exception {
        // Failures are checked in order: null activity -100, Anhui month type -402, Zhejiang month
        // without an account -401, and an item before any client is known -200.
        Map<String, String> p = params(PAY_PARAMS_KEY_TOOLS_ALIAS, "gem");
        pay(null, p, listener);
        assertEquals("failed -100", answer);
        pay(activity, params(PAY_PARAMS_KEY_PAY_TYPE, PAY_TYPE_ANHUI_MONTH), listener);
        assertEquals("failed -402", answer);
        pay(activity, params(PAY_PARAMS_KEY_PAY_TYPE, PAY_TYPE_ZHEJIANG_MONTH, PAY_PARAMS_KEY_PRODUCT_ID, "m1"),
                listener);
        assertEquals("failed -401", answer);
        pay(activity, p, listener);
        assertEquals("failed -200", answer);
        installClient(3);
        // The installed version equals the published version 3, so no download starts and pay goes
        // straight to the pay screen.
        server.publish(3, new byte[1]);
        EgameTvPay.init(activity);
        await(() -> clientUpToDate);
        pay(activity, p, listener);
        payScreenAnswers("cancel");
        // The next pay screen then reports success instead of cancel.
        EgamePayView.setPaid(true);
        pay(activity, p, listener);
        payScreenAnswers("paid");
        // After a failing re-init, pay reports that init's error, -203.
        meta().remove("egame_channel_id");
        EgameTvPay.init(activity);
        pay(activity, p, listener);
        assertEquals("failed -203", answer);
    }

    @Test
    public void newerClientIsDownloadedThenInstallOrCancel() throws Exception {
        // Three buffers' worth of data forces several read rounds, and the progress must still end
        // at 100.
        byte[] apk = new byte[3 * BUFFER_SIZE];
        // A fixed seed keeps the file contents the same on every run.
        new Random(5).nextBytes(apk);
        server.publish(5, apk);
        EgameTvPay.init(activity);
        await(() -> installDialogEnabled);
        File file = new File(activity.getFilesDir(), "temp.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, downloadDialog.getProgress());
        Map<String, String> p = params(PAY_PARAMS_KEY_TOOLS_ALIAS, "gem");
        pay(activity, p, listener);
        // Negative cancels at once; positive starts an install of temp.apk, and onResume reports
        // cancel while the client is still missing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", answer);
        answer = null;
        pay(activity, p, listener);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        EgameTvPay.onResume(activity);
        assertEquals("cancel", answer);
        answer = null;
        pay(activity, p, listener);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).getNextStartedActivity();
        // After version 5 is installed, onResume continues to the pay screen.
        installClient(5);
        EgameTvPay.onResume(activity);
        payScreenAnswers("cancel");
    }

    @Test
    public void monthAuthNeedsTheAccountAndTheCore() {
        // Writes the callback as "code message" so that each step can compare one string.
        EgameTvAuthListener auth = (code, msg) -> answer = code + " " + msg;
        String t = PAY_PARAMS_KEY_PAY_TYPE, m = PAY_PARAMS_KEY_PRODUCT_ID;
        monthAuth(activity, params(t, PAY_TYPE_ANHUI_MONTH, m, "m1"), auth);
        // Anhui month fails with code -1, a Zhejiang month without an account fails too, and with
        // an account but no core the query fails.
        assertEquals("-1 参数为空", answer);
        monthAuth(activity, params(t, PAY_TYPE_ZHEJIANG_MONTH, m, "m1"), auth);
        assertEquals("-1 账号为空", answer);
        Map<String, String> zj = params(t, PAY_TYPE_ZHEJIANG_MONTH, m, "m1", PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT, "u1");
        monthAuth(activity, zj, auth);
        assertEquals("-1 查询失败", answer);
        initCore(activity, null, "00000056");
        monthAuth(activity, zj, auth);
        // Once the core is initialised the product reports 1 until it is subscribed, then 0.
        assertEquals("1 未订购", answer);
        EgameTvPayCore.subscribe("m1");
        monthAuth(activity, zj, auth);
        assertEquals("0 已订购", answer);
    }

    @Test
    public void zhejiangUserIdComesFromTheBoundConsumeService() throws Exception {
        // A non-null start value proves the callback really ran with null while the box is not
        // Zhejiang.
        answer = "none";
        getZhejiangUserId(activity, id -> answer = id);
        assertNull(answer);
        SdkUtils.setZhejiang();
        ConsumeService.userId = "zj42";
        ShadowApplication app = shadowOf(activity.getApplication());
        // Binding to ConsumeService now returns its binder, which answers with
        // ConsumeService.userId.
        app.setComponentNameAndServiceForBindService(new ComponentName(activity, ConsumeService.class), new ConsumeService().onBind(null));
        // the box resolves the action alone (the app targets SDK 19); Robolectric binds explicit intents only
        Context box = new ContextWrapper(activity) {
            public boolean bindService(Intent i, ServiceConnection c, int flags) {
                // A copy of the intent is given the package, so the caller's intent is left
                // unchanged.
                return super.bindService(new Intent(i).setPackage(getPackageName()), c, flags);
            }
        };
        getZhejiangUserId(box, id -> answer = id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zj42", answer);
        // With the action unbindable the bind fails, and the callback gets null.
        app.declareActionUnbindable("itv.service.consume");
        getZhejiangUserId(box, id -> answer = id);
        assertNull(answer);
    }
}
