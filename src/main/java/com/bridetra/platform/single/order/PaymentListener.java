/*
 * Contract for checking an order's status on the server and deleting its local record.
 */
package com.bridetra.platform.single.order;

/**
 * 订单支付状态的处理：查询服务器上的状态，失败时移出本地库
 */
public interface PaymentListener {

	void queryOrderStatus();

	boolean removeFromDb();
}
