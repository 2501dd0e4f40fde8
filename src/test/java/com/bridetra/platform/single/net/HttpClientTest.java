/*
 * Tests HttpClient against a PlatformServer that is started before each test and serves as the
 * HTTPS proxy. Requests go to a fixed https host and come back to a Recorder, which keeps every
 * callback in arrival order together with the looper it ran on. One test makes an order and
 * queries it back, then queries an unknown order; the other checks that a missing path and a
 * stopped server both arrive as failure codes.
 */
package com.bridetra.platform.single.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.single.model.OrderInfo;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.OrderResponse;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.server.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP client against the server stand-in: an order made and queried back, and the failures.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	/** Keeps what reached it, and on which thread. */
	static class Recorder implements HttpCallback {
		/**
		 * Holds each response object, or the failure code boxed as an Integer, in the order the
		 * callbacks came.
		 */
		final List<Object> results = new ArrayList<Object>();
		/**
		 * Overwritten on every callback, so it always shows the thread of the latest result.
		 */
		Looper looper;

		@Override
		public void onRequestFailed(int requestType, int orderType, int code, String message) {
			results.add(code);
			looper = Looper.myLooper();
		}

		@Override
		public void onResponse(int requestType, BaseResponse response, int orderType) {
			results.add(response);
			looper = Looper.myLooper();
		}

		@Override
		public void onProgress(long progress, long total, int orderType) {
		}

		@Override
		public void onEvent(RequestState requestStatus, int orderType) {
		}

		/**
		 * Polls about 15 s while idling the main looper so that results posted to it can arrive,
		 * then asserts that the latest callback ran on the main looper and takes the oldest
		 * result; if nothing arrived the looper is null and that assertion fails first.
		 */
		Object await() throws Exception {
			for (int i = 0; i < 1500 && results.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertSame(Looper.getMainLooper(), looper);
			return results.remove(0);
		}
	}

	PlatformServer server;

	/**
	 * A new server per test, since failuresReachTheCallback stops it part way through.
	 */
	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		server.useAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void orderIsMadeAndQueriedBack() throws Exception {
		Recorder recorder = new Recorder();
		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/makeOrder", 3,
				OrderRequestBuilder.getInstance().buildMakeOrderBody("alipay", "T1", "6", "cp1", "", "gold"), recorder);
		OrderInfo info = ((OrderResponse) recorder.await()).getOrderInfo();
		assertEquals("T1", info.orderId);
		// The order just made comes back with the id that was sent, T1, and status 1.
		assertEquals(1, info.status);

		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4,
				OrderRequestBuilder.getInstance().buildQueryOrderBody("T1"), recorder);
		PayResponse pay = (PayResponse) recorder.await();
		assertEquals(0, pay.getErrorCode());
		assertEquals(1, pay.getStatus());

		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4,
				OrderRequestBuilder.getInstance().buildQueryOrderBody("T9"), recorder);
		// Asking for T9, which was never made, gives a BaseResponse with error code 1001 rather
		// than a request failure.
		assertEquals(1001, ((BaseResponse) recorder.await()).getErrorCode());
	}

	@Test
	public void failuresReachTheCallback() throws Exception {
		Recorder recorder = new Recorder();
		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/nothing", 4, "{}", recorder);
		// A path the server does not serve reaches onRequestFailed with the HTTP status 404 as the
		// code.
		assertEquals(404, recorder.await());

		server.stop();
		HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4, "{}", recorder);
		// With the server stopped the request cannot connect, and the failure arrives with code
		// -1, still on the main looper.
		assertEquals(-1, recorder.await());
	}
}
