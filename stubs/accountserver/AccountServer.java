package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the account (sign-in) server, for this machine only. While it runs it keeps the
 * accounts in memory. POST /code (phone or userEmail, reqType) makes a verification code and
 * writes it to the outbox, as the message it would send; POST /register (phone or userEmail,
 * userpwd, smsCode) registers the account. Each answers {"msgCode":n}: 1 done, 1015 the account
 * exists, 1368 wrong verification code, 2 failed.
 *
 * Start: java -cp target/classes accountserver.AccountServer [port], 8350 by default.
 */
public class AccountServer {
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Random random = new Random();
	private final PrintStream outbox;
	private final HttpServer server;

	public AccountServer(int port, PrintStream outbox) throws IOException {
		this.outbox = outbox;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized int answer(String path, Map<String, String> form) {
		String account = form.containsKey("phone") ? form.get("phone") : form.get("userEmail");
		if (account == null || account.isEmpty()) {
			return 2;
		}
		if (path.equals("/code")) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(account, code);
			outbox.println("To " + account + ": your verification code is " + code);
			return 1;
		}
		if (!path.equals("/register") || form.get("userpwd") == null) {
			return 2;
		}
		if (accounts.containsKey(account)) {
			return 1015;
		}
		if (!codes.containsKey(account) || !codes.get(account).equals(form.get("smsCode"))) {
			return 1368;
		}
		codes.remove(account);
		accounts.put(account, form.get("userpwd"));
		return 1;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2) {
					form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
				}
			}
		}
		byte[] body = ("{\"msgCode\":" + answer(exchange.getRequestURI().getPath(), form) + "}\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8350;
		new AccountServer(port, System.out);
		System.out.println("Account server on http://127.0.0.1:" + port + "/");
	}
}
