/*
 * Recharge-card payment screen. onCreate reads the PayOrder extra and shows the price and item
 * name. doRechargeCardPayment checks the fields, builds and stores a PaymentOrder, opens a
 * progress dialog and posts a make-order request of type 3. As the order's PaymentCallback, the
 * activity supplies messages and closes itself and the pay center when the order completes.
 */
package com.bridetra.platform.single.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.model.PayOrder;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.pay.PayExecutor;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtils;

/**
 * 充值卡（易宝）支付：收下卡号和密码，以 yeepay 渠道的 PaymentOrder 把订单连同卡信息提交到服务器，
 * 再等充值结果（PayExecutor.queryResult，超时按失败）。结果经 PaymentOrder 报给支付回调
 */
public class YeePaymentCenterActivity extends DKBaseActivity implements PaymentCallback {

	static final String MAKE_ORDER_URL = "https://gamesdk.example/standalone/makeOrder";

	/**
	 * Set in onCreate from the "good" extra; must be present, or the hint line below throws
	 * NullPointerException.
	 */
	PayOrder payOrder;
	/**
	 * Stays null until the user submits; onDestroy checks it before dismissing.
	 */
	PaymentOrder payRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payOrder = (PayOrder) getIntent().getSerializableExtra("good");
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "dk_payment_yeepay"));
		TextView itemName = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "itemName"));
		// The hint string is formatted with the price first, then the item name.
		itemName.setText(getString(ResourceUtil.getStringId(getApplicationContext(), "dk_payment_hint"),
				payOrder.getPrice(), payOrder.getItemName()));
	}

	public void doRechargeCardPayment(View view) {
		String cardNo = ((EditText) findViewById(ResourceUtil.getViewId(getApplicationContext(), "etCardNo")))
				.getText().toString().trim();
		String cardPassword = ((EditText) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"etCardPassword"))).getText().toString().trim();
		// The fields are trimmed first, so input of only spaces also shows the empty-card toast
		// for 1000 ms.
		if (cardNo.length() == 0 || cardPassword.length() == 0) {
			ToastUtils.show(this, ResourceUtil.getStringId(this, "dk_yeepay_card_empty"), 1000);
			return;
		}
		payRequest = new PaymentOrder(getApplicationContext());
		payRequest.setChannel("yeepay");
		// Price goes into the order as text, for example 6 becomes "6".
		payRequest.setPrice(payOrder.getPrice() + "");
		payRequest.setItemId(payOrder.getItemId());
		payRequest.setDescription(payOrder.getItemName());
		payRequest.itemName = "";
		payRequest.setStatus("0");
		// Card number and password travel together as one payload, joined by a semicolon, for
		// example "123;456".
		payRequest.setPayload(cardNo + ";" + cardPassword);
		payRequest.setCallback(this);
		// Must come before the body is built: it gives the order its id and start time, so orderId
		// is not null in the request.
		PayExecutor.store(payRequest);
		// Neither indeterminate nor cancelable by the user, so the dialog stays until the order
		// itself dismisses it or the activity is destroyed.
		payRequest.progressDialog = ProgressDialog.show(this, null,
				getString(ResourceUtil.getStringId(this, "dk_payment_upload_order")), true, false);

		String body = OrderRequestBuilder.getInstance().buildMakeOrderBody(payRequest.channel, payRequest.orderId,
				payRequest.price, payRequest.itemId, payRequest.payload, payRequest.description);
		// Type 3 makes HttpClient parse the reply as an OrderResponse. submitted then ends the
		// request and polls for the card result.
		HttpClient.getInstance().sendRequest(MAKE_ORDER_URL, 3, body, PayExecutor.submitted(payRequest));
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog even mid-payment, so it does not outlive the window.
		if (payRequest != null) {
			payRequest.dismissProgress();
		}
		super.onDestroy();
	}

	@Override
	public String getStartMessage() {
		// Returning null here and for the success message means no start or success text is
		// supplied, only the failure text.
		return null;
	}

	@Override
	public String getSuccessMessage() {
		return null;
	}

	@Override
	public String getFailedMessage() {
		return getString(ResourceUtil.getStringId(this, "dk_payment_order_failed"));
	}

	@Override
	public void onProgress(int progress) {
	}

	/**
	 * 进度框留到充值结果，由 PaymentOrder 关闭
	 */
	@Override
	public void onRequestFinished() {
	}

	/**
	 * 订单完成后关闭本界面和支付界面
	 */
	@Override
	public void closePage() {
		// Finishes the pay center first, if it is still alive, then this screen.
		if (DKPayCenterActivity.instance != null) {
			DKPayCenterActivity.instance.finish();
		}
		finish();
	}
}
