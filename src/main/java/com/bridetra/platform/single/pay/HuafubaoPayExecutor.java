/*
 * Runs a plugin payment. pay first has HuafubaoUpdater check for the service and install it if
 * needed. Only when it is already installed does the order get stored and the plugin get the order
 * id, price, pay code and extra info.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;

import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.update.HuafubaoUpdater;
import com.dallanex.huafubao.plugin.android.intf.Huafubao;

/**
 * 话付宝：没有安装话付宝服务时交给 HuafubaoUpdater 安装；已安装时订单存入本地库，由插件弹出支付框，
 * 支付结果经 onActivityResult(5554) 回到支付界面
 */
class HuafubaoPayExecutor extends PayExecutor {

	@Override
	public void pay(Activity activity, PaymentOrder order, String payCode, String extInfo) {
		boolean installed = new HuafubaoUpdater(activity).checkAndInstall();
		// Called before the install check, so the progress dialog ends on both the install path
		// and the pay path.
		finishRequest(order);
		if (!installed) {
			return;
		}
		// Storing first makes sure getOrderId below is not null when the plugin receives it.
		store(order);
		new Huafubao(activity).pay(order.getOrderId(), order.getPrice(), payCode, extInfo);
	}
}
