/*
 * Filters the channel list last fetched by PayChannelLoader for the payment screen, mapping each
 * channel name to an operator code. Every method rereads that shared list. Results therefore
 * change when a newer server response arrives, and are empty before the first one.
 */
package com.bridetra.platform.single.data;

import android.content.Context;

import com.bridetra.platform.single.manager.PayChannelLoader;
import com.bridetra.platform.single.model.ChannelConfig;
import com.bridetra.platform.single.util.OperatorUtils;

import java.util.ArrayList;

/**
 * 支付界面用的渠道数据，取自服务器下发的支付渠道配置（PayChannelLoader）。
 * 短信渠道按名称归属运营商：mm、hfb 为移动(cm)，cu_ 开头和 cuhj 为联通(cu)，ct_ 开头为电信(ct)；
 * 名为 yeepay 的配置是充值卡渠道，其余不是短信渠道
 */
public class PaymentDataManager {

	private static PaymentDataManager instance = null;

	private final Context context;

	private PaymentDataManager(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilt when called with a different application context, so the instance always follows the
	 * current application.
	 */
	public synchronized static PaymentDataManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (null == instance || instance.context != appContext) {
			instance = new PaymentDataManager(appContext);
		}
		return instance;
	}

	/**
	 * 渠道名所属的运营商代码，不是短信渠道时为空串
	 */
	static String getOperatorCode(String channelName) {
		if ("mm".equals(channelName) || "hfb".equals(channelName)) {
			return "cm";
		}
		// cuhj needs its own check because it has no cu_ prefix.
		if ("cuhj".equals(channelName) || channelName.startsWith("cu_")) {
			return "cu";
		}
		if (channelName.startsWith("ct_")) {
			return "ct";
		}
		return "";
	}

	/**
	 * 本机运营商的短信渠道，按服务器下发的顺序；运营商未知时为全部短信渠道
	 */
	public ArrayList<ChannelConfig> getSmsChannelConfigs() {
		String operatorCode = OperatorUtils.getOperatorCode(context);
		ArrayList<ChannelConfig> configs = new ArrayList<ChannelConfig>();
		for (ChannelConfig config : PayChannelLoader.getInstance().getPayChannels()) {
			String code = getOperatorCode(config.name);
			// Example: with local code cu, cu_sfdx and cuhj are kept and mm is dropped. With an
			// empty local code, both cu channels and mm are kept. yeepay is always dropped, since
			// its own code is empty.
			if (!"".equals(code) && ("".equals(operatorCode) || operatorCode.equals(code))) {
				configs.add(config);
			}
		}
		return configs;
	}

	/**
	 * 充值卡渠道的配置，没有时为 null
	 */
	public ChannelConfig getOtherChannelConfig() {
		for (ChannelConfig config : PayChannelLoader.getInstance().getPayChannels()) {
			if ("yeepay".equals(config.name)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * 有短信渠道支持此金额的运营商代码，依次为 cm、cu、ct
	 */
	public ArrayList<String> getChannelNames(String price) {
		ArrayList<String> names = new ArrayList<String>();
		for (String operatorCode : new String[] { "cm", "cu", "ct" }) {
			for (ChannelConfig config : PayChannelLoader.getInstance().getPayChannels()) {
				// Prices are compared as exact strings, so "6" and "6.0" differ. break stops at
				// the first match, so each code appears at most once.
				if (operatorCode.equals(getOperatorCode(config.name)) && config.channelInfoMap.containsKey(price)) {
					names.add(operatorCode);
					break;
				}
			}
		}
		return names;
	}
}
