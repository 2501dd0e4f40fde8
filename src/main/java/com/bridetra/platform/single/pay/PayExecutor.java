/*
 * Base class and shared helpers for the payment methods. store prepares and persists an order.
 * submitted gives the callback that ends the progress dialog and starts queryResult on success, or
 * hands the failure to the order. queryResult checks the server status once now and possibly once
 * more after the timeout.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.util.RandomUtils;

/**
 * 一种支付方式的执行者。每种方式只实现它用到的 pay，结果经 PaymentOrder 报给支付回调
 */
public abstract class PayExecutor {

	/**
	 * 等待支付方在服务器上给出结果的时间
	 */
	public static final int RESULT_TIMEOUT_MILLIS = 15000;

	/**
	 * 查询订单状态；若仍未支付也未失败，等待 RESULT_TIMEOUT_MILLIS 后按超时再查一次，
	 * 结果由 PaymentOrder 报给支付回调
	 */
	public static void queryResult(final PaymentOrder order) {
		// The first query starts at once; its result updates order.status, which the delayed check
		// reads.
		order.queryOrderStatus();
		// A new main-looper handler is built per call, so the delayed check runs on the UI thread
		// whatever thread called this.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// If status is not "2" or "3" after 15 s, the order is marked timedOut and queried
				// a second time. An order never gets more than two queries from one call.
				if (!"2".equals(order.status) && !"3".equals(order.status)) {
					order.timedOut = true;
					order.queryOrderStatus();
				}
			}
		}, RESULT_TIMEOUT_MILLIS);
	}

	/**
	 * 订单存入本地库，没有订单号时取随机号
	 */
	public static void store(PaymentOrder order) {
		// Only an order without an id gets a random 16-character one; an existing id is kept.
		if (order.getOrderId() == null) {
			order.setOrderId(RandomUtils.randomString(16));
		}
		// The start time is overwritten on every call, so calling store twice restarts the order's
		// clock.
		order.setStartTime(System.currentTimeMillis());
		order.persist();
	}

	/**
	 * The null guard lets orders without a payment callback pass through.
	 */
	static void finishRequest(PaymentOrder order) {
		if (order.callback != null) {
			order.callback.onRequestFinished();
		}
	}

	/**
	 * 订单提交到服务器后：应答到达即结束进度框并查询结果，失败经 PaymentOrder 报给支付回调
	 */
	public static HttpCallback submitted(final PaymentOrder order) {
		return new HttpCallback() {
			@Override
			public void onResponse(int requestType, BaseResponse response, int orderType) {
				// The reply body is ignored: any 200 reply that parses counts as submitted, and
				// the server's errorCode is not checked here.
				finishRequest(order);
				queryResult(order);
			}

			@Override
			public void onRequestFailed(int requestType, int orderType, int code, String message) {
				// Ends the progress dialog before the failure is reported, so the order's failure
				// handling never finds the dialog still open.
				finishRequest(order);
				order.onRequestFailed(requestType, orderType, code, message);
			}

			@Override
			public void onProgress(long progress, long total, int orderType) {
			}

			@Override
			public void onEvent(HttpCallback.RequestState requestStatus, int orderType) {
			}
		};
	}

	/**
	 * 支付宝：订单提交到服务器
	 */
	public void pay(Activity activity, PaymentOrder order) {
	}

	/**
	 * 短信：把计费代码发到通道号码
	 */
	public void pay(Activity activity, String number, String payCode, PaymentOrder order) {
	}

	/**
	 * 话付宝：由插件完成支付
	 */
	public void pay(Activity activity, PaymentOrder order, String payCode, String extInfo) {
	}
}
