/*
 * Stand-in for the pay platform's servers (sdk-server.example and gamesdk.example, named in
 * DKPlatformImpl, PaymentOrder, OrderSyncTask and the platform's loaders). A small HTTP server on
 * 127.0.0.1 that keeps orders in memory and answers from what it was sent. The code keeps its
 * URLs: whoever starts this sets the JVM's http.proxyHost/http.proxyPort to 127.0.0.1 and
 * getPort(), so the requests come here. The host is ignored; paths:
 *   /standalone/clientActive     -> {"errorCode":0}
 *   /standalone/makeOrder        -> keeps data (orderid, status 1 on make, 3 on confirm), echoes it
 *   /standalone/queryOrderById   -> {"errorCode":0,"status":s,"tradeNo":id}; unknown id: errorCode 1001
 *   /standalone/getPayChannels   -> payChannelConfig plus errorCode 0
 *   /standalone/getPayServices   -> {"errorCode":0,"services":[]}
 *   /standalone/unicomChannel    -> {"errorCode":0,"text":"sfdx"}
 * It also stands in for the Huafubao update server (payment.dallanex.com, named in HuafubaoUpdater):
 *   /hfwebbusi/pay/wxVersionUpdate.do -> huafubaoVersion (404 while it is null)
 *   /hfwebbusi/huafubao.apk           -> a few placeholder bytes (not a package)
 * Any other path answers 404. Every request is recorded in requests as "path body".
 */
package com.bridetra.platform.single.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer implements HttpHandler {

	/** Every request, oldest first, as "path body". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** The pay channel config the server hands out (without errorCode). */
	public volatile String payChannelConfig = "{\"paychannels\":[],\"cu_hj_limits\":5,\"cu_sfdx_limits\":15}";

	/** What the Huafubao update server answers, e.g. {"retCode":"1","URL":...}; null answers 404. */
	public volatile String huafubaoVersion = null;

	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	private final HttpServer server;

	private PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public static PlatformServer start() throws IOException {
		return new PlatformServer();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The server's record of an order's payment result, as the payment provider would report it. */
	public synchronized void setOrderStatus(String orderId, int status) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			order = new JSONObject().put("orderid", orderId);
			orders.put(orderId, order);
		}
		order.put("status", status);
	}

	/** The status the server holds for the order, -1 if it knows none. */
	public synchronized int getOrderStatus(String orderId) {
		JSONObject order = orders.get(orderId);
		return order == null ? -1 : order.optInt("status");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		requests.add(path + " " + body);
		String answer;
		try {
			answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
		} catch (Exception e) {
			answer = null;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String answer(String path, JSONObject request) throws Exception {
		JSONObject data = request.optJSONObject("data");
		if (path.equals("/standalone/clientActive")) {
			return "{\"errorCode\":0}";
		}
		if (path.equals("/standalone/makeOrder")) {
			orders.put(data.getString("orderid"), data);
			return new JSONObject(data.toString()).put("errorCode", 0).toString();
		}
		if (path.equals("/standalone/queryOrderById")) {
			JSONObject order = orders.get(data.getString("orderid"));
			if (order == null) {
				return "{\"errorCode\":1001,\"message\":\"no such order\"}";
			}
			return new JSONObject().put("errorCode", 0).put("status", order.optInt("status"))
					.put("tradeNo", order.getString("orderid")).toString();
		}
		if (path.equals("/standalone/getPayChannels")) {
			return new JSONObject(payChannelConfig).put("errorCode", 0).toString();
		}
		if (path.equals("/standalone/getPayServices")) {
			return "{\"errorCode\":0,\"services\":[]}";
		}
		if (path.equals("/hfwebbusi/pay/wxVersionUpdate.do")) {
			return huafubaoVersion;
		}
		if (path.equals("/hfwebbusi/huafubao.apk")) {
			return "placeholder";
		}
		if (path.equals("/standalone/unicomChannel")) {
			return "{\"errorCode\":0,\"text\":\"sfdx\"}";
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int n;
		while ((n = in.read(bytes)) > 0) {
			buffer.write(bytes, 0, n);
		}
		return buffer.toString("UTF-8");
	}
}
