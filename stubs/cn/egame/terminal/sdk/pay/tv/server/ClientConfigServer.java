package cn.egame.terminal.sdk.pay.tv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the pay SDK's client-config and download server, on 127.0.0.1 with an ephemeral port:
 * /api/v2/tv/sdk/down.json names the published client's version and download url (code 1 while none is
 * published), /client.apk serves the published client file.
 */
public class ClientConfigServer {
	private final HttpServer server;
	private volatile int version;
	private volatile byte[] client;

	public ClientConfigServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v2/tv/sdk/down.json", exchange -> {
			String json = client == null ? "{\"code\":1}"
					: "{\"code\":0,\"ext\":{\"new_version\":" + version + ",\"download_url\":\"" + url()
							+ "/client.apk\"}}";
			send(exchange, json.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/client.apk", exchange -> send(exchange, client));
		server.start();
	}

	public void publish(int version, byte[] client) {
		this.version = version;
		this.client = client;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
