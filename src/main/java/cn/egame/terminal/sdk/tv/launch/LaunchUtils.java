/*
 * Static helpers for the launch screen: the client config URL, a blocking HTTP GET, the
 * device-info map attached to every reported event, and version lookups for the client package.
 * getDeviceInfo derives a device id once and caches it in the OpenUDID preferences, trying the
 * wired MAC, then the Wi-Fi MAC, then ANDROID_ID, then a random 64-bit value. reportEvent adds the
 * source screen to that map and passes it to EgameAgent.
 */
package cn.egame.terminal.sdk.tv.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.egame.terminal.sdk.log.EgameAgent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class LaunchUtils {

    /**
     * Sent as launch_sdk_version in every device-info map.
     */
    private static final int LAUNCH_SDK_VERSION = 210;

    private static String CLIENT_PACKAGE_NAME = "com.egame.tv";

    private static String LAUNCH_SCREEN_SOURCE = "启动界面";

    /**
     * Only sdkVersionCode enters the query and feeInfo_version is always 0; for server S and
     * version 210 the result is S/api/v2/tv/sdk/down.json?local_version=210&feeInfo_version=0.
     */
    public static String buildClientConfigUrl(String serverUrl, int sdkVersionCode, int clientVersionCode) {
        String url = serverUrl + "/api/v2/tv/sdk/down.json";
        url += ("?local_version=" + sdkVersionCode + "&feeInfo_version=" + 0);
        Logger.log("getClientConfigUrl:" + url);
        return url;
    }

    /**
     * Blocking, so it must run off the main thread. Returns the body only for status 200 and null
     * for any other status, while network failures propagate as IOException. timeout is in
     * milliseconds and applies both to connecting and to each read.
     */
    public static String requestText(String url, List<Header> headers, int timeout) throws IOException {
        String text = null;
        HttpClient client = new DefaultHttpClient();

        client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeout);
        HttpGet request = new HttpGet(url);
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        try {
            HttpResponse httpResponse = client.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    text = EntityUtils.toString(httpResponse.getEntity());
            }
        } finally {
            // Runs even when execute throws, so the connections are released and this client is
            // not used again.
            client.getConnectionManager().shutdown();
        }

        return text;
    }

    /**
     * Each call builds a new map, so the event_from key that reportEvent adds never carries over
     * to another event.
     */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        SharedPreferences prefs = context.getSharedPreferences("OpenUDID", Context.MODE_PRIVATE);
        String uuid = prefs.getString("UDID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = getMacAddress(context);
            if (TextUtils.isEmpty(uuid)) {
                uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An ANDROID_ID shorter than 15 characters is rejected; the random fallback is a
                // 64-bit number in hex, at most 16 digits.
                if (TextUtils.isEmpty(uuid) || uuid.length() < 15) {
                    SecureRandom sr = new SecureRandom();
                    uuid = new BigInteger(64, sr).toString(16);
                }
            }
            // Cached once, so later calls return the same id even if a MAC becomes readable
            // afterwards.
            prefs.edit().putString("UDID", uuid).commit();
        }
        Logger.log("UUIDUtils mac address", uuid);
        map.put("mac_addr", uuid);
        map.put("package_name", getAppPackageName(context));
        map.put("model_name", Build.MODEL);
        // Null until the activity's onCreate has read the channel meta-data.
        map.put("channel_game", EgameTvLaunchActivity.channelId);
        int versionCode = 0;
        try {
            // This app's own version code; stays 0 if the lookup fails.
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
        } catch (Exception e) {
        }
        map.put("game_version", "" + versionCode);
        map.put("launch_sdk_version", "" + LAUNCH_SDK_VERSION);
        return map;
    }

    /**
     * Changes the caller's map by adding event_from before sending it.
     */
    public static void reportEvent(Context context, String eventId, HashMap<String, String> deviceInfo, String fromScreen) {
        deviceInfo.put("event_from", fromScreen);
        EgameAgent.onEvent(context, eventId, deviceInfo);
    }

    /**
     * Returns 0 when the client package is not installed, which hideMoreButtonIfNoClient treats as
     * no client.
     */
    public static int getClientVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(CLIENT_PACKAGE_NAME, 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Empty when the client package is not installed.
     */
    public static String getClientVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(CLIENT_PACKAGE_NAME, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    private static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    @SuppressWarnings("unused")
    private static String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OpenUDID", Context.MODE_PRIVATE);
        String uuid = prefs.getString("UDID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = getMacAddress(context);
            if (TextUtils.isEmpty(uuid)) {
                uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(uuid) || uuid.length() < 15) {
                    SecureRandom sr = new SecureRandom();
                    uuid = new BigInteger(64, sr).toString(16);
                }
            }
            prefs.edit().putString("UDID", uuid).commit();
        }

        Logger.log("UUIDUtils mac address", uuid);
        return uuid;
    }

    // 优先读取有线网卡 MAC，失败时改用 WiFi MAC；有线地址加 "eth" 前缀
    private static String getMacAddress(Context context) {
        String mac = "";
        try {
            // Reads the first line of eth0's address file; a missing file or interface throws and
            // switches to the Wi-Fi MAC.
            RandomAccessFile rd = new RandomAccessFile(new File("/sys/class/net/eth0/address"), "r");
            mac = rd.readLine();
            rd.close();
        } catch (Exception e) {
            Logger.logError("UUID", e.getLocalizedMessage());
            mac = getWifiMacAddress(context);
        }
        if (!TextUtils.isEmpty(mac)) {
            // The prefix goes on any 12-character result, Wi-Fi included: 00:11:22:33:44:55
            // becomes 001122334455, then eth001122334455.
            mac = mac.replace(":", "");
            if (mac.length() == 12) {
                mac = "eth" + mac;
            }
        }
        return mac;
    }

    private static String getWifiMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wifi.getConnectionInfo().getMacAddress();
            // 新系统不再给出真实 WiFi MAC，只返回固定的占位地址，不能用作设备号
            if ("02:00:00:00:00:00".equals(mac)) {
                mac = "";
            }
        } catch (Exception e) {
            Logger.logError("UUID", e.getLocalizedMessage());
        }
        return mac;
    }
}
