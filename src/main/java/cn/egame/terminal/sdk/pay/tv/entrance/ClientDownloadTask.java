/*
 * Downloads the client package from the first URL into filesPath/temp.apk on a background thread
 * and shows percent progress in the shared EgameTvPay.downloadDialog. On success it sets
 * EgameTvPay.installDialogEnabled so later code can offer installation. The dialog's final
 * progress, 100 or 0, records the outcome. EgameTvPay.filesPath and downloadDialog must be set
 * before execute() is called.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.os.AsyncTask;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载客户端到 filesPath/temp.apk，进度显示在 downloadDialog；完成后由 pay() 提示安装
 */
final class ClientDownloadTask extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected void onPreExecute() {
		EgameTvPay.downloadDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		File file = new File(EgameTvPay.filesPath, "temp.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[EgameTvPay.BUFFER_SIZE];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Percent of the reported length: 512000 of 2048000 bytes gives 25. Progress
					// is skipped when the server sends no length, which getContentLength reports
					// as -1.
					publishProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// With an unknown length, any read that completes counts as success; otherwise the
			// byte count must match the reported length exactly.
			return total <= 0 || done == total;
		} catch (Exception e) {
			Logger.erro(e);
			file.delete();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		EgameTvPay.downloadDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		EgameTvPay.downloadDialog.dismiss();
		if (success) {
			Logger.lazy("client downloaded");
			// Progress stays at 100 after dismissal and serves as the success mark.
			EgameTvPay.downloadDialog.setProgress(100);
			EgameTvPay.installDialogEnabled = true;
		} else {
			// 进度归零，pay() 会提示下载出错
			EgameTvPay.downloadDialog.setProgress(0);
		}
	}
}
