package org.cocos2dx.host;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's push server (not part of this project): serves
 * POST /gundam/player/push/queryInfo on 127.0.0.1 at the given port (0 for a free one), answering
 * with the push items in the given JSON file, read at each request, or with a non-zero errorCode
 * when the request has no (or an empty) sessionKey or sig.
 * Usage: PushServer PORT ITEMS.json
 */
public class PushServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("push server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, final String itemsFile) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gundam/player/push/queryInfo", exchange -> {
			Map<String, String> params = new HashMap<>();
			for (String pair : read(exchange.getRequestBody()).split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2) {
					params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
				}
			}
			JSONObject answer = new JSONObject();
			try {
				if (!"POST".equals(exchange.getRequestMethod()) || params.getOrDefault("sessionKey", "").isEmpty()
						|| params.getOrDefault("sig", "").isEmpty()) {
					answer.put("errorCode", 1);
					answer.put("result", "");
				} else {
					JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(itemsFile)), StandardCharsets.UTF_8));
					answer.put("errorCode", 0);
					answer.put("result", new JSONObject().put("playerPushInfoOutList", items).toString());
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			System.out.println("push server: " + params + " -> errorCode " + answer.optInt("errorCode"));
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream output = exchange.getResponseBody();
			output.write(body);
			output.close();
		});
		server.start();
		return server;
	}

	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		input.transferTo(bytes);
		return bytes.toString("UTF-8");
	}
}
