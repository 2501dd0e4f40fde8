/*
 * Sends JSON bodies by POST to the platform server. sendRequest hands each call to a pooled
 * background thread. execute writes the body, checks the status, and has parse turn the reply into
 * the BaseResponse subclass for the request type. The result or failure is then posted to the main
 * thread. A null callback drops both outcomes, but the request is still sent.
 */
package com.bridetra.platform.single.net;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.model.OrderInfo;
import com.bridetra.platform.single.model.PayItem;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.ChannelListResponse;
import com.bridetra.platform.single.net.response.EmptyResponse;
import com.bridetra.platform.single.net.response.OrderResponse;
import com.bridetra.platform.single.net.response.PayChannelConfig;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.net.response.StringResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向平台服务器发送请求：在后台线程POST请求体，按请求类型解析应答，
 * 在主线程把应答或失败交给回调
 */
public class HttpClient {

	/**
	 * Created lazily by getInstance; every caller shares the one executor and main-thread handler.
	 */
	private static HttpClient instance = null;

	/**
	 * A cached pool gives each request its own thread, so concurrent requests may finish and call
	 * back in any order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper so every callback runs on the UI thread, whichever worker produced
	 * it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpClient() {
	}

	/**
	 * synchronized keeps two threads that call at once from creating two clients.
	 */
	public synchronized static HttpClient getInstance() {
		if (null == instance) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * @param url 请求地址
	 * @param requestType 请求类型，决定应答的解析方式
	 * @param body 请求体（JSON）
	 * @param callback 可为null
	 */
	public void sendRequest(final String url, final int requestType, final String body, final HttpCallback callback) {
		// Returns at once; all network work and parsing happen on the pool thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(url, requestType, body, callback);
			}
		});
	}

	private void execute(String url, final int requestType, String body, final HttpCallback callback) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each fail after 15 seconds with an exception, which the catch
			// reports as code -1.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty POST, not rejected.
			out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
			out.close();
			// getResponseCode makes the request run and waits for the status line.
			final int code = conn.getResponseCode();
			// Any status other than 200, even another 2xx, is reported as a failure with the HTTP
			// code and the text "HTTP <code>", and the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				fail(callback, requestType, code, "HTTP " + code);
				return;
			}
			// Parse errors, such as a reply that is not a JSON object, throw here and land in the
			// catch below as code -1.
			final BaseResponse response = parse(requestType, read(conn.getInputStream()));
			post(callback, new Runnable() {
				@Override
				public void run() {
					// orderType is always 0 here.
					callback.onResponse(requestType, response, 0);
				}
			});
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null", so the callback
			// never receives a null message.
			fail(callback, requestType, -1, String.valueOf(e.getMessage()));
		} finally {
			// Runs on success, on failure and on early return, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Also uses orderType 0. The runnable dereferences callback, which is only reached because
	 * post skips null callbacks.
	 */
	private void fail(final HttpCallback callback, final int requestType, final int code, final String message) {
		post(callback, new Runnable() {
			@Override
			public void run() {
				callback.onRequestFailed(requestType, 0, code, message);
			}
		});
	}

	/**
	 * The only null guard for callbacks: with a null callback nothing is posted, and results and
	 * errors are silently dropped.
	 */
	private void post(HttpCallback callback, Runnable runnable) {
		if (callback != null) {
			mainHandler.post(runnable);
		}
	}

	/**
	 * Reads 1 KB chunks until read returns 0 or -1, then decodes all the bytes at once as UTF-8,
	 * so multibyte characters split across chunks stay intact.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int n;
		while ((n = in.read(bytes)) > 0) {
			buffer.write(bytes, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	/**
	 * 3下单，4查询订单，5支付渠道配置，6支付服务列表，100激活，其余为文本
	 */
	private static BaseResponse parse(int requestType, String text) throws Exception {
		// Every reply must be a JSON object, even for the text type; a bare string or array
		// throws.
		JSONObject json = new JSONObject(text);
		BaseResponse response;
		switch (requestType) {
		case 3:
			OrderResponse orderResponse = new OrderResponse();
			orderResponse.setOrderInfo(new OrderInfo(json));
			response = orderResponse;
			break;
		case 4:
			PayResponse payResponse = new PayResponse();
			payResponse.setStatus(json.optInt("status"));
			payResponse.setTradeNo(json.optString("tradeNo"));
			payResponse.setMessage(json.optString("message"));
			response = payResponse;
			break;
		case 5:
			response = new PayChannelConfig(json);
			break;
		case 6:
			ChannelListResponse listResponse = new ChannelListResponse();
			JSONArray services = json.optJSONArray("services");
			// A missing or non-array "services" leaves the channel list empty instead of failing.
			for (int i = 0; services != null && i < services.length(); i++) {
				listResponse.addChannel(new PayItem(services.getJSONObject(i)));
			}
			listResponse.setMessage(json.optString("message"));
			response = listResponse;
			break;
		// Type 100 carries no payload; only errorCode below is read.
		case 100:
			response = new EmptyResponse();
			break;
		default:
			// Every type not listed, for example 7, becomes a StringResponse holding the "text"
			// field.
			StringResponse stringResponse = new StringResponse();
			stringResponse.setText(json.optString("text"));
			response = stringResponse;
		}
		// Set for every type. An absent errorCode reads as 0, so a reply without it looks
		// successful.
		response.setErrorCode(json.optInt("errorCode"));
		return response;
	}
}
