/*
 * Carries the game's item id, whole-number price and item name as a Serializable value, so it can
 * travel to the payment screens as an Intent extra.
 */
package com.bridetra.platform.single.model;

import java.io.Serializable;

/**
 * 游戏发起的一次支付：游戏订单号、金额（元）与商品描述，传给支付界面
 */
public class PayOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;

	private int price;

	private String itemName;

	public PayOrder(String itemId, int price, String itemName, boolean showResultToast, boolean showLoading) {
		this.itemId = itemId;
		this.price = price;
		this.itemName = itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public int getPrice() {
		return price;
	}

	public String getItemName() {
		return itemName;
	}

	/**
	 * 透传给支付方的附加信息：游戏订单号
	 */
	public String getExtInfo() {
		// Returns the same value as getItemId, so the item id doubles as the extra info passed to
		// the payer.
		return itemId;
	}
}
