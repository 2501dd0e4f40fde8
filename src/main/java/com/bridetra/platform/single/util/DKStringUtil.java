/*
 * Exposes one native method; calling it before its library is loaded throws UnsatisfiedLinkError.
 */
package com.bridetra.platform.single.util;

/**
 * 本地库dkunique提供的字符串（统计与推送服务的key，以;分隔）；库由DKPlatformImpl加载
 */
public class DKStringUtil {

	public static native String getFormatString();
}
