/*
 * Reads SIM data through the telephony service: the IMSI, whether the SIM is ready, and the
 * carrier. getOperator matches the MCC+MNC prefix to an Operator value, and getOperatorCode turns
 * it into a short code for requests.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 根据SIM卡判断运营商
 */
public class OperatorUtils {

	public enum Operator {
		ChinaMobile, ChinaUnicom, ChinaTelcom, UNKNOWN
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		// Calls are made directly on this result, so a device without the telephony service would
		// throw NullPointerException in isSimReady and getOperator.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 取不到（无卡或无权限）时为空串
	 */
	public static String getImsi(Context context) {
		try {
			// Throws SecurityException without the phone-state permission; the catch turns that
			// and any other error into an empty string.
			String imsi = getTelephonyManager(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isSimReady(Context context) {
		// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
		return getTelephonyManager(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 按SIM卡的MCC+MNC（取不到时按IMSI前缀）判断
	 */
	public static Operator getOperator(Context context) {
		String code = getTelephonyManager(context).getSimOperator();
		// A null or short SIM operator code, under 5 characters, falls back to the IMSI, whose
		// first five digits hold the same prefix.
		if (code == null || code.length() < 5) {
			code = getImsi(context);
		}
		// Prefix match, so a full IMSI such as "46001..." also matches; the groups are checked in
		// order and the first match wins.
		if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46007")) {
			return Operator.ChinaMobile;
		}
		if (code.startsWith("46001") || code.startsWith("46006")) {
			return Operator.ChinaUnicom;
		}
		if (code.startsWith("46003") || code.startsWith("46005") || code.startsWith("46011")) {
			return Operator.ChinaTelcom;
		}
		// Any unmatched code, including an empty one when nothing could be read, ends here.
		return Operator.UNKNOWN;
	}

	/**
	 * cm、cu、ct，未知运营商为空串
	 */
	public static String getOperatorCode(Context context) {
		switch (getOperator(context)) {
		case ChinaMobile:
			return "cm";
		case ChinaUnicom:
			return "cu";
		case ChinaTelcom:
			return "ct";
		// UNKNOWN maps to an empty string, which is what RequestParams sends as the operator.
		default:
			return "";
		}
	}

	/**
	 * 服务器为本卡指定的联通计费通道存于此键下（即IMSI）
	 */
	public static String getOperatorKey(Context context) {
		// Returns exactly getImsi, so it is empty under the same conditions.
		return getImsi(context);
	}
}
