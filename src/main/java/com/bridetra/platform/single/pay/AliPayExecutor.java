package com.bridetra.platform.single.pay;

import android.app.Activity;

import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.util.RandomUtils;

/**
 * 支付宝：订单存入本地库并提交到服务器，服务器应答后结束进度框，再等支付宝在服务器上给出结果，
 * 未支付（超时仍在处理中或失败）经 PaymentOrder 报为失败
 */
class AliPayExecutor extends PayExecutor {

	@Override
	public void pay(Activity activity, final PaymentOrder order) {
		if (order.getOrderId() == null) {
			order.setOrderId(RandomUtils.randomString(16));
		}
		order.setStartTime(System.currentTimeMillis());
		order.persist();
		order.submitOrder(new HttpCallback() {
			@Override
			public void onResponse(int requestType, BaseResponse response, int orderType) {
				finishRequest(order);
				queryResult(order);
			}

			@Override
			public void onRequestFailed(int requestType, int orderType, int code, String message) {
				finishRequest(order);
				order.onRequestFailed(requestType, orderType, code, message);
			}

			@Override
			public void onProgress(long progress, long total, int orderType) {
			}

			@Override
			public void onEvent(HttpCallback.RequestState requestStatus, int orderType) {
			}
		});
	}

	static void finishRequest(PaymentOrder order) {
		if (order.callback != null) {
			order.callback.onRequestFinished();
		}
	}
}
