/*
 * Reads an order's id and status from server JSON; a missing key yields an empty string or 0.
 */
package com.bridetra.platform.single.model;

import org.json.JSONObject;

/**
 * 服务器返回的订单信息
 */
public class OrderInfo {

	public String orderId;

	public int status;

	public OrderInfo(JSONObject json) {
		orderId = json.optString("orderid");
		status = json.optInt("status");
	}
}
