/*
 * Requests a payment QR code. requestPayQrInfo form-encodes twelve order fields and POSTs them to
 * PAY_QR_URL with 10 s timeouts. A 200 response body is parsed into PayQrResult with Gson. Network
 * failures propagate to the caller as IOException.
 */
package com.dalsaria.dangbeipaysdknew.http;

import com.dalsaria.dangbeipaysdknew.model.PayQrResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向支付服务器请求支付二维码
 */
public class PayHttpClient {

	/**
	 * 支付服务器的二维码接口地址（可设置）
	 */
	public static String PAY_QR_URL = "https://pay.example.com/api/pay/qrcode";

	private static final int TIMEOUT = 10000;

	/**
	 * 以表单 POST 订单信息，解析返回的 JSON；服务器没有正常应答（非 200 或空内容）时返回 null
	 */
	public static PayQrResult requestPayQrInfo(String appId, String orderId, String price, String spaceid,
			String channelId, String remark, String notifyUrl, String body, String appChannelId, String deviceId,
			String ext2, String qrWidth) throws IOException {
		// The fixed field order makes the form body deterministic for the same inputs.
		String[][] params = { { "appId", appId }, { "orderId", orderId }, { "price", price },
				{ "spaceid", spaceid }, { "channelId", channelId }, { "remark", remark },
				{ "notifyUrl", notifyUrl }, { "body", body }, { "appChannelId", appChannelId },
				{ "deviceId", deviceId }, { "ext2", ext2 }, { "qrWidth", qrWidth } };
		StringBuilder form = new StringBuilder();
		for (String[] p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value becomes an empty field, and each value is URL-encoded as UTF-8: remark
			// "a b&c" becomes remark=a+b%26c.
			form.append(p[0]).append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		PayLogUtils.d("PayHttpClient", "request " + PAY_QR_URL + " " + form);

		HttpURLConnection conn = (HttpURLConnection) new URL(PAY_QR_URL).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// Completes the request and waits for the status line.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				PayLogUtils.e("pay server answered http " + status);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			String json = buf.toString("UTF-8");
			PayLogUtils.d("PayHttpClient", "answer " + json);
			// Fields missing from the JSON keep their defaults, such as code 0 or a null data.
			return new Gson().fromJson(json, PayQrResult.class);
		} finally {
			// disconnect runs on every path, including the early null return and thrown
			// exceptions.
			conn.disconnect();
		}
	}
}
