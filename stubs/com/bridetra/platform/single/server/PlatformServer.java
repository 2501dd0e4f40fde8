/*
 * Stand-in for the pay platform's servers (sdk-server.example and gamesdk.example, named in
 * DKPlatformImpl, PaymentOrder, OrderSyncTask and the platform's loaders). It keeps orders in memory
 * and answers from what it was sent, over TLS, on 127.0.0.1:
 *   - an HTTPS server, its key made at the first start by the JDK's keytool, a self-signed RSA
 *     certificate for the three host names this stands in for;
 *   - a CONNECT tunnel to that server, for https:// URLs through the JVM's https.proxyHost/https.proxyPort.
 * The code keeps its URLs: useAsProxy() sets those two properties and makes HttpsURLConnection trust
 * the certificate, so the requests come here. The host is ignored; paths:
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PlatformServer implements HttpHandler {

	/** Every request, oldest first, as "path body". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** The pay channel config the server hands out (without errorCode). */
	public volatile String payChannelConfig = "{\"paychannels\":[],\"cu_hj_limits\":5,\"cu_sfdx_limits\":15}";

	/** What the Huafubao update server answers, e.g. {"retCode":"1","URL":...}; null answers 404. */
	public volatile String huafubaoVersion = null;

	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	/** The HTTPS server's key and, as trust material, its certificate; made once. */
	private static SSLContext tls;

	private final HttpsServer server;

	private final ServerSocket tunnel;

	private PlatformServer() throws Exception {
		InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		server = HttpsServer.create(loopback, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this);
		server.start();
		tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
	}

	public static PlatformServer start() throws Exception {
		return new PlatformServer();
	}

	/** Sends this JVM's https:// requests here and has HttpsURLConnection trust this server. */
	public void useAsProxy() throws Exception {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	public void stop() {
		try {
			tunnel.close();
		} catch (IOException e) {
			// closed already
		}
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

	/** The JDK's own TLS (not a provider Robolectric may add) with a key the JDK's keytool makes. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			char[] password = "stand-in".toCharArray();
			File file = File.createTempFile("platform-server", ".p12");
			KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
			try {
				file.delete();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
						"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
						"-storepass", new String(password), "-alias", "server", "-keyalg", "RSA",
						"-validity", "2", "-dname", "CN=gamesdk.example",
						"-ext", "SAN=dns:gamesdk.example,dns:sdk-server.example,dns:payment.dallanex.com")
						.redirectErrorStream(true).start();
				String output = read(keytool.getInputStream());
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool: " + output);
				}
				try (InputStream in = new FileInputStream(file)) {
					keys.load(in, password);
				}
			} finally {
				file.delete();
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			tls = context;
		}
		return tls;
	}

	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				daemon(() -> tunnel(client));
			}
		} catch (IOException e) {
			// stop() closed the tunnel
		}
	}

	/** Reads the CONNECT request's head, answers 200, then pipes bytes both ways to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket https = new Socket(InetAddress.getLoopbackAddress(),
				server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int last4 = 0; last4 != 0x0d0a0d0a; ) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				last4 = last4 << 8 | b;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			daemon(() -> pipe(in, https));
			pipe(https.getInputStream(), c);
		} catch (IOException e) {
			// either end went away
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either end went away
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "PlatformServer");
		thread.setDaemon(true);
		thread.start();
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
