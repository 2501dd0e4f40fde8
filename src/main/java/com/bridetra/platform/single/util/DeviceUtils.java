/*
 * Small helpers for the device's IMSI and the current local time as text.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

import com.bridetra.platform.single.DKPlatform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息与时间格式
 */
public class DeviceUtils {

	/**
	 * 平台所在设备的IMSI，取不到时为空串
	 */
	public static String getImsi() {
		Context context = DKPlatform.getInstance().getApplicationContext();
		// Uses the platform's context; before one exists the result is an empty string instead of
		// an error.
		return context == null ? "" : OperatorUtils.getImsi(context);
	}

	public static String getCurrentTime() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the digits ASCII, as in "2000-01-31 08:05:09".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
