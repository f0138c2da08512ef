/*
 * Robolectric tests for the pay SDK helpers: QR URL requests against a local PayServer, closing
 * the pay screen, device identifiers, the Base64 codec and font loading. ask makes the
 * asynchronous QR call look synchronous by waiting on a latch that either callback releases.
 */
package com.dalsaria.dangbeipaysdknew;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalsaria.dangbeipaysdknew.http.PayHttpClient;
import com.dalsaria.dangbeipaysdknew.util.Base64Codec;
import com.dalsaria.dangbeipaysdknew.util.DeviceInfo;
import com.dalsaria.dangbeipaysdknew.util.FontManager;
import com.dalsaria.payserver.PayServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DangbeiPayTest {
    private PayServer server;

    @Before
    public void setUp() throws IOException {
        server = new PayServer();
        // QR requests go to the local server for the rest of the test.
        PayHttpClient.PAY_QR_URL = server.qrApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until a callback runs; the result is prefixed "url " or "err " so one string covers
     * both outcomes.
     */
    private String ask(String appId, String order, String width) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        String[] out = new String[1];
        DalsaRiaPayManager.getPayQRInfo(appId, order, "1.5", "sp", "ch", "r", "http://n", "金币", "ac", "dev1", "e2", width,
                new DalsaRiaPayQRInterface() {
                    public void onCallBack(String qrUrl) { out[0] = "url " + qrUrl; latch.countDown(); }
                    public void onCallError(String error) { out[0] = "err " + error; latch.countDown(); }
                });
        // Fails if neither callback runs within 10 seconds.
        assertTrue(latch.await(10, SECONDS));
        return out[0];
    }

    @Test
    public void payQrRequestSendsTheOrderAndGivesItsQrUrl() throws Exception {
        assertEquals("url " + server.base() + "/qr?appId=app&orderId=o1&price=1.5&w=300", ask("app", "o1", "300"));
        // The server keeps each order's fields under its order id.
        assertEquals("dev1", server.orders.get("o1").get("deviceId"));
        assertEquals("金币", server.orders.get("o1").get("body"));
    }

    @Test
    public void payQrErrors() throws Exception {
        // A null callback must not throw.
        DalsaRiaPayManager.getPayQRInfo("app", "n1", "1", "", "", "", "", "", "", "", "", "300", null);
        assertEquals("err missing appId", ask("", "o1", "300"));
        assertEquals("err ********返回二维码 url 为空", ask("app", "o1", "0"));
        assertEquals("err error", ask("app", "o1", "300"));
        // Only one order is recorded across the calls above.
        assertEquals(1, server.orders.size());
        PayHttpClient.PAY_QR_URL = server.base() + "/none";
        // An unknown path gives the empty payQRInfo message.
        assertEquals("err ********返回 payQRInfo 为空", ask("app", "o2", "300"));
        server.stop();
        // Once the server is stopped, the error text comes from the connection exception.
        assertTrue(ask("app", "o3", "300").startsWith("err java.net.ConnectException"));
    }

    @Test
    public void closePayWindowFinishesTheOpenPayScreenUnpaid() {
        // Closing while no pay screen is open must do nothing; the last line checks the same after
        // the screen is closed.
        DalsaRiaPayManager.closePayWindow();
        Activity pay = Robolectric.buildActivity(DalsaRiaPayActivity.class,
                new Intent().putExtra("Pname", "150金币").putExtra("order", "1215101010")).setup().get();
        assertSame(pay, DalsaRiaPayActivity.getInstance());
        DalsaRiaPayManager.closePayWindow();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // Closing finishes the screen as cancelled and clears the stored instance.
        assertNull(DalsaRiaPayActivity.getInstance());
        DalsaRiaPayManager.closePayWindow();
    }

    @Test
    public void deviceInfo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
        WifiManager wifi = ctx.getSystemService(WifiManager.class);
        // The IMEI comes back with its spaces removed: "35 12 34" becomes "351234".
        shadowOf(tm).setDeviceId("35 12 34");
        shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        assertEquals(Build.MODEL, DeviceInfo.getModel());
        assertEquals(Build.BRAND, DeviceInfo.getBrand());
        assertEquals("1.0", DeviceInfo.getAppVersion(ctx));
        // md5 returns lowercase hex; "abc" is the common test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceInfo.md5("abc"));
        assertEquals("351234", DeviceInfo.getImei(ctx));
        // The unique id is the md5 of IMEI, model, brand and Wi-Fi MAC joined together; with IMEI
        // and MAC null both count as "", leaving md5 of model plus brand.
        assertEquals(DeviceInfo.md5("351234" + Build.MODEL + Build.BRAND + "aa:bb:cc:dd:ee:ff"), DeviceInfo.getUniqueId(ctx));
        shadowOf(tm).setDeviceId(null);
        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        assertEquals("", DeviceInfo.getImei(ctx) + DeviceInfo.getWifiMac(ctx));
        assertEquals(DeviceInfo.md5(Build.MODEL + Build.BRAND), DeviceInfo.getUniqueId(ctx));
        File eth = new File("/sys/class/net/eth0/address");
        // The Ethernet MAC is the trimmed contents of the eth0 address file, or "" when that file
        // is missing.
        assertEquals(eth.exists() ? new String(Files.readAllBytes(eth.toPath())).trim() : "", DeviceInfo.getEthernetMac());
        assertThrows(IOException.class, () -> DeviceInfo.ping("127.0.0.1"));
        assertNull(DeviceInfo.getPingHost());
    }

    @Test
    public void base64RoundTripAndMissingFont() {
        // Both 46 and 47 bytes encode to 64 characters, and the codec puts one space after the
        // 60th character.
        for (int n : new int[] {46, 47}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 37);
            String std = java.util.Base64.getEncoder().encodeToString(data);
            String enc = Base64Codec.encode(data);
            assertEquals(std.substring(0, 60) + " " + std.substring(60), enc);
            // Decoding accepts the inserted space and returns the original bytes.
            assertArrayEquals(data, Base64Codec.decode(enc));
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // A font asset that does not exist gives null.
        assertNull(FontManager.getInstance().createTypeface(ctx.getAssets(), "fonts/none.ttf"));
    }
}
