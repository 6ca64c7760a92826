// Stand-in for Xsolla's merchant token API, on 127.0.0.1: POST /merchant/merchants/{merchant id}/token
// with Basic authorization for that merchant and a JSON body holding user.id.value answers 200 and
// {"token": ...} made from the request; anything else answers an error status.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public class XsollaMerchantApi implements HttpHandler {
	/** The body of the last request, as the API received it. */
	public volatile String lastBody;

	/** Serves the API on a free port of 127.0.0.1 and answers its address. */
	String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/merchant/merchants/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/"); // "", merchant, merchants, id, token
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 401;
		String answer = "{\"error\": \"not authorized\"}";
		try {
			String user = new JSONObject(lastBody).getJSONObject("user").getJSONObject("id").getString("value");
			if (!"POST".equals(exchange.getRequestMethod()) || path.length != 5 || !"token".equals(path[4])) {
				status = 404;
				answer = "{\"error\": \"no such call\"}";
			} else if (auth != null && auth.startsWith("Basic ") && new String(Base64.getDecoder()
					.decode(auth.substring(6)), StandardCharsets.UTF_8).startsWith(path[3] + ":")) {
				status = user.isEmpty() ? 422 : 200;
				answer = user.isEmpty() ? "{\"error\": \"no user.id.value\"}" : new JSONObject().put("token", "token-" + path[3] + "-" + user).toString();
			}
		} catch (Exception e) {
			status = 422;
			answer = "{\"error\": \"bad request\"}";
		}
		System.out.println("xsolla api: " + exchange.getRequestURI() + " " + lastBody + " -> " + status + " " + answer);
		exchange.sendResponseHeaders(status, 0);
		exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
		exchange.close();
	}
}
