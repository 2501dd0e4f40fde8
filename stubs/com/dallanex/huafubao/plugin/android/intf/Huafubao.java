/*
 * Stand-in for the Huafubao payment plugin's entry class (outside code, not part of this project).
 * Only the members the project calls. pay shows the plugin's dialog; its button starts the Huafubao
 * app for result 5554. The stand-in decides nothing: no answer comes back unless the host (a test's
 * own call) returns a result to the activity, so an order stays unpaid by default.
 */
package com.dallanex.huafubao.plugin.android.intf;

import android.app.Activity;
import android.content.Intent;

public class Huafubao {

	static final String HUAFUBAO_PACKAGE = "com.dallanex.huafubao";
	static final int REQUEST_CODE = 5554;

	final Activity activity;
	public PayInfo payInfo;

	public Huafubao(Activity activity) {
		this.activity = activity;
	}

	public void pay(String order, String amount, String payCode, String extInfo) {
		payInfo = new PayInfo();
		payInfo.order = order;
		payInfo.amount = amount;
		payInfo.payCode = payCode;
		new PayDialogHolder(this).show(activity);
	}

	static void handleDialogClick(Huafubao huafubao, String order) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(HUAFUBAO_PACKAGE);
		intent.putExtra("order", order);
		intent.putExtra("amount", huafubao.payInfo.amount);
		intent.putExtra("payCode", huafubao.payInfo.payCode);
		huafubao.activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static class PayInfo {
		public String order;
		String amount;
		String payCode;
	}
}
