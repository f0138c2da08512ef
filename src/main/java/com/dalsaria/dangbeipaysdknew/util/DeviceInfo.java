/*
 * Gathers device and app details from Android system services, Build fields and shell commands,
 * and most getters turn missing values into an empty string. getUniqueId joins the non-empty IMEI,
 * model, brand and Wi-Fi MAC in that order and returns their MD5 hex digest. The ID therefore
 * changes whenever any of those fields appears or disappears. ping runs the system ping binary
 * once and keeps the first non-empty output line in the static pingHost, which getPingHost returns
 * later.
 */
package com.dalsaria.dangbeipaysdknew.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalsaria.dangbeipaysdknew.http.PayLogUtils;
import com.dalsaria.edeviceid.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

	/**
	 * Stays null until a ping produces a non-empty line, and later pings never replace it.
	 */
	private static String pingHost;

	public static String getModel() {
		String safeModel;
		String model = Build.MODEL;
		if (null != model && model.length() > 0) {
			safeModel = model;
		} else {
			safeModel = "";
		}
		return safeModel;
	}

	public static String getAppVersion(Context context) {
		String appVersion = "";
		try {
			// Any failure, such as the package not being found, leaves the empty default.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (version == null || version.length() <= 0) {
				appVersion = "";
			} else {
				appVersion = version;
			}
		} catch (Exception e) {
		}
		return appVersion;
	}


	/**
	 * MD5方法
	 */
	public static String md5(String text) {
		MessageDigest instance;
		try {
			instance = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// getBytes uses the platform default charset, so non-ASCII text is hashed in that
		// encoding.
		byte[] digest = instance.digest(text.getBytes());
		StringBuffer sb = new StringBuffer();
		for (byte b : digest) {
			int i = b & 0xff;
			String hexString = Integer.toHexString(i);
			// Pads single-digit values so each byte becomes two hex characters; 0x0a becomes "0a",
			// giving a 32-character result.
			if (hexString.length() == 1) {
				sb.append("0");
			}
			sb.append(hexString);
		}
		return sb.toString();
	}

	public static String getBrand() {

		String mBrand = "";

		String brand = Build.BRAND;
		if (null != brand && brand.length() > 0) {
			mBrand = brand;
		} else {
			mBrand = "";
		}
		return mBrand;
	}


	public static String getUniqueId(Context context) {
		String uniqueid = null;
		try {
			List<String> fieldList = new ArrayList<String>();
			String imei = getImei(context);
			if (null != imei && imei.length() > 0) {
				fieldList.add(imei);
			}
			String model = getModel();
			if (null != model && model.length() > 0) {
				fieldList.add(model);
			}
			String brand = getBrand();
			if (null != brand && brand.length() > 0) {
				fieldList.add(brand);
			}
			String wifiMac = getWifiMac(context);
			if (null != wifiMac && wifiMac.length() > 0) {
				fieldList.add(wifiMac);
			}

			StringBuilder sb = new StringBuilder();
			// Fields are joined without separators, so unavailable fields simply drop out of the
			// hashed text.
			for (String s : fieldList) {
				sb.append(s);
			}
			uniqueid = md5(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, for example from getWifiMac when the Wi-Fi service fails, yields an
			// empty ID instead of a partial hash.
			uniqueid = "";
		}
		return uniqueid;
	}

	public static void ping(String host) throws IOException {
		Runtime runtime = Runtime.getRuntime();// 获取当前程序的运行进对象
		Process process = null;// 声明处理类对象
		String line = null;// 返回行信息
		InputStream is = null;// 输入流
		InputStreamReader isr = null;// 字节流
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		// -q prints only the summary and -c1 sends one packet. host is appended to the command
		// exactly as given.
		String command = "/system/bin/ping -q -c1 " + host;
		process = runtime.exec(command);// PING
		try {
			is = process.getInputStream();// 实例化输入流
			isr = new InputStreamReader(is);// 把输入流转换成字节流
			br = new BufferedReader(isr);// 从字节中读取文本			
			while ((line = br.readLine()) != null) {// 判断是否读取到信息
				LogUtil.i("http", "ping successResult s " + line);
				// Only the first non-empty line of standard output is kept, and only while
				// pingHost is still empty.
				if (TextUtils.isEmpty(pingHost) && !TextUtils.isEmpty(line)) {
					pingHost = line;
				}
				sb.append(line);// 将读取的信息添加到字符串

			}
			// Standard error is read only after standard output has reached its end.
			isr = new InputStreamReader(process.getErrorStream());
			br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {// 判断是否读取到信息
				LogUtil.i("http", "ping errorResult s " + line);
				sb.append(line);// 将读取的信息添加到字符串
			}
		} finally {
			// destroy runs even when reading throws. A failure in exec propagates before any
			// process exists.
			process.destroy();// 结束进程并关闭它的输入输出流
		}

	}


	/**
	 * 获取以太网mac地址
	 */
	public static String getEthernetMac() {
		String macSerial = "";
		Process pp = null;
		try {
			// Each output line is trimmed and appended. An IOException returns whatever was
			// gathered so far, which is empty if nothing was read.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line;
			while ((line = input.readLine()) != null) {
				macSerial += line.trim();
			}
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}
	
	/**
	 * 获取设备IMEI，去掉空格
	 */
	public static String getImei(Context context) {
		String imei;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A failure here, such as a missing phone-state permission, is caught below and turned
			// into an empty string.
			String deviceId = telephonyManager.getDeviceId();
			if (null != deviceId && deviceId.length() > 0) {
				deviceId = deviceId.replace(" ", "");
				imei = deviceId;
			} else {
				imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		return imei;
	}
	
	public static String getPingHost() {
		PayLogUtils.d("pingHost----", pingHost);
		return pingHost;
	}

	/**
	 * 获取wifiMac地址
	 */
	public static String getWifiMac(Context context) {
		// Unlike the other getters this method has no try block, so a failure from the Wi-Fi
		// service reaches the caller; getUniqueId catches it.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			String macAddress = info.getMacAddress();
			if (macAddress != null && macAddress.length() > 0) {
				return macAddress;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}


}
