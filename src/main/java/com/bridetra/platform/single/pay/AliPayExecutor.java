/*
 * Submits an Alipay order. pay calls store first, so the order has an id and start time before
 * submitOrder sends it with the shared submitted callback.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;

import com.bridetra.platform.single.order.PaymentOrder;

/**
 * 支付宝：订单存入本地库并提交到服务器，服务器应答后结束进度框，再等支付宝在服务器上给出结果，
 * 未支付（超时仍在处理中或失败）经 PaymentOrder 报为失败
 */
class AliPayExecutor extends PayExecutor {

	@Override
	public void pay(Activity activity, PaymentOrder order) {
		// Must come before submitOrder; an order with no id gets one here.
		store(order);
		order.submitOrder(submitted(order));
	}
}
