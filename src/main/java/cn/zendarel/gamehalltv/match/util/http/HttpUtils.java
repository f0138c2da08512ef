/*
 * Runs HTTP work for the match server on a shared cached thread pool and delivers every result on
 * the main thread through a Handler. doPost sends a JSON body to serverUrl and reports success
 * only for status 200. doDownLoad fetches a file into a .tmp sibling, validates it through
 * AppUtils, renames it onto the target and always removes the temp file. open sets both timeouts,
 * and copy closes both streams.
 */
package cn.zendarel.gamehalltv.match.util.http;

import android.os.Handler;
import android.os.Looper;

import cn.zendarel.gamehalltv.match.GameMatch;
import cn.zendarel.gamehalltv.match.util.AppUtils;
import cn.zendarel.gamehalltv.match.util.NLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 匹配服务器的网络请求：在子线程请求，在主线程回调
 *
 */
public class HttpUtils {
    /** 匹配服务器地址（可配置） */
    public static String serverUrl = "http://match.example.com/gateway";
    /**
     * Applies to both the connect and the read timeout, 15000 ms each.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent requests do
     * not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private static class HttpHolder {
        private static HttpUtils holder = new HttpUtils();
    }

    public static HttpUtils get() {
        return HttpHolder.holder;
    }

    /** 向匹配服务器 POST json，成功时 result 为服务器返回内容（非 null）
     *
     * @param json 请求体
     * @param callBack 主线程回调
     */
    public void doPost(final String json, final ResponseCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(serverUrl);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    // Writes UTF-8 bytes to match the declared charset; a null json throws here
                    // and is reported with code -1.
                    os.write(json.getBytes("UTF-8"));
                    os.close();
                    // getResponseCode completes the request and blocks until the status line
                    // arrives.
                    final int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        copy(conn.getInputStream(), bos);
                        final String result = bos.toString("UTF-8");
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The code is always "200" on this path.
                                callBack.onSuccess(String.valueOf(code), result);
                            }
                        });
                    } else {
                        // Any other status becomes a failure with that status as the code: 404
                        // gives ("404", "HTTP 404").
                        failure(callBack, String.valueOf(code), "HTTP " + code);
                    }
                } catch (Exception e) {
                    NLog.e(GameMatch.TAG, "doPost exception", e);
                    // Any exception, including a timeout, is reported with code "-1" and the
                    // exception text.
                    failure(callBack, "-1", String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** 下载文件，先写入临时文件，校验通过才替换目标文件，不通过则删除
     *
     * @param validate 是否校验MD5
     * @param md5 校验值
     * @param url 下载地址
     * @param file 目标文件
     * @param callback 主线程回调结果
     */
    public void doDownLoad(final boolean validate, final String md5, final String url, final File file,
                           final AppUtils.UpdateCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The temp file sits next to the target, such as game.zip.tmp, so a failed or
                // invalid download never replaces the existing file.
                File temp = new File(file.getPath() + ".tmp");
                boolean success = false;
                String msg;
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Thrown so that it takes the catch path, which produces a message like
                        // "下载失败:java.io.IOException: HTTP 500".
                        throw new IOException("HTTP " + code);
                    }
                    // copy closes the file stream, so the temp file is complete before validation.
                    copy(conn.getInputStream(), new FileOutputStream(temp));
                    if (!AppUtils.validateFile(validate, md5, temp)) {
                        msg = "MD5校验失败";
                    } else if (!temp.renameTo(file)) {
                        msg = "保存失败";
                    } else {
                        success = true;
                        msg = "下载成功";
                    }
                } catch (Exception e) {
                    NLog.e(GameMatch.TAG, "doDownLoad exception", e);
                    msg = "下载失败:" + e;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // After a successful rename the temp file no longer exists and delete does
                // nothing; otherwise it removes the leftover.
                temp.delete();
                final boolean isSuccess = success;
                final String errMsg = msg;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is optional, so a null callback is skipped.
                        if (callback != null) {
                            callback.OnCheckCallback(isSuccess, errMsg);
                        }
                    }
                });
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Closes both streams even when a read or write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void failure(final ResponseCallBack callBack, final String code, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, msg);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Creates a new Handler on the main looper each time, so posting works from any thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
