/*
 * Loopback stand-in for the app's control server and for Twitter's API, reached as
 * server.example (stubs/hosts maps it to 127.0.0.1; twitter4j's configuration properties in
 * pom.xml name its URLs). It answers the control POST with stubs/control.json, answers
 * Twitter's OAuth request-token step with a fresh token, and refuses everything else.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public final class StandInServer {

	/** Brings the server up on 127.0.0.1:80, unless it is up already. */
	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (BindException alreadyUp) {
			return;
		}
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		if (path.equals("/control.json") && exchange.getRequestMethod().equals("POST")) {
			body = Files.readAllBytes(Paths.get("stubs", "control.json"));
		} else if (path.equals("/oauth/request_token")) {
			body = ("oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true").getBytes("UTF-8");
		} else {
			status = 401;
			body = "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
