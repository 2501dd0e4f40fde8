/*
 * Builds request bodies as JSON: the common device and app parameters from RequestParams at the
 * top level, plus an optional "data" object of key-value pairs. The order methods differ only in
 * the status they put in data.
 */
package com.bridetra.platform.single.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成发往平台服务器的请求体（JSON）：公共参数，业务数据在data中
 */
public class OrderRequestBuilder {

	private static OrderRequestBuilder instance = null;

	private OrderRequestBuilder() {
	}

	public synchronized static OrderRequestBuilder getInstance() {
		if (null == instance) {
			instance = new OrderRequestBuilder();
		}
		return instance;
	}

	/**
	 * Activation sends only the common parameters, with no "data" key.
	 */
	public String buildActiveRequest() {
		return buildCommonRequest();
	}

	/**
	 * 只带公共参数的请求
	 */
	public String buildCommonRequest() {
		return build();
	}

	/**
	 * 下单，订单状态为处理中(1)
	 */
	public String buildMakeOrderBody(String channel, String orderId, String price, String itemId, String payload,
			String desc) {
		// The status is the number 1, not a string.
		return buildOrderBody(channel, orderId, price, itemId, payload, desc, 1);
	}

	/**
	 * 确认订单已支付(3)
	 */
	public String buildConfirmOrderBody(String channel, String orderId, String price, String itemId, String payload,
			String desc) {
		// Same fields as a new order; only status 3 differs.
		return buildOrderBody(channel, orderId, price, itemId, payload, desc, 3);
	}

	/**
	 * The body has the common parameters plus data {"orderid": orderId}.
	 */
	public String buildQueryOrderBody(String orderId) {
		return build("orderid", orderId);
	}

	private String buildOrderBody(String channel, String orderId, String price, String itemId, String payload,
			String desc, int status) {
		// Every value is a string except status, which goes out as a JSON number.
		return build("paychannel", channel, "orderid", orderId, "price", price, "itemid", itemId,
				"payload", payload, "desc", desc, "status", status);
	}

	/**
	 * @param data 业务数据的键值对，依次为键、值
	 */
	private String build(Object... data) {
		// data alternates key and value. For example build("orderid", "A1") gives {...common,
		// "data":{"orderid":"A1"}}. An odd count throws ArrayIndexOutOfBoundsException, and a
		// non-String key throws ClassCastException.
		try {
			JSONObject json = RequestParams.toJson();
			// With no pairs the "data" key is left out entirely, not sent as an empty object.
			if (data.length > 0) {
				JSONObject dataJson = new JSONObject();
				for (int i = 0; i < data.length; i += 2) {
					// A null value removes the key in org.json, so null fields are left out of
					// data.
					dataJson.put((String) data[i], data[i + 1]);
				}
				json.put("data", dataJson);
			}
			return json.toString();
		} catch (JSONException e) {
			// Turns the checked JSONException into an unchecked one, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
