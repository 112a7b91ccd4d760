/*
 * Stand-in for the ad server (host ads.example), used by the start and the tests.
 * It serves the files of a folder by URL path (the ad list, icons, the rank-list page and
 * data) and answers "ok" to every other request (the stats), which it records.
 * The app reaches it through the JVM's proxy setting, so no URL in the app changes.
 */
package com.example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {
	private final File root;
	private final HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private volatile int served;

	public AdServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		File file = new File(root, uri.getPath());
		byte[] body;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			requests.add(uri.getPath() + "?" + uri.getQuery());
			body = "ok".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		served++;
	}

	/** Requests that matched no file, as path?query. */
	public List<String> getRequests() {
		return requests;
	}

	/** How many requests have been answered. */
	public int getServed() {
		return served;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
