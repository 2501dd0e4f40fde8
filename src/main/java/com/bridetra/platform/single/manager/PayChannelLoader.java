/*
 * Requests the channel configuration once per init and keeps the last successful result in memory
 * for PaymentDataManager. It also saves the two cu limit values through PreferenceStore. The
 * request goes out asynchronously through HttpClient, so getPayChannels returns an empty list
 * until a response with error code 0 arrives. Failures and progress events are ignored and keep
 * the previous list.
 */
package com.bridetra.platform.single.manager;

import android.content.Context;

import com.bridetra.platform.single.model.ChannelConfig;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PayChannelConfig;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 从服务器取支付渠道配置：渠道列表留给支付界面，联通两种通道的限次存入本地
 */
public class PayChannelLoader implements HttpCallback {

	private static PayChannelLoader instance = null;

	private Context context;

	private ArrayList<ChannelConfig> payChannels = new ArrayList<ChannelConfig>();

	private PayChannelLoader() {
	}

	public synchronized static PayChannelLoader getInstance() {
		if (null == instance) {
			instance = new PayChannelLoader();
		}
		return instance;
	}

	public void init(Context context) {
		// Stored before sending, because onResponse needs it to open PreferenceStore.
		this.context = context.getApplicationContext();
		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/getPayChannels", 5,
				OrderRequestBuilder.getInstance().buildCommonRequest(), this);
	}

	/**
	 * 最近一次取到的支付渠道
	 */
	public ArrayList<ChannelConfig> getPayChannels() {
		// Returns the live list, not a copy. Changes made by a caller affect every later reader
		// until the next response replaces the list.
		return payChannels;
	}

	@Override
	public void onResponse(int requestType, BaseResponse response, int orderType) {
		if (response.getErrorCode() != 0) {
			return;
		}
		// Assumes a successful response to this request is a PayChannelConfig.
		PayChannelConfig config = (PayChannelConfig) response;
		payChannels = config.getPayChannels();
		PreferenceStore store = PreferenceStore.getInstance(context);
		store.put("cu_hj_limits", config.getCuHjLimit());
		store.put("cu_sfdx_limits", config.getCuSfdxLimit());
	}

	@Override
	public void onRequestFailed(int requestType, int orderType, int code, String message) {
	}

	@Override
	public void onProgress(long progress, long total, int orderType) {
	}

	@Override
	public void onEvent(HttpCallback.RequestState requestStatus, int orderType) {
	}
}
