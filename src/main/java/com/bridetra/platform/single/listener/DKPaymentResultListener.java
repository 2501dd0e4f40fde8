/*
 * Implemented by the game to receive the outcome of each order. Only cancellation reports the item
 * id without an order id.
 */
package com.bridetra.platform.single.listener;

/**
 * 支付结果回调，由游戏设置
 */
public interface DKPaymentResultListener {

	void onPaymentSuccess(String orderId, String itemId);

	void onPaymentFailed(String orderId, String itemId, int code, String message);

	void onPaymentException(String orderId, String itemId, int code, String message);

	void onPaymentCanceled(String itemId);
}
