/*
 * Contract for an order that can be saved locally and then sent to the server with a result
 * callback.
 */
package com.bridetra.platform.single.order;

import com.bridetra.platform.single.net.HttpCallback;

/**
 * 订单的保存与提交
 */
public interface OrderListener {

	boolean persist();

	void submitOrder(HttpCallback callback);
}
