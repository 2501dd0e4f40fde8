/*
 * Sends a billing SMS and reacts to the radio's send result through a one-time broadcast. The
 * order is stored first, so its id can make the action name unique. Then the order starts on its
 * own thread.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.bridetra.platform.single.order.PaymentOrder;

/**
 * 短信支付：订单存入本地库，计费代码以短信发到通道号码。发送成功即确认订单，发送失败按短信被拦截处理，
 * 30 秒内没有发送结果时由 PaymentOrder 的监视线程确认订单
 */
class SmsPayExecutor extends PayExecutor {

	/**
	 * The order id is appended to this prefix, so each order's receiver hears only its own send
	 * result.
	 */
	static final String ACTION_SMS_SENT = "com.bridetra.platform.single.SMS_SENT.";

	@Override
	public void pay(Activity activity, String number, String payCode, final PaymentOrder order) {
		Context context = activity.getApplicationContext();
		// Must run before the action is built, because it gives the order its id.
		store(order);

		String action = ACTION_SMS_SENT + order.getOrderId();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first means the receiver handles at most one result, even if the
				// broadcast repeats.
				context.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK) {
					order.paid = true;
					order.confirmPayment();
				} else {
					// Any result code other than RESULT_OK, such as a generic failure or no
					// service, takes the blocked path.
					order.smsBlocked = true;
					order.handleSmsBlocked();
				}
			}
		};
		// From Android 13 a runtime receiver must state whether it is exported; this one is not,
		// so only this app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(action));
		}
		Intent sent = new Intent(action);
		// Making the intent explicit to this package lets the broadcast reach the unexported
		// receiver.
		sent.setPackage(context.getPackageName());
		// Request code 0 is shared by all orders, but the action differs per order, so each
		// PendingIntent stays distinct. FLAG_IMMUTABLE is required on Android 12 and later.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		// No delivery intent is passed, so only the send result is observed, never delivery to the
		// recipient.
		SmsManager.getDefault().sendTextMessage(number, null, payCode, sentIntent, null);

		// Runs after sending, so the order's own run method works alongside the receiver.
		new Thread(order).start();
	}
}
