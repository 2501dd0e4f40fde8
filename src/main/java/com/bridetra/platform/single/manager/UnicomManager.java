/*
 * Asks the server once per init which channel this card should use, and stores a non-empty answer
 * in PreferenceStore under the IMSI. setImsi must be called before the response arrives, since the
 * key is read at that point.
 */
package com.bridetra.platform.single.manager;

import android.content.Context;

import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.StringResponse;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.util.PreferenceStore;

/**
 * 向服务器查询联通卡应使用的计费通道（sfdx、cuhj或alipay），结果以IMSI为键存入本地
 */
public class UnicomManager implements HttpCallback {

	private static UnicomManager instance = null;

	private Context context;

	private String imsi;

	private UnicomManager() {
	}

	public synchronized static UnicomManager getInstance() {
		if (null == instance) {
			instance = new UnicomManager();
		}
		return instance;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void init(Context context) {
		// Kept for onResponse, which runs later.
		this.context = context.getApplicationContext();
		HttpClient.getInstance().sendRequest("https://sdk-server.example/standalone/unicomChannel", 101,
				OrderRequestBuilder.getInstance().buildCommonRequest(), this);
	}

	@Override
	public void onResponse(int requestType, BaseResponse response, int orderType) {
		String channel = ((StringResponse) response).getText();
		// An empty answer leaves any channel stored earlier in place.
		if (response.getErrorCode() == 0 && !"".equals(channel)) {
			PreferenceStore.getInstance(context).put(imsi, channel);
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
