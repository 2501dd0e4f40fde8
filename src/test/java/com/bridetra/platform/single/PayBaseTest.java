/*
 * Shared setup for the payment tests: one PlatformServer per test class that also serves as the
 * HTTPS proxy, and a payment listener that writes each callback into heard as a string that tests
 * compare whole. The init helper sets a SIM operator and the channel config the server will
 * return, calls the platform's init and waits for the new channel list to arrive. Helpers then
 * open the pay center, wait by polling while the main looper is idled, and find views by resource
 * name or by label.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.core.DKPlatformFacade;
import com.bridetra.platform.single.database.OrderDatabase;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.manager.PayChannelLoader;
import com.bridetra.platform.single.server.PlatformServer;
import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The platform as the game starts it, against the server stand-in; what the payment listener hears. */
public abstract class PayBaseTest {
	/**
	 * Static so that one server serves every test of the class; its request log is emptied before
	 * each test instead of restarting it.
	 */
	static PlatformServer server;
	/**
	 * Encoded as "success orderId itemId", "failed code message", "exception code message" or
	 * "canceled itemId", in the order the callbacks arrive.
	 */
	final List<String> heard = new ArrayList<String>();
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PlatformServer.start();
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// The proxy properties are JVM-wide, so they are cleared to keep test classes that run
		// later from connecting through a server that has been stopped.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Before
	public void setUpPlatform() {
		app = RuntimeEnvironment.getApplication();
		server.requests.clear();
		DKPlatformFacade.getInstance().setPaymentListener(new DKPaymentResultListener() {
			public void onPaymentSuccess(String orderId, String itemId) {
				heard.add("success " + orderId + " " + itemId);
			}

			public void onPaymentFailed(String orderId, String itemId, int code, String message) {
				heard.add("failed " + code + " " + message);
			}

			public void onPaymentException(String orderId, String itemId, int code, String message) {
				heard.add("exception " + code + " " + message);
			}

			public void onPaymentCanceled(String itemId) {
				heard.add("canceled " + itemId);
			}
		});
	}

	/** A SIM of the operator (MCC+MNC, "" for none), then the game's init with these pay channels. */
	void init(String sim, String channels) throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(sim);
		server.payChannelConfig = "{\"paychannels\":[" + channels + "],\"cu_hj_limits\":5,\"cu_sfdx_limits\":15}";
		// The channel loader's current list is taken before init so that the wait below can tell
		// when a new list object has replaced it; this is a reference test, so an equal list
		// loaded again still counts.
		final Object before = PayChannelLoader.getInstance().getPayChannels();
		DKPlatform.getInstance().init(app, new DKPlatformSettings("id", "key", "secret", 2,
				DKPlatformSettings.SdkMode.SDK_PAY), new DKInitializedCallBack() {
			public void onOrderPaymentSuccess(String orderId, String itemId, String price) {
			}

			public void onNonConsumerListReceived(ArrayList<String> list) {
			}
		});
		waitFor(() -> PayChannelLoader.getInstance().getPayChannels() != before);
	}

	/**
	 * Builds one channel entry of the config; for example channel("mm", "6", "10") gives
	 * {"name":"mm","items":[{"price":"6","channelid":"10656","paycode":"mm6"},{"price":"10","channelid":"106510","paycode":"mm10"}]},
	 * and the SMS test expects "10656" and "mm6" as the SMS address and text.
	 */
	static String channel(String name, String... prices) {
		StringBuilder items = new StringBuilder();
		for (String p : prices) {
			items.append(items.length() > 0 ? "," : "").append("{\"price\":\"" + p + "\",\"channelid\":\"1065" + p
					+ "\",\"paycode\":\"" + name + p + "\"}");
		}
		return "{\"name\":\"" + name + "\",\"items\":[" + items + "]}";
	}

	/** The game pays; the pay center it starts. */
	DKPayCenterActivity open(int price) {
		DKPlatformFacade.getInstance().pay("item1", price, "gold", true, true);
		// Takes the intent that pay queued on the application and builds the pay center from it
		// with setup, so its create, start and resume steps have all run before the test touches
		// it.
		return Robolectric.buildActivity(DKPayCenterActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	/** Waits for a request to the server stand-in, then lets its answer arrive. */
	static void awaitRequest(String path) throws InterruptedException {
		waitFor(() -> server.requests.toString().contains(path));
		// Once the request is in the log, twenty more 10 ms steps of sleeping and idling give the
		// answer time to be delivered through the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Polls up to 1500 times at 10 ms, about 15 s, idling the main looper each time so that work
	 * posted from background threads runs; if the condition is still false the final assertion
	 * fails the test.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	View view(android.app.Activity a, String id) {
		return a.findViewById(ResourceUtil.getViewId(app, id));
	}

	String text(String name, Object... args) {
		return app.getString(ResourceUtil.getStringId(app, name), args);
	}

	/** The shown button with this label. */
	static View button(View v, String label) {
		// Depth-first search that returns the first visible TextView, such as a Button, whose text
		// equals the label exactly; hidden matches are skipped and null means none.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	OrderDatabase db() {
		return OrderDatabase.getInstance(app);
	}
}
