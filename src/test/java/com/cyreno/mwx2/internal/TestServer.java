package com.cyreno.mwx2.internal;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An ad server on loopback: answers every request with the status, headers and body set, and
 * keeps the last request's body and User-Agent.
 */
class TestServer implements AutoCloseable
{
	private final HttpServer server;
	int status = 200;
	final Map<String, String> replyHeaders = new HashMap<>();
	String replyBody = "";
	/** Sends the body in chunks and drops the connection before the last one. */
	boolean cutBody;
	volatile String requestBody;
	volatile String userAgent;

	TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requestBody = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			replyHeaders.forEach(exchange.getResponseHeaders()::add);
			byte[] body = replyBody.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : cutBody ? 0 : body.length);
			exchange.getResponseBody().write(body);
			if (cutBody) {
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			exchange.close();
		});
		server.start();
	}

	String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/ad";
	}

	JSONObject requestJson() throws Exception {
		return new JSONObject(requestBody);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
