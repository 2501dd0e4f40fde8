/*
 * Reports whether the device has a usable network, through the platform's application context and
 * the connectivity service. Both checks read as false when the context, the manager or the active
 * network is missing.
 */
package com.bridetra.platform.single.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.single.DKPlatform;

/**
 * 检查平台所在设备的网络状态
 */
public class NetworkChecker {

	/**
	 * Yields null, not an exception, before the platform has a context or when no network is
	 * active.
	 */
	private static NetworkInfo getActiveNetworkInfo() {
		Context context = DKPlatform.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		// isAvailable means a connection is possible; isConnected below means one is up, so the
		// two can differ.
		return info != null && info.isAvailable();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
