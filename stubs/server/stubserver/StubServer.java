// Stands in for the app's backend servers, which can't be had here: the sihelper "*Action.do"
// service, the pspenv service with its key exchange, the payment platform and the version file,
// all on one loopback port (setting: system property stub.port, default 8765; data: stubs/seed/).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {
	/** pspenv services: each class holds methods named s + serviceid */
	static final String[] PSP_SERVICES = { "KeyService", "BookingService", "RecordService", "ClinicService", "FamilyService" };

	public final Seed seed;
	final PspCrypto crypto;
	/** the payment platform at CommonConstant.PAYWITHOUTCARD_URL */
	public final PayPlatform payPlatform;
	private final HttpServer http;

	public StubServer(int port, String stubsDir) throws Exception {
		seed = new Seed(stubsDir);
		crypto = new PspCrypto(stubsDir, seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/sipsp/", this::sihelper);
		http.createContext("/ynhrsspspbase/jsonrequest/", this::psp);
		payPlatform = new PayPlatform(stubsDir, seed);
		http.createContext("/MobileOutPatient/AppPayMent.do", payPlatform);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Integer.getInteger("stub.port", 8765), System.getProperty("stub.dir", "stubs"));
		System.out.println("stub server on http://127.0.0.1:" + server.port());
	}

	private synchronized void sihelper(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/sipsp/".length());
			if (path.equals("version.xml")) {
				send(ex, 200, "text/xml; charset=UTF-8", seed.versionXml(host(ex)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("download/")) {
				byte[] file = seed.download(path.substring("download/".length()));
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			SiRequest req = new SiRequest(ex.getRequestURI().getRawQuery(), read(ex.getRequestBody()), seed);
			SiReply reply;
			Class<?> action = null;
			try {
				action = Class.forName("stubserver." + path.replace(".do", ""));
			} catch (ClassNotFoundException e) {
				reply = SiReply.fail("未知的服务: " + path);
			}
			if (action != null) {
				String method = req.get("method").isEmpty() ? "noMethod" : req.get("method");
				log(path + " " + method + " " + req.params);
				reply = (SiReply) invoke(action, method, SiRequest.class, req);
				if (reply == null) {
					reply = SiReply.fail("未知的方法: " + method);
				}
			} else {
				reply = SiReply.fail("未知的服务: " + path);
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void psp(HttpExchange ex) throws IOException {
		try {
			PspRequest req = crypto.open(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
			log("psp " + req.serviceid + " " + req.data);
			PspReply reply = null;
			for (String name : PSP_SERVICES) {
				reply = (PspReply) invoke(Class.forName("stubserver." + name), "s" + req.serviceid, PspRequest.class, req);
				if (reply != null) {
					break;
				}
			}
			if (reply == null) {
				reply = PspReply.fail("999999", "未知的服务: " + req.serviceid);
			}
			send(ex, 200, "application/json; charset=UTF-8", crypto.seal(req, reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Calls the public static or instance method name(arg) of the handler class, or returns null if there is none. */
	private Object invoke(Class<?> type, String name, Class<?> argType, Object arg) throws Exception {
		Method method;
		try {
			method = type.getMethod(name, argType);
		} catch (NoSuchMethodException e) {
			return null;
		}
		try {
			return method.invoke(type.getConstructor(Seed.class).newInstance(seed), arg);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	static void log(String line) {
		System.out.println("[stub] " + line);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
