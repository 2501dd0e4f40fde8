/*
 * Static, mutable settings shared across the platform, filled during initialization and read
 * elsewhere. Defaults such as the empty operator and orientation -1 hold until init runs.
 */
package com.bridetra.platform.single.config;

import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.model.ChannelConfig;

import java.util.ArrayList;

/**
 * 平台运行时的配置，初始化时填入
 */
public class PayConfig {

	/**
	 * 联通短信需拆分发送的金额（元）
	 */
	public enum AmountType {
		/**
		 * getValue returns the amount in yuan, 4 or 6.
		 */
		CUAmountFour(4), CUAmountSix(6);

		private final int value;

		AmountType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static String appId;

	public static String appKey;

	public static String appSecret;

	public static DKPlatformSettings.SdkMode sdkMode;

	public static String deviceModel;

	/** manifest中meta-data dksdk_channel的值 */
	public static String channel = "";

	/** 游戏设置的屏幕方向，0横屏 1竖屏，-1未设置 */
	public static int orientation = -1;

	/** 支付界面的屏幕方向，999表示不改变 */
	public static int screenOrientation = 999;

	/** 运营商代码 cm/cu/ct，未知为空 */
	public static String operator = "";

	/**
	 * Set by ConfigLoader to the same value as operator.
	 */
	public static String operatorCode = "";

	public static ArrayList<ChannelConfig> smsChannelList;

	public static ChannelConfig otherChannelConfig;
}
