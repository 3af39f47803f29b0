package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Stand-in for the licence and version server, whose licence answer always refuses, and for the
 * Telegram Bot API, whose sendMessage prints the chat id and the text.
 */
public final class WebStandIn {
	public final int port;

	public static void main(String[] args) throws IOException {
		new WebStandIn(Integer.parseInt(args[0]), args[1]);
	}

	public WebStandIn(int port, String version) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), answer = "invalid";
			if (path.endsWith("/version")) answer = version;
			if (path.endsWith("/sendMessage")) {
				Map<String, String> query = new HashMap<>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
				}
				System.out.println("Telegram message to " + query.get("chat_id") + ":\n" + query.get("text"));
				// Telegram's real reply also carries a result object describing the sent message;
				// this one holds only ok.
				answer = "{\"ok\":true}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		this.port = server.getAddress().getPort();
		System.out.println("Web stand-in on port " + this.port + ", newest version " + version);
	}
}
