/*
 * Maps a payment type to a new executor on every call; executors keep no state of their own.
 */
package com.bridetra.platform.single.pay;

/**
 * 按支付方式取得执行者
 */
public class PayExecutorFactory {

	public enum PayType {
		SMSPayment, Alipayment, HuafubaoPayment
	}

	public static PayExecutor getExecutor(PayType type) {
		switch (type) {
		case SMSPayment:
			return new SmsPayExecutor();
		case Alipayment:
			return new AliPayExecutor();
		// Covers HuafubaoPayment and any other value. A null type throws NullPointerException at
		// the switch.
		default:
			return new HuafubaoPayExecutor();
		}
	}
}
