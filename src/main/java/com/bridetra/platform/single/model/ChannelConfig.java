/*
 * Parses one channel object from JSON. Parsing errors are logged, and whatever was read up to that
 * point is kept.
 */
package com.bridetra.platform.single.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 一个支付渠道的配置：渠道名与按金额（字符串）索引的计费信息，
 * 例如 {"name":"cu_sfdx","items":[{"price":"6","channelid":"1","paycode":"001"}]}
 */
public class ChannelConfig {

	public String name = "";

	public HashMap<String, ChannelInfo> channelInfoMap = new HashMap<String, ChannelInfo>();

	public ChannelConfig(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			name = obj.optString("name");
			JSONArray items = obj.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// A repeated price overwrites the earlier item. An item without a price throws and
				// stops the loop, and earlier items are kept.
				channelInfoMap.put(item.getString("price"), new ChannelInfo(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
