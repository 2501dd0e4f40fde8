/*
 * Holds app and device fields that init fills once from a Context. toJson merges them with
 * PayConfig values into a new JSON object for each request. Until init runs, the package, version,
 * IMSI and operator are sent as empty strings.
 */
package com.bridetra.platform.single.request;

import android.content.Context;
import android.os.Build;

import com.bridetra.platform.single.config.PayConfig;
import com.bridetra.platform.single.util.OperatorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个请求都带的应用与设备参数，初始化时采集
 */
public class RequestParams {

	/**
	 * Start as empty strings, so toJson gives valid JSON even before init.
	 */
	private static String packageName = "";

	private static String versionName = "";

	private static String imsi = "";

	private static String operator = "";

	public static void init(Context context) {
		packageName = context.getPackageName();
		try {
			// If the package lookup fails, versionName keeps its previous value, an empty string
			// on first init.
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read once here; a SIM change after init is not picked up until init runs again.
		imsi = OperatorUtils.getImsi(context);
		operator = OperatorUtils.getOperatorCode(context);
	}

	/**
	 * Each call returns a new object, so OrderRequestBuilder can add "data" without affecting
	 * other requests. PayConfig fields are read at call time.
	 */
	static JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appid", PayConfig.appId);
		json.put("appkey", PayConfig.appKey);
		json.put("channel", PayConfig.channel);
		json.put("package", packageName);
		json.put("version", versionName);
		json.put("imsi", imsi);
		json.put("operator", operator);
		json.put("model", PayConfig.deviceModel);
		json.put("os", Build.VERSION.RELEASE);
		return json;
	}
}
