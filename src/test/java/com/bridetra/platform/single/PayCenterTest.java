/*
 * Tests the pay center screen from the game's pay call through to the listener. One test checks
 * the pay arguments and the answer for an item already paid, two check which operator buttons and
 * panels show for each SIM and channel set, and the others pay by SMS, Unicom sub-channels, Alipay
 * and recharge card while following the order through OrderDatabase and the server's status. Each
 * step calls init again when it needs another SIM or channel set, and a blocked SMS result is used
 * to clear the open order before the next one.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bridetra.platform.single.core.DKPlatformFacade;
import com.bridetra.platform.single.model.PayOrder;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.ui.YeePaymentCenterActivity;
import com.bridetra.platform.single.util.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PayCenterTest extends PayBaseTest {

	@Test
	public void payRefusesBadOrdersAndAnswersPaidOnesAtOnce() throws Exception {
		init("46000", "");
		DKPlatformFacade p = DKPlatformFacade.getInstance();
		// The first four calls each break one rule, an empty item id, a zero amount, an empty
		// description and then no active network, and each is answered with exception 2003 and its
		// own message.
		p.pay("", 6, "gold", true, true);
		p.pay("item1", 0, "gold", true, true);
		p.pay("item1", 6, "", true, true);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		p.pay("item1", 6, "gold", true, true);
		PaymentOrder paid = new PaymentOrder(app);
		paid.orderId = "P1";
		paid.itemId = "item1";
		paid.status = "3";
		paid.saveOrder();
		// An order for the item already in status "3" is answered with success from the local
		// store, even though the network is still off, and no pay center is started.
		p.pay("item1", 6, "gold", false, true);
		assertEquals("exception 2003 " + text("dk_payment_item_id_null"), heard.get(0));
		assertEquals("exception 2003 " + text("dk_payment_invalid_amount"), heard.get(1));
		assertEquals("exception 2003 " + text("dk_payment_invalid_desc"), heard.get(2));
		assertEquals("exception 2003 " + text("dk_payment_error_2003"), heard.get(3));
		assertEquals("success P1 item1", heard.get(4));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "port")
	public void payCenterShowsTheHintAndTheLayoutForTheSim() throws Exception {
		String[] sims = { "46000", "46001", "46003" };
		String[] buttons = { "btnPaymentByYidong", "btnPaymentByLiantong", "btnPaymentByDianxin" };
		for (int s = 0; s < 3; s++) {
			init(sims[s], channel("mm", "6") + "," + channel("cu_sfdx", "6") + "," + channel("ct_sfdx", "6"));
			DKPayCenterActivity a = open(6);
			assertEquals(text("dk_payment_hint", 6, "gold"), ((android.widget.TextView) view(a, "itemName")).getText());
			for (int b = 0; b < 3; b++) {
				// Only the button of the SIM's operator shows: 46000 shows btnPaymentByYidong,
				// 46001 btnPaymentByLiantong and 46003 btnPaymentByDianxin.
				assertEquals(buttons[b], b == s, view(a, buttons[b]).isShown());
			}
		}

		init("", channel("mm", "6") + "," + channel("cu_sfdx", "6") + "," + channel("yeepay", "10"));
		DKPayCenterActivity a = open(6);
		// With no SIM the buttons are listed in a grid, and two entries are counted for this
		// channel set at price 6.
		assertEquals(2, ((GridView) view(a, "gvButtons")).getAdapter().getCount());

		// No SMS channel has an item at 10, so there is no SMS layout, while the Alipay button and
		// the yeepay panel show; at 8, where yeepay has no item either, the yeepay panel is
		// hidden.
		a = open(10);
		assertNull(view(a, "layoutSMS"));
		assertNotNull(button(a.getWindow().getDecorView(), text("dk_payment_alipay")));
		assertTrue(view(a, "llPaymentYeepay").isShown());
		assertFalse(view(open(8), "llPaymentYeepay").isShown());
	}

	@Test
	@Config(qualifiers = "land")
	public void unknownOperatorInLandscapeKeepsTheButtonsOfItsChannels() throws Exception {
		// With no SIM, only the operators that have a channel keep their button: mm shows Yidong
		// and ct_sfdx shows Dianxin, while Liantong stays hidden.
		init("", channel("mm", "6") + "," + channel("ct_sfdx", "6"));
		DKPayCenterActivity a = open(6);
		assertTrue(view(a, "btnPaymentByYidong").isShown());
		assertFalse(view(a, "btnPaymentByLiantong").isShown());
		assertTrue(view(a, "btnPaymentByDianxin").isShown());

		// a Mobile SIM with only other operators' channels gets the chooser; a tap finds no SMS config
		init("46000", channel("cu_sfdx", "6") + "," + channel("ct_sfdx", "6"));
		a = open(6);
		view(a, "btnPaymentByLiantong").performClick();
		assertNull(view(a, "layoutSMS"));
	}

	@Test
	public void smsPaymentSendsThePayCodeAndSettlesByTheSentResult() throws Exception {
		init("46000", channel("mm", "6"));
		DKPayCenterActivity a = open(6);
		view(a, "btnPaymentByYidong").performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// channel("mm", "6") set the channel id to "10656" and the pay code to "mm6", which become
		// the SMS address and its text.
		assertEquals("10656", sms.getDestinationAddress());
		assertEquals("mm6", sms.getText());
		// The order is already stored as open, with channel mm, before the SMS sent result comes
		// in.
		PaymentOrder order = db().getFinishedOrders().get(0);
		assertEquals("mm", order.channel);
		// A sent result of RESULT_OK settles the order: the server marks it 3, the listener hears
		// success, the item gets the order id as its third-party id and the screen finishes.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		waitFor(() -> server.getOrderStatus(order.orderId) == 3);
		assertEquals("success " + order.orderId + " item1", heard.get(0));
		assertEquals(order.orderId, db().queryThirdPartyOrderId("item1"));
		assertTrue(a.isFinishing());

		a = open(6);
		view(a, "btnPaymentByYidong").performClick();
		// A failed send is reported as failure 3001 with the blocked message, the open order is
		// removed and the screen stays open for another try.
		block();
		assertEquals("failed 3001 " + text("dk_sms_blocked"), heard.get(1));
		assertTrue(db().getFinishedOrders().isEmpty());
		assertFalse(a.isFinishing());

		// No sent result at all: the 30-second watcher confirms the order.
		view(open(6), "btnPaymentByYidong").performClick();
		PaymentOrder quiet = db().getFinishedOrders().get(0);
		// The test waits 30 seconds of real time here, not looper time, then keeps idling until
		// both the success callback and the server's status 3 have arrived.
		Thread.sleep(30000);
		// The watcher tells the listener while its confirmation is still on the way (a new TLS connection).
		waitFor(() -> heard.size() > 2 && server.getOrderStatus(quiet.orderId) == 3);
		assertEquals("success " + quiet.orderId + " item1", heard.get(2));
	}

	@Test
	public void unicomOrdersGoToCuhjUpToItsLimitThenToCuSfdx() throws Exception {
		// The first Unicom order goes to cuhj; five carrier records reach the cu_hj_limits of 5
		// that init put in the config, and the next order goes to cu_sfdx instead.
		init("46001", channel("cu_sfdx", "6") + "," + channel("cuhj", "6"));
		view(open(6), "btnPaymentByLiantong").performClick();
		assertEquals("cuhj", db().getFinishedOrders().get(0).channel);
		block();
		for (int i = 0; i < 5; i++) {
			db().saveCarrierRecord("2026-01-01", "cu", "cuhj");
		}
		view(open(6), "btnPaymentByLiantong").performClick();
		assertEquals("cu_sfdx", db().getFinishedOrders().get(0).channel);
		block();
		for (int i = 0; i < 10; i++) {
			db().saveCarrierRecord("2026-01-01", "cu", "cu_sfdx");
		}
		// Once cu_sfdx has its records too, no SMS layout is built for this Unicom SIM.
		assertNull(view(open(6), "layoutSMS"));

		// a sub-channel from the server that the screen does not know: the other channels
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460010000000001");
		// The sub-channel preference is keyed by the IMSI; with a value the screen does not know,
		// no SMS layout is built and only the other channels, such as the yeepay panel, remain.
		PreferenceStore.getInstance(app).put("460010000000001", "wo");
		DKPayCenterActivity a = open(6);
		assertNull(view(a, "layoutSMS"));
		assertNotNull(view(a, "llPaymentYeepay"));
	}

	/** The SMS just sent does not go out: blocked. */
	void block() throws Exception {
		// Sends the last SMS's sent intent with a generic failure and idles the looper, which
		// removes the open order so that the next order starts from an empty list.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backSwitchesBackFromTheOtherPanelElseCancels() throws Exception {
		init("46000", channel("mm", "6"));
		DKPayCenterActivity a = open(6);
		button(a.getWindow().getDecorView(), text("dk_payment_other_channel")).performClick();
		assertTrue(view(a, "layoutOther").isShown());
		// The first back press goes from the other-channels panel back to the SMS panel and the
		// listener hears nothing; only a second press cancels the order and finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view(a, "layoutSMS").isShown());
		assertTrue(heard.isEmpty());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("canceled item1", heard.get(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void alipayOrderGoesToTheServerAndUnpaidIsAFailure() throws Exception {
		init("46000", "");
		DKPayCenterActivity a = open(6);
		button(a.getWindow().getDecorView(), text("dk_payment_alipay")).performClick();
		// A progress dialog stays up while the order is made on the server and closes once that
		// request has been answered.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		awaitRequest("/standalone/queryOrderById");
		PaymentOrder order = db().getFinishedOrders().get(0);
		// The server keeps the Alipay order in status 1, and advancing the looper 15 s ends with a
		// failure callback with code 0 and the SMS-failed message.
		assertEquals(1, server.getOrderStatus(order.orderId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> heard.size() == 1);
		assertEquals("failed 0 " + text("dk_payment_sms_failed"), heard.get(0));
	}

	@Test
	public void rechargeCardPaysThroughTheServerOnChannelYeepay() throws Exception {
		init("46000", channel("yeepay", "10"));
		DKPayCenterActivity a = open(10);
		button(a.getWindow().getDecorView(), text("dk_payment_yeepay")).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The order goes to the recharge-card screen as a serializable PayOrder extra that carries
		// the price of 10.
		assertEquals(10, ((PayOrder) intent.getSerializableExtra("good")).getPrice());
		YeePaymentCenterActivity y = Robolectric.buildActivity(YeePaymentCenterActivity.class, intent).setup().get();
		((EditText) view(y, "etCardNo")).setText("1234");
		((EditText) view(y, "etCardPassword")).setText("5678");
		button(y.getWindow().getDecorView(), text("dk_yeepay_pay")).performClick();
		awaitRequest("/standalone/queryOrderById");
		// The card number and password travel in the request body joined by a semicolon, which is
		// why "1234;5678" is searched for.
		assertTrue(server.requests.toString().contains("1234;5678"));
		PaymentOrder order = db().getFinishedOrders().get(0);
		assertEquals("yeepay", order.channel);
		// Marking the order 3 on the server before advancing the looper turns the next status
		// query into success, and the card screen finishes.
		server.setOrderStatus(order.orderId, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> heard.size() == 1);
		assertEquals("success " + order.orderId + " item1", heard.get(0));
		assertTrue(y.isFinishing());
	}
}
