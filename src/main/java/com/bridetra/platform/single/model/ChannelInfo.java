/*
 * Reads the channel id and pay code from one item object. Missing fields become empty strings
 * through optString.
 */
package com.bridetra.platform.single.model;

import org.json.JSONObject;

/**
 * 支付渠道中一个金额的计费信息
 */
public class ChannelInfo {

	private String channelId;

	private String payCode;

	public ChannelInfo(JSONObject json) {
		channelId = json.optString("channelid");
		payCode = json.optString("paycode");
	}

	public String getChannelId() {
		return channelId;
	}

	public String getPayCode() {
		return payCode;
	}
}
