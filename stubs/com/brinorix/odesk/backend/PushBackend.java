// Stand-in for the app's push backend (the generator pages on push.example), whose server, which
// sends pushes to devices, is not rebuilt: it answers POSTs to register.php, unregister.php and
// count.php on 127.0.0.1, prints each form it gets and keeps it for its caller in forms.
package com.brinorix.odesk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushBackend implements HttpHandler {
	/** Each form as its page's path, a space and the decoded form, e.g. "/generator/count.php notification-id=7&...". */
	public final BlockingQueue<String> forms = new LinkedBlockingQueue<String>();
	private final HttpServer server;

	public PushBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (String page : new String[] { "register", "unregister", "count" })
			server.createContext("/generator/" + page + ".php", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String form = exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8);
		System.out.println(form);
		byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
		// handed on once answered, so a caller that stops the server after taking it fails no post
		forms.add(form);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new PushBackend(80);
		System.out.println("push backend on http://127.0.0.1:80/generator/");
	}
}
