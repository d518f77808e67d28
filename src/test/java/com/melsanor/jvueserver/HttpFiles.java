package com.melsanor.jvueserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test helper: an HTTP server on 127.0.0.1 serving the files put in {@link #files}, each with a
 * Last-Modified header. Paths under /secure/ need Basic user:pw (else 401 with a Basic realm).
 * Each request is recorded as "path Authorization-header"; with a {@link #gate} set, the n-th
 * request waits for it before answering.
 */
class HttpFiles implements AutoCloseable {

	final Map<String, String> files = new ConcurrentHashMap<String, String>();
	final List<String> requests = new CopyOnWriteArrayList<String>();
	volatile CountDownLatch gate;
	volatile int gatedRequest;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	HttpFiles() throws IOException {
		// Port 0 takes a free port; backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each request its own thread, so a request held at the gate does not
		// block the others.
		server.setExecutor(executor);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			requests.add(path + " " + auth);
			// requests.size() counts this request already, so gatedRequest is 1-based: 2 holds the
			// second request.
			if (gate != null && requests.size() == gatedRequest) {
				try {
					gate.await();
				} catch (InterruptedException e) {
					// Interrupted, the request still answers normally.
					Thread.currentThread().interrupt();
				}
			}
			String body = files.get(path);
			int code = body == null ? 404 : 200;
			// Checked after the 404, so an unauthorized request under /secure/ gets 401 even for a
			// missing file.
			if (path.startsWith("/secure/") && !"Basic dXNlcjpwdw==".equals(auth)) { // user:pw
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"docs\"");
				code = 401;
			}
			byte[] bytes = (code == 200 ? body : "error " + code).getBytes();
			SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The same Last-Modified on every answer, errors included.
			exchange.getResponseHeaders().add("Last-Modified", format.format(new Date(1500000000000L)));
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
		// shutdownNow interrupts handlers still waiting at the gate.
		executor.shutdownNow();
	}
}
