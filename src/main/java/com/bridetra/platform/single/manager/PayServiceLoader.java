/*
 * Requests the app's enabled payment services once per init. On a response with error code 0, it
 * replaces the in-memory payServices list. Failed requests, progress and events are ignored, so
 * the previous list stays in place.
 */
package com.bridetra.platform.single.manager;

import android.content.Context;

import com.bridetra.platform.single.model.PayItem;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.ChannelListResponse;
import com.bridetra.platform.single.request.OrderRequestBuilder;

import java.util.ArrayList;

/**
 * 从服务器取本应用开通的支付服务
 */
public class PayServiceLoader implements HttpCallback {

	private static PayServiceLoader instance = null;

	private ArrayList<PayItem> payServices = new ArrayList<PayItem>();

	private PayServiceLoader() {
	}

	public synchronized static PayServiceLoader getInstance() {
		if (null == instance) {
			instance = new PayServiceLoader();
		}
		return instance;
	}

	public void init(Context context) {
		// The context argument is not used. The common request body comes from
		// OrderRequestBuilder.
		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/getPayServices", 6,
				OrderRequestBuilder.getInstance().buildCommonRequest(), this);
	}

	@Override
	public void onResponse(int requestType, BaseResponse response, int orderType) {
		if (response.getErrorCode() == 0) {
			// Replaced as a whole, so services from an earlier response are dropped.
			payServices = ((ChannelListResponse) response).getChannels();
		}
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
