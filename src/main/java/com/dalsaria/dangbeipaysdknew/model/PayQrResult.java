/*
 * Read-only model that Gson fills by reflection into private fields, so it has no setters; data
 * holds the nested qrUrl.
 */
package com.dalsaria.dangbeipaysdknew.model;

/**
 * 支付服务器返回的二维码数据（JSON，由 Gson 解析）
 */
public class PayQrResult {

	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String qrUrl;

		public String getQrUrl() {
			return qrUrl;
		}
	}
}
