/*
 * Lets the payment screen supply its messages and react to order progress. The default methods map
 * onto the abstract ones, so implementers need only the six abstract methods.
 */
package com.bridetra.platform.single.callback;

/**
 * 支付界面接收订单处理进度的接口
 */
public interface PaymentCallback {

	String getStartMessage();

	String getSuccessMessage();

	String getFailedMessage();

	void onProgress(int progress);

	void onRequestFinished();

	void closePage();

	/**
	 * 订单失败时展示的信息，即失败信息
	 */
	default String getErrorMessage() {
		return getFailedMessage();
	}

	/**
	 * 订单已支付
	 */
	default void onPaid() {
		onRequestFinished();
	}

	/**
	 * 订单处理结束，关闭支付界面
	 */
	default void onFinish() {
		closePage();
	}
}
