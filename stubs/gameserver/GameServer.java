/*
 * Stand-in for the game's server (game-server.example:189), its 360 sign-in check alone:
 * GET /360/VerifyUser.ashx?authCode=CODE answers, for a code that the 360 stand-in issued,
 * the account's user as JSON (id, name, access_token, refresh_token); else an error with
 * no id. It listens on loopback; the app reaches it through the JVM's proxy setting
 * (http.proxyHost, http.proxyPort). Runnable on its own: java gameserver.GameServer [port]
 */
package gameserver;

import com.qihoopay.insdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GameServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/360/VerifyUser.ashx", exchange -> {
			byte[] body = verifyUser(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String verifyUser(String rawQuery) {
		String code = null;
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			if (pair.startsWith("authCode=")) {
				code = pair.substring("authCode=".length());
			}
		}
		if (code == null || !code.startsWith(Matrix.CODE_PREFIX) || code.length() == Matrix.CODE_PREFIX.length()) {
			return "{\"error\":\"invalid authCode\"}";
		}
		String account = URLDecoder.decode(code.substring(Matrix.CODE_PREFIX.length()), StandardCharsets.UTF_8);
		String id = Long.toString(account.hashCode() & 0xffffffffL);
		return "{\"id\":\"" + id + "\",\"name\":" + quote(account)
				+ ",\"access_token\":\"" + UUID.randomUUID() + "\",\"refresh_token\":\"" + UUID.randomUUID() + "\"}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("game server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
