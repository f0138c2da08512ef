/*
 * Runnable that streams a URL into a file in 8 KB chunks and reports percent progress and
 * completion through DownloadCallback. Another thread can set stopFlag to halt the download
 * between chunks; the callback then receives onFinished(false).
 */
package cn.egame.terminal.sdk.tv.launch.task;

import cn.egame.terminal.sdk.tv.launch.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载任务：把 url 存入文件（file 为 null 时用回调给出的文件），stopFlag 置位即停止
 */
public final class DownloadRequest implements Runnable {
    /**
     * volatile, so a write from another thread is seen by the download loop.
     */
    public volatile boolean stopFlag = false;
    private String url;
    private File file;
    private DownloadCallback callback;

    public DownloadRequest(String url, File file, DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        File target = file != null ? file : callback.getTargetFile();
        try {
            URLConnection conn = new URL(url).openConnection();
            long total = conn.getContentLength(), done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                // done counts the bytes before this chunk, so progress uses done + n. A 16384-byte
                // file reports 50 and then 100.
                for (int n; !stopFlag && (n = in.read(buffer)) > 0; done += n) {
                    out.write(buffer, 0, n);
                    callback.onProgress(total > 0 ? (int) ((done + n) * 100 / total) : 0);
                }
            }
            // Reports false when the stop flag ended the loop.
            callback.onFinished(!stopFlag);
        } catch (Exception e) {
            callback.onFinished(false);
        }
    }
}
