/*
 * Reads one payment service's name from server JSON; a missing name yields an empty string.
 */
package com.bridetra.platform.single.model;

import org.json.JSONObject;

/**
 * 服务器下发的一项支付服务
 */
public class PayItem {

	public String name;

	public PayItem(JSONObject json) {
		name = json.optString("name");
	}
}
