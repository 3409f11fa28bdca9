package standin;

import com.easemob.chat.EMChatServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud backend, which cannot be had here: an HTTP server on 127.0.0.1
 * (com.sun.net.httpserver) answering the paths of net/HttpAPI under {@link #ROOT}, with all state in
 * memory. Every answer is HTTP 200 with the envelope {IsSuccess, Msg, Code, Data}, errors included,
 * as the app's callers expect. Each area of the API keeps its state and registers its paths in its
 * own class (Accounts, Children, ...). One HTTP server is kept per JVM, so that HttpAPI, which reads
 * the address once from the system property "kzy.server", always reaches it; {@link #start()} gives
 * it a fresh, empty state.
 */
public class BackendServer implements HttpHandler {

	public static final String ROOT = "/service-babyt/service/jaxrs";
	private static final String HTTP_SERVER_KEY = "standin.backend.httpserver";

	/** A path's answer: the Data of a successful envelope, or a {@link Failure}. */
	public interface Route {
		Object handle(Request request) throws Failure;
	}

	/** A business error: answered as {IsSuccess:false, Code:code, Msg:msg}. */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Answer fields that stand beside IsSuccess instead of inside Data (e.g. Status, Time, Num). */
	public static class TopLevel extends LinkedHashMap<String, Object> {
	}

	/** One request: query and JSON body values as strings, and the headers. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		final HttpExchange exchange;

		Request(HttpExchange exchange, String path) {
			this.exchange = exchange;
			this.path = path;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public String header(String name) {
			String value = exchange.getRequestHeaders().getFirst(name);
			return value == null ? "" : value;
		}
	}

	private static final Gson GSON = new Gson();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final String baseUrl;

	public final Accounts accounts;
	public final Children children;
	public final Versions versions;
	public final Readings readings;
	public final History history;
	public final Measures measures;
	public final Associations associations;
	public final EaseUsers easeUsers;
	public final ThirdLogins thirdLogins;
	public final Feedbacks feedbacks;

	private BackendServer(String baseUrl) {
		this.baseUrl = baseUrl;
		EMChatServer.getInstance().reset();
		accounts = new Accounts(this);
		children = new Children(this);
		versions = new Versions(this);
		readings = new Readings(this);
		history = new History(this);
		measures = new Measures(this);
		associations = new Associations(this);
		easeUsers = new EaseUsers(this);
		thirdLogins = new ThirdLogins(this);
		feedbacks = new Feedbacks(this);
	}

	/** Starts the server once per JVM and gives it a fresh state; points HttpAPI at it. */
	public static synchronized BackendServer start() throws IOException {
		HttpServer http = (HttpServer) System.getProperties().get(HTTP_SERVER_KEY);
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			System.getProperties().put(HTTP_SERVER_KEY, http);
			System.setProperty("kzy.server", "http://127.0.0.1:" + http.getAddress().getPort());
		} else {
			http.removeContext("/");
		}
		BackendServer server = new BackendServer(System.getProperty("kzy.server"));
		http.createContext("/", server);
		return server;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Keeps bytes (a photo, an APK) and returns the URL that serves them. */
	public synchronized String putFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return baseUrl + "/files/" + name;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] file;
			synchronized (this) {
				file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
			}
			if (file != null) {
				send(exchange, 200, file);
				return;
			}
			if (!path.startsWith(ROOT) || !routes.containsKey(path.substring(ROOT.length()))) {
				send(exchange, 404, "not found".getBytes("UTF-8"));
				return;
			}
			Request request = new Request(exchange, path.substring(ROOT.length()));
			readParams(exchange, request.params);
			Map<String, Object> envelope = new LinkedHashMap<String, Object>();
			try {
				Object data;
				synchronized (this) {
					data = routes.get(request.path).handle(request);
				}
				envelope.put("IsSuccess", true);
				envelope.put("Msg", "");
				envelope.put("Code", 200);
				if (data instanceof TopLevel) {
					envelope.putAll((TopLevel) data);
				} else {
					envelope.put("Data", data);
				}
			} catch (Failure failure) {
				envelope.put("IsSuccess", false);
				envelope.put("Msg", failure.getMessage());
				envelope.put("Code", failure.code);
			}
			send(exchange, 200, GSON.toJson(envelope).getBytes("UTF-8"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void readParams(HttpExchange exchange, Map<String, String> params) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
		if (body.startsWith("{")) {
			JsonObject json = JsonParser.parseString(body).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					params.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
