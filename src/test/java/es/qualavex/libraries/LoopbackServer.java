/*
 * Runs a JDK HttpServer on the loopback address, on a port the system picks, and the tests reach
 * it through url(). Every request is recorded before it is answered. A path registered with serve
 * gets status 200 with its body and headers, and any other path gets 404 with no body. The maps
 * are concurrent because the server thread reads them while the test thread writes them.
 */
package es.qualavex.libraries;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** HTTP server on 127.0.0.1 for the tests: serves given bodies and headers, keeps what arrived. */
public class LoopbackServer {

	public static class Request {
		public String method;
		public URI uri;
		public Headers headers;
		public byte[] body;
	}

	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String[]> headers = new ConcurrentHashMap<String, String[]>();
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();

	public LoopbackServer() throws IOException {
		// Port 0 lets the system choose a free port, and url() reads it back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.uri = exchange.getRequestURI();
			request.headers = exchange.getRequestHeaders();
			request.body = exchange.getRequestBody().readAllBytes();
			requests.add(request);
			String path = request.uri.getPath();
			byte[] body = bodies.get(path);
			if (body == null) {
				// A length of -1 tells the server that no body follows.
				exchange.sendResponseHeaders(404, -1);
			} else {
				String[] pairs = headers.get(path);
				// The pairs are read two at a time, as a header name and then its value.
				for (int i = 0; i < pairs.length; i += 2) exchange.getResponseHeaders().add(pairs[i], pairs[i + 1]);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	/** Serves body at path with the given header names and values. */
	public void serve(String path, byte[] body, String... headerPairs) {
		bodies.put(path, body);
		headers.put(path, headerPairs);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Requests are counted by path alone, so a query string does not split the count.
	 */
	public int count(String path) {
		int n = 0;
		for (Request request : requests) if (request.uri.getPath().equals(path)) n++;
		return n;
	}

	public void stop() {
		server.stop(0);
	}
}
