/*
 * Numeric codes shared across the platform's payment flow.
 */
package com.bridetra.platform.single.util;

public class CommonConstants {

	/** 支付渠道不支持该金额 */
	public static final int ERROR_CHANNEL_AMOUNT = 2004;
}
