/*
 * Drives the platform singleton the way a game does and checks what it leaves behind: requests
 * seen by the local PlatformServer, preference values, rows in OrderDatabase, calls recorded in
 * StatService.calls and PushManager.calls, and dialogs or views on a Robolectric activity. Every
 * test calls init first, because order sync, the lifecycle hooks, the exit dialog, hasPaid and the
 * floating tab all act on an initialised platform. The static call lists are emptied before each
 * test here, while PayBaseTest empties the server's request log and installs the payment listener.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.core.DKPlatformFacade;
import com.bridetra.platform.single.data.PaymentDataManager;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The platform as the game drives it: init with the server stand-in behind the proxy settings,
 * order sync, lifecycle reporting, exit dialog, paid-order lookup, online time, floating tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DKPlatformTest extends PayBaseTest {

	/** Calls the platform from its own lifecycle methods, as FeedingFishMidlet does. */
	public static class HostActivity extends Activity {
		@Override
		protected void onStart() {
			super.onStart();
			DKPlatform.getInstance().onStart(this);
		}

		/**
		 * The platform is called before super.onResume here, while the other three hooks call it
		 * after super, so it sees the resume before the activity's own handling.
		 */
		@Override
		protected void onResume() {
			DKPlatform.getInstance().onResume(this);
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			DKPlatform.getInstance().onPause(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			DKPlatform.getInstance().onStop(this);
		}
	}

	/**
	 * The subscriber id given to the shadow TelephonyManager; the same string is also the
	 * preference key under which init stores the SIM's sub-channel and the IMSI saved with the
	 * online-time row.
	 */
	static final String IMSI = "460011234567890";

	/**
	 * Filled by the init callback, one "orderId itemId price" entry per order that init's sync
	 * reports as paid.
	 */
	final List<String> synced = new ArrayList<String>();
	/**
	 * Only order sync is observed; the non-consumable list callback is left empty because no test
	 * checks it.
	 */
	final DKInitializedCallBack callback = new DKInitializedCallBack() {
		@Override
		public void onOrderPaymentSuccess(String orderId, String itemId, String price) {
			synced.add(orderId + " " + itemId + " " + price);
		}

		@Override
		public void onNonConsumerListReceived(ArrayList<String> list) {
		}
	};

	/**
	 * StatService.calls and PushManager.calls are static, so without this a test would also see
	 * the calls made by earlier tests.
	 */
	@Before
	public void clearCalls() {
		StatService.calls.clear();
		PushManager.calls.clear();
	}

	/**
	 * All four settings are non-empty and the mode is SDK_PAY, so this init passes the settings
	 * check that initWithoutCallbackDoesNothingAndBadSettingsAreLogged makes fail.
	 */
	void init(DKInitializedCallBack cb) {
		DKPlatform.getInstance().init(app, new DKPlatformSettings("YOUR_APP_ID", "YOUR_APP_KEY", "YOUR_APP_SECRET", 0,
				DKPlatformSettings.SdkMode.SDK_PAY), cb);
	}

	/**
	 * Writes a local order at price "6" through persist and fails the test at once if the write is
	 * refused, so later assertions never run against a missing row.
	 */
	PaymentOrder order(String orderId, String itemId, String status) {
		PaymentOrder order = new PaymentOrder(app);
		order.setOrderId(orderId);
		order.setItemId(itemId);
		order.setPrice("6");
		order.setStatus(status);
		assertTrue(order.persist());
		return order;
	}

	/**
	 * Searches the whole request log as one string, so a fragment such as "\"orderid\":\"A3\""
	 * matches whichever request body carried it.
	 */
	boolean requested(String what) {
		return server.requests.toString().contains(what);
	}

	/**
	 * Sets up three kinds of local order and the server's view of them: A1 (local 0, server 3)
	 * should be reported paid, A2 (local 0, server 2) should be dropped unreported, A3 (local 0,
	 * no server status) should stay open, and A4 (local 2) should not be queried at all.
	 */
	@Test
	public void initLoadsEverythingAndSyncsOpenOrders() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		server.payChannelConfig = "{\"paychannels\":[{\"name\":\"cu_sfdx\",\"items\":[{\"price\":\"6\","
				+ "\"channelid\":\"1065\",\"paycode\":\"P6\"}]}],\"cu_hj_limits\":4,\"cu_sfdx_limits\":12}";
		order("A1", "cp1", "0");
		order("A2", "cp2", "0");
		order("A3", "cp3", "0");
		order("A4", "cp4", "2");
		server.setOrderStatus("A1", 3);
		server.setOrderStatus("A2", 2);
		server.setOrderStatus("A4", 3);
		// An online-time row saved before init, so the test can see init report it as a 1234
		// duration and then clear it.
		db().saveOnlineTime(IMSI, "1234", "cu", "0");

		init(callback);
		final PreferenceStore store = PreferenceStore.getInstance(app);
		// Init works in the background, so the test waits until the last visible effects of each
		// task are there: the A3 query, the stored limits, the sub-channel stored under the IMSI
		// and the pay-services request.
		waitFor(() -> requested("\"orderid\":\"A3\"") && store.getInt("cu_sfdx_limits") == 12
				&& "sfdx".equals(store.getString(IMSI)) && requested("getPayServices"));

		// Only A1 reaches the callback, with the price "6" that order() stored; A2's server status
		// of 2 does not count as paid.
		assertEquals("[A1 cp1 6]", synced.toString());
		assertTrue(DKPlatformFacade.getInstance().hasPaid("cp1"));
		assertFalse(DKPlatformFacade.getInstance().hasPaid("cp2"));
		assertFalse(requested("\"orderid\":\"A4\""));
		// After the sync only A3 is left in the list of open orders, because A1 and A2 got an
		// answer and A4 was never sent.
		ArrayList<PaymentOrder> open = db().getFinishedOrders();
		assertEquals(1, open.size());
		assertEquals("A3", open.get(0).orderId);

		assertTrue(requested("/standalone/clientActive {\"appid\":\"YOUR_APP_ID\""));
		assertTrue(requested("\"channel\":\"dk_default\""));
		assertTrue(StatService.calls.contains("setAppChannel:dk_default"));
		assertTrue(StatService.calls.contains("setOn:1"));
		assertTrue(StatService.calls.contains("onEventDuration:online_time=1234"));
		// The pre-saved 1234 row was sent to StatService and then removed, so nothing is left to
		// report.
		assertTrue(db().getUnreportedOnlineTimes().isEmpty());
		assertTrue(DKPlatformFacade.getInstance().isUnicom());
		assertEquals(DKPlatformSettings.SdkMode.SDK_PAY, DKPlatformFacade.getInstance().getSdkMode());
		assertTrue(DKPlatform.getInstance().isServerChannelEnabled());
		// Init stamps the session start time, which reportOnlineTime later subtracts from the
		// current time.
		assertTrue(store.getLong("online_start_time") > 0);
		assertEquals(4, store.getInt("cu_hj_limits"));
		assertEquals("P6", PaymentDataManager.getInstance(app).getSmsChannelConfigs().get(0).channelInfoMap
				.get("6").getPayCode());
	}

	/**
	 * A null app secret makes the settings check fail and a null callback is refused as well; no
	 * online start time is stored, so init gives up before starting a session.
	 */
	@Test
	public void initWithoutCallbackDoesNothingAndBadSettingsAreLogged() {
		DKPlatform.getInstance().init(app, new DKPlatformSettings("id", "key", null, 0,
				DKPlatformSettings.SdkMode.SDK_PAY), null);
		assertEquals(0, PreferenceStore.getInstance(app).getLong("online_start_time"));
		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Error")) {
			errors.add(item.msg);
		}
		assertTrue(errors.contains("DKPlatformSettings error, please check your settings!"));
		assertTrue(errors.contains("Please init DKInitializedCallBack"));
	}

	/**
	 * After pause and stop, each of the four hooks has left a non-empty preference under its own
	 * name and forwarded the activity's simple name to PushManager or StatService.
	 */
	@Test
	public void lifecycleReportsOnlyFromTheActivitysOwnMethods() {
		init(callback);
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
		controller.pause().stop();
		PreferenceStore store = PreferenceStore.getInstance(app);
		for (String key : new String[] { "onStart", "onResume", "onPause", "onStop" }) {
			assertFalse(key, "".equals(store.getString(key)));
		}
		assertTrue(PushManager.calls.contains("activityStarted:HostActivity"));
		assertTrue(PushManager.calls.contains("activityStoped:HostActivity"));
		assertTrue(StatService.calls.contains("onResume:HostActivity"));
		assertTrue(StatService.calls.contains("onPause:HostActivity"));

		// Calling onStart from the test rather than from inside HostActivity.onStart is refused:
		// nothing reaches PushManager, and the last error log says the call was not made in the
		// Activity's onStart.
		PushManager.calls.clear();
		DKPlatform.getInstance().onStart(controller.get());
		assertTrue(PushManager.calls.isEmpty());
		assertEquals("onStart : 没有在Activity的onStart方法中调用",
				ShadowLog.getLogsForTag("Error").get(ShadowLog.getLogsForTag("Error").size() - 1).msg);
	}

	/**
	 * The online time is written before the dialog is answered, so it is saved whether or not the
	 * player quits.
	 */
	@Test
	public void exitSavesOnlineTimeAndAsksBeforeQuitting() {
		init(callback);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		final int[] quits = new int[1];
		DKPlatform.getInstance().detectDKGameExit(activity, () -> quits[0]++);
		assertEquals(1, db().getUnreportedOnlineTimes().size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog: the quit callback stays at zero and the
		// activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, quits[0]);
		assertFalse(activity.isFinishing());

		// A second exit request opens a new dialog; its positive button runs the game's quit
		// callback exactly once.
		DKPlatform.getInstance().detectDKGameExit(activity, () -> quits[0]++);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, quits[0]);
	}

	/**
	 * hasPaid is true only for an item with a local order in status "3"; status "0" and an item
	 * with no order both give false.
	 */
	@Test
	public void hasPaidOnlyForPaidOrdersAndOnlineTimeIsSinceStart() {
		init(callback);
		order("B1", "cp1", "3");
		order("B2", "cp2", "0");
		assertTrue(DKPlatformFacade.getInstance().hasPaid("cp1"));
		assertFalse(DKPlatformFacade.getInstance().hasPaid("cp2"));
		assertFalse(DKPlatformFacade.getInstance().hasPaid("cp3"));

		// Moves the session start 5000 ms into the past, so the saved duration, the second column
		// of the unreported row, must be at least 5000; the 60000 upper bound leaves room for a
		// slow run.
		PreferenceStore.getInstance(app).put("online_start_time", System.currentTimeMillis() - 5000);
		DKPlatformFacade.getInstance().reportOnlineTime(app);
		long time = Long.parseLong(db().getUnreportedOnlineTimes().get(0)[1]);
		assertTrue(time >= 5000 && time < 60000);
	}

	/**
	 * showSuspend adds one view labelled "DK" to the activity's window, and stopSuspenstionService
	 * takes it out again, which leaves the view found earlier without a parent.
	 */
	@Test
	public void floatingTabShowsAndGoes() {
		init(callback);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		DKPlatformFacade.getInstance().showSuspend(activity);
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "DK", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		DKPlatform.getInstance().stopSuspenstionService(activity);
		assertNull(found.get(0).getParent());
	}
}
