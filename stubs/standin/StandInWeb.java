package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the web server that a web step asks; no real site is served. An HTTP server (the
 * JDK's com.sun.net.httpserver) on a free port of 127.0.0.1: a GET or POST of /echo answers a page
 * built from the request, its method and each parameter (from the query or the form body) as
 * name=value, e.g. &lt;p&gt;GET /echo&lt;/p&gt;&lt;p&gt;user=alice&lt;/p&gt;; any other path answers 404.
 */
public class StandInWeb implements HttpHandler {

	private final HttpServer server;

	public StandInWeb() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = "POST".equals(method) ? IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : StringUtils.split(StringUtils.defaultString(query), "&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		StringBuilder page = new StringBuilder("<html><body><p>" + method + " " + path + "</p>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			page.append("<p>").append(e.getKey()).append('=').append(e.getValue()).append("</p>");
		}
		int code = "/echo".equals(path) ? 200 : 404;
		byte[] body = (code == 200 ? page.append("</body></html>").toString() : "no page " + path).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
