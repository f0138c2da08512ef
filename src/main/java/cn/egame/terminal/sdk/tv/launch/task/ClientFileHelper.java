/*
 * Returns filesDir/tempClient.apk after deleting any existing copy, so each download starts from
 * an empty file.
 */
package cn.egame.terminal.sdk.tv.launch.task;

import android.content.Context;

import java.io.File;

/**
 * 客户端安装包的临时文件：删除上次留下的旧文件，返回新的保存位置
 */
public final class ClientFileHelper {

    public static File prepareClientFile(Context context) {
        File file = new File(context.getFilesDir(), "tempClient.apk");
        file.delete();
        return file;
    }
}
