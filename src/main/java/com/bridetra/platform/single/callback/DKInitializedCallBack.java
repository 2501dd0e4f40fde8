/*
 * Implemented by the game and handed to init. Confirmed orders and the received list are reported
 * through it.
 */
package com.bridetra.platform.single.callback;

import java.util.ArrayList;

/**
 * 初始化回调，由游戏在init时传入
 */
public interface DKInitializedCallBack {

	/**
	 * 本地未确认的订单经服务器确认为已支付
	 */
	void onOrderPaymentSuccess(String orderId, String itemId, String price);

	void onNonConsumerListReceived(ArrayList<String> list);
}
