/*
 * Tests the static TVBoxBMCManager against a TVBoxBMCService run inside Robolectric. The manager
 * keeps its binder and reconnection timer in static fields that outlive a test, so setUp cancels
 * the timer and clears both before each test, then registers the service's binder for the
 * "TVBOX_BMC_SERVICE" action. bind() registers through a wrapped context and idles the main looper
 * so the connection arrives. The tests cover every call while bound, the RemoteException each
 * throws before binding, the running-service check, and rebinding after a disconnect.
 */
package com.nornero.tvbox.bmc.api;

import static com.nornero.tvbox.bmc.api.TVBoxBMCManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.os.RemoteException;

import com.nornero.tvbox.bmc.service.TVBoxBMCService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVBoxBMCManagerTest {
    private Application app;
    private Context box;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"mReConnectionTimer", "mRemoteService"}) {
            Field f = TVBoxBMCManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // A timer left from an earlier test is cancelled rather than just dropped, so its task
            // cannot rebind during this test.
            if (f.get(null) instanceof Timer) ((Timer) f.get(null)).cancel();
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // the box's Android resolves the implicit action; Robolectric only binds explicit intents
        box = new ContextWrapper(app) {
            // Returning itself from getApplicationContext keeps the manager on this wrapper, so
            // the bindService override below is the one it uses.
            public Context getApplicationContext() { return this; }
            public boolean bindService(Intent i, ServiceConnection c, int flags) {
                // Copies the intent before adding the package, leaving the caller's intent as it
                // was.
                return super.bindService(new Intent(i).setPackage(getPackageName()), c, flags);
            }
        };
        Intent intent = new Intent("TVBOX_BMC_SERVICE").setPackage(app.getPackageName());
        // The binder comes from a created service and is registered for exactly the intent the
        // wrapper produces: the action plus this package.
        TVBoxBMCService service = Robolectric.buildService(TVBoxBMCService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, TVBoxBMCService.class), service.onBind(intent));
    }

    private void bind() {
        assertTrue(registService(box));
        // The manager is expected to start the service as well as bind it; getNextStartedService
        // consumes that start.
        assertEquals("TVBOX_BMC_SERVICE", shadowOf(app).getNextStartedService().getAction());
        // Robolectric posts onServiceConnected to the main looper, so until this idle the binding
        // is not yet seen as connected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundServiceAnswersEveryCall() throws Exception {
        bind();
        assertTrue(isServiceOnBind());
        setBindResult("u1");
        setAuthenticationResult("ok");
        setNewPasswordCheckResult("pw");
        // TMCKeepAlive takes no value; after one call the account JSON is expected to show
        // keepAlive 1.
        TMCKeepAlive();
        JSONObject a = new JSONObject(setTMCAuthenticationResult("tmc"));
        assertEquals("u1 ok tmc pw 1", a.get("account") + " " + a.get("authentication") + " "
                + a.get("tmcAuthentication") + " " + a.get("passwordCheck") + " " + a.get("keepAlive"));
        assertEquals(a.toString(), new JSONObject(getAccountInfo()).toString());
        // Unbinding is expected to remove the account field from the returned JSON.
        assertFalse(new JSONObject(setUnBindResult("bye")).has("account"));
        BMCUpgrader();
        setSystemUpgrader("sys-2");
        JSONObject v = new JSONObject(getVersionInfo());
        // Expected versions are bmc "1.0", bmcUpgrades 1 after one BMCUpgrader call, and
        // systemUpgrade as it was set.
        assertEquals("1.0 1 sys-2", v.get("bmc") + " " + v.get("bmcUpgrades") + " " + v.get("systemUpgrade"));
    }

    @Test
    public void everyCallThrowsBeforeBinding() {
        assertFalse(isServiceOnBind());
        ThrowingRunnable[] calls = {() -> getAccountInfo(), () -> getVersionInfo(),
                () -> setAuthenticationResult("a"), () -> setTMCAuthenticationResult("a"),
                () -> setBindResult("a"), () -> setUnBindResult("a"), () -> setNewPasswordCheckResult("a"),
                () -> TMCKeepAlive(), () -> BMCUpgrader(), () -> setSystemUpgrader("a")};
        // Each call must throw RemoteException (or a subclass), since no binder is held yet.
        for (ThrowingRunnable call : calls) assertThrows(RemoteException.class, call);
    }

    @Test
    public void runningOnlyWhenTheBoxServiceRuns() {
        RunningServiceInfo other = new RunningServiceInfo(), bmc = new RunningServiceInfo();
        other.service = new ComponentName("com.other", "com.other.Service");
        // This entry's package differs from the app's, yet the check is expected to find it, so
        // the match is not on the app's own package.
        bmc.service = new ComponentName("com.box", "com.nornero.tvbox.bmc.service.TVBoxBMCService");
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Arrays.asList(other));
        assertFalse(isTVBoxBMCServiceRunning(app));
        shadowOf(am).setServices(Arrays.asList(other, bmc));
        assertTrue(isTVBoxBMCServiceRunning(app));
    }

    @Test
    public void bindsAgainAfterDisconnect() throws Exception {
        bind();
        // Simulates the box service dropping by telling the first recorded connection it was
        // disconnected.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertFalse(isServiceOnBind());
        // Waits up to 50 rounds of 100 ms (about 5 s) for the manager's java.util.Timer, which
        // runs on its own thread, idling the looper so the new connection callback is delivered.
        for (int i = 0; i < 50 && !isServiceOnBind(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(isServiceOnBind());
        // Rebinding is expected to start the service again too.
        assertEquals("TVBOX_BMC_SERVICE", shadowOf(app).getNextStartedService().getAction());
    }
}
