/*
 * Keeps one plugin dex under the app's files directory, named after the app version, and refreshes
 * it from the server. initDexPath builds that path and empties the directory when the versioned
 * file is missing. copyLocalFile then fills the path from a bundled asset. checkUpdate posts a
 * query and, if the reply is usable, passes the returned sdkUrl and md5 to HttpUtils.doDownLoad
 * with the same path. md5 and validateFile compare a file's digest with an expected hex string,
 * and showSb reports progress through GameMatch; CtxUtils.init must have run first.
 */
package cn.zendarel.gamehalltv.match.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendarel.gamehalltv.match.GameMatch;
import cn.zendarel.gamehalltv.match.util.http.HttpUtils;
import cn.zendarel.gamehalltv.match.util.http.ResponseCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Sent as sdkVersion in the update query body, and shown in the debug toast of checkUpdate.
     */
    public static final String SDK_VERSION = "1000";
    public static final String DIR = "tvMatchDir";
    public static final String DEX_NAME = "tvMatch";
    public static final String DEX_EXT = ".dex";
    /**
     * Any asset whose name ends with this string can serve as the bundled dex; copyAssetData
     * copies the first match it finds.
     */
    public static final String DAT_NAME = "tvMatch.dat";
    /**
     * checkUpdate calls this itself only with false, for a bad reply or a request failure; it also
     * passes the listener on to HttpUtils.doDownLoad.
     */
    public interface UpdateCallback {
        void OnCheckCallback(boolean isSuccess, String msg);
    }

    /**
     * Uses the app's own package; throws NullPointerException through CtxUtils if the context was
     * never set.
     */
    public static String getAppVersionName() {
        return getAppVersionName(CtxUtils.getContext().getPackageName());
    }

    /** 获取当前应用版本号
     *
     * @param packageName
     * @return
     */
    public static String getAppVersionName(String packageName) {
        String versionName = null;
        try {
            PackageManager pm = CtxUtils.getContext().getPackageManager();
            // Flags 0 ask only for basic package info; a package that is not found makes the
            // method return null instead of throwing.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** dexPath返回tvMatch + version + .dex; 把路径创建好
     *
     * @param context
     * @return dexPath: files/tvMatchDir/tvMatch<版本号>.dex 的完整路径
     */
    public static String initDexPath(Context context) {
        //dex路径
        String dataDir = context.getFilesDir().getAbsolutePath() + File.separator + DIR;
        // mkdir creates only this one level, directly under getFilesDir().
        File dir = new File(dataDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Example: versionName "2.1" gives ".../files/tvMatchDir/tvMatch2.1.dex"; a null version
        // name is concatenated as the text "null".
        String dexPath = dataDir + File.separator + getDexFileName();
        NLog.d("@match", "dexPath = " + dexPath);
        //若目标文件不存在，则清空此目录
        if (!new File(dexPath).exists()) {
            // Every entry in the directory is deleted, so after an app upgrade from 2.0 to 2.1 a
            // leftover tvMatch2.0.dex is removed before the new file is written.
            clearOldFile(dir);
        }
        return dexPath;
    }

    //若目标文件不存在，则拷内置包，或者刷出更新包
    public static void copyLocalFile(String dexPath) {
        File dexPathFile = new File(dexPath);
        // An existing file, such as a downloaded update at the same path, takes precedence over
        // the bundled asset.
        if (!dexPathFile.exists()) {
            AppUtils.copyAssetData(CtxUtils.getContext(), dexPathFile);
            AppUtils.showSb("使用随包...");
        } else {
            AppUtils.showSb("使用更新包...");
        }
    }

    /**
     * The parts are joined with no separator and end with one newline; with no listener set,
     * nothing is appended at all.
     */
    public static void showSb(String... log) {
        if (GameMatch.notifyListener != null) {
            for (int i = 0; i < log.length; i++) {
                GameMatch.sb.append(log[i]);
            }
            GameMatch.sb.append("\n");
            GameMatch.notifyListener.notifyShow();
        }
    }

    //获取加载的文件名 tvMatch + 版本号 + .dex
    private static String getDexFileName() {
        return DEX_NAME + getAppVersionName() + DEX_EXT;
    }

    private static void clearOldFile(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            // Deletes only the direct entries and ignores each delete result.
            for (File f : file.listFiles()) {
                NLog.e("@match", "delete file " + f.getPath());
                f.delete();
            }
        }
    }

    /** 校验MD5
     *
     * @param validate 是否校验
     * @param md5 校验key
     * @param updateFile 校验的文件
     * @return
     */
    public static boolean validateFile(boolean validate, String md5, File updateFile) {
        // With validate false, any file passes, including a null one.
        if (!validate) {
            return true;
        }
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            NLog.e("", "MD5 string empty or updateFile null");
            return false;
        }

        // md5() returns lowercase hex, or "" on failure, which can never equal a non-empty
        // expected value; the case-insensitive compare also accepts an uppercase expected digest.
        String calculatedDigest = md5(updateFile);
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    /** 计算文件的MD5
     *
     * @param file
     * @return
     */
    public static String md5(File file) {
        // A null, missing or non-regular file yields "", not an exception.
        if (file == null || !file.isFile() || !file.exists()) {
            return "";
        }
        String value = "";
        FileInputStream in = null;
        byte[] buffer = new byte[8192];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer)) != -1)
                md5.update(buffer, 0, len);
            byte[] digest = md5.digest();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, and toHexString drops a leading zero,
                // so it is padded back: 0x0A becomes "a", then "0a", and -1 becomes "ff"; a full
                // digest gives 32 hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                value += temp;
            }
        } catch (Exception e) {
            // Errors can only happen before any hex is appended, so a failure returns "".
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /** 拷贝assets下的.dat，即随包的匹配插件
     *
     * @param context
     * @param dexPathFile 要生成的随包目录的路径
     */
    private static void copyAssetData(Context context,File dexPathFile) {
        AssetManager assetMgr = context.getAssets();
        String[] files = null;
        try {
            // An empty path lists the top level of the assets directory.
            files = assetMgr.list("");
            for (String file : files) {
                if (file.endsWith(DAT_NAME)) {
                    copyAssetsFileToAppFiles(context, file,dexPathFile);
                    // Stops after the first match; if no asset matches, nothing is written and the
                    // dex file stays absent.
                    break;
                }
            }
        } catch (IOException e) {
            NLog.e("gamecore", "copyAssetData IOException:");
        }
        // Logged whether or not a copy happened.
        NLog.e("gamecore", "copy done");
    }

    /**
     * copy one file in assets to specfic app dir.
     * @param context
     * @param filename
     * @param dexPathFile
     * @return the absolute path of the copied file, or an empty string on failure.
     */
    private static String copyAssetsFileToAppFiles(Context context, String filename, File dexPathFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        int buffsize = 1024;

        if (filename.isEmpty()) {
            return "";
        }

        try {
            is = context.getAssets().open(filename);
            fos = new FileOutputStream(dexPathFile);
            byte[] buffer = new byte[buffsize];
            int byteCount=0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            return dexPathFile.getAbsolutePath();
        } catch (Exception e) {
            NLog.e("gamecore", "copyAssetsFileToAppFiles exception");
            // Removes a partly written target, so the next copyLocalFile sees it as absent instead
            // of keeping a truncated dex.
            dexPathFile.delete();
            return "";
        }finally{
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                NLog.e("gamecore", "copyAssetsFileToAppFiles close exception");
            }
        }
    }

    /** 检测是否有新包更新
     *
     * @param listener
     */
    public static void checkUpdate(final String dexFileName, final UpdateCallback listener) {
        // Body is
        // {"eventName":"sdkDownHandler","handleMethod":"querySdkInfo","data":{"sdkVersion":"1000","sdkType":5}}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventName", "sdkDownHandler");
            jsonObject.put("handleMethod", "querySdkInfo");
            JSONObject dataObject = new JSONObject();
            dataObject.put("sdkVersion", SDK_VERSION);
            dataObject.put("sdkType", 5);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            NLog.e("@match", "checkUpdate JSONException");
        }
        NLog.d("@match", "checkUpdate requestBody: " + jsonObject.toString());
        HttpUtils.get().doPost(jsonObject.toString(), new ResponseCallBack() {
            @Override
            public void onSuccess(String code, String result) {
                NLog.e("@match", "checkUpdate onSuccess: " + result);
                AppUtils.showSb("checkUpdate onSuccess:",result);
                if (NLog.isDebug) {
                    Toast.makeText(CtxUtils.getContext(), SDK_VERSION + " <<<checkUpdate onSuccess：" + result, Toast.LENGTH_SHORT).show();
                }
                // A null result returns without calling the listener at all.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // The reply needs a non-null sdkUrl and an md5 key; otherwise the listener
                    // gets false and the whole reply JSON as its message.
                    if (!resultJson.has("sdkUrl") || resultJson.isNull("sdkUrl") || !resultJson.has("md5")) {
                        if (listener != null) {
                            listener.OnCheckCallback(false, "接口错误:" + resultJson);
                        }
                        return;
                    }
                    String md5 = resultJson.getString("md5");
                    String url = resultJson.getString("sdkUrl");
                    // dexFileName is used as a full file path, such as the value initDexPath
                    // returns, so the download replaces the versioned dex in place.
                    updatePlugin(url, md5,dexFileName, listener);
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.OnCheckCallback(false, "接口返回解析JSONException");
                    }
                    NLog.e("@match", "checkUpdate resultJson JSONException");
                }
            }

            @Override
            public void onFailure(String code, String result) {
                if (listener != null) {
                    listener.OnCheckCallback(false, result);
                }
                NLog.e("@match", "checkUpdate failure "+result);
                if(NLog.isDebug) {
                    Toast.makeText(CtxUtils.getContext(), "checkUpdate failure：" + result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     *
     * @param downLoadUrl
     * @param listener
     */
    private static void updatePlugin(String downLoadUrl, String md5, String dexFileName, UpdateCallback listener) {
        //dex路径
        File updateFile = new File(dexFileName);
        // The listener goes with the request, so the outcome of the download is reported through
        // HttpUtils and not through checkUpdate.
        HttpUtils.get().doDownLoad(true, md5, downLoadUrl, updateFile, listener);
        AppUtils.showSb("发现升级包，正在下载");
    }
}
