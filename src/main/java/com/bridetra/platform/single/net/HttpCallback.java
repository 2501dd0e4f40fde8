/*
 * Receives a request's outcome. HttpClient posts only onResponse or onRequestFailed, always on the
 * main thread and always with orderType 0; it never calls onProgress or onEvent.
 */
package com.bridetra.platform.single.net;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * 网络请求的结果回调，在主线程调用
 */
public interface HttpCallback {

	enum RequestState {
	}

	void onRequestFailed(int requestType, int orderType, int code, String message);

	void onResponse(int requestType, BaseResponse response, int orderType);

	void onProgress(long progress, long total, int orderType);

	void onEvent(RequestState requestStatus, int orderType);
}
