/*
 * Immutable holder for the values the game passes at init: app credentials, screen orientation and
 * SDK mode. All are fixed by the constructor and read through getters.
 */
package com.bridetra.platform.single.callback;

/**
 * 游戏传给平台的设置信息
 */
public class DKPlatformSettings {

	public enum SdkMode {
		/**
		 * The only mode defined.
		 */
		SDK_PAY
	}

	private String appId;

	private String appKey;

	private String appSecret;

	private int orientation;

	private SdkMode sdkMode;

	public DKPlatformSettings(String appId, String appKey, String appSecret, int orientation, SdkMode sdkMode) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.orientation = orientation;
		this.sdkMode = sdkMode;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public int getOrientation() {
		return orientation;
	}

	public SdkMode getSdkMode() {
		return sdkMode;
	}
}
