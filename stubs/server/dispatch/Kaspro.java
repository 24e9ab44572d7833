// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cash-out through the payment provider (data/kaspro.txt), for the newer cash-out screens
 * (com.quararo.kaspro.cashout): the methods of the driver's city (CashOutMethods), and a token for
 * one (CashOutToken) that the driver shows at the cash point before it expires. The provider is not
 * rebuilt: the stand-in makes the token (12 digits, one live token per driver: a new one replaces it)
 * and keeps it with its method and expiry.
 */
public class Kaspro {

	/** A live token: its method and when it expires (ms). */
	public static class Token {
		public final String token, method;
		public final long expires;

		Token(String token, String method, long expires) {
			this.token = token;
			this.method = method;
			this.expires = expires;
		}
	}

	private final DispatchServer server;
	private final List<Map<String, String>> methods;
	private final int seconds;
	private final SecureRandom random = new SecureRandom();
	/** callsign → the driver's live token */
	public final Map<String, Token> tokens = new HashMap<>();

	private Kaspro(DispatchServer server) {
		this.server = server;
		methods = server.tables.get("cashout_methods");
		int s = 300;
		for (Map<String, String> row : server.tables.get("cashout_settings"))
			if (row.get("key").equals("token_seconds"))
				s = Integer.parseInt(row.get("value"));
		seconds = s;
	}

	static Kaspro register(DispatchServer server) {
		final Kaspro k = new Kaspro(server);
		server.commands.put("CashOutMethods", k::methods);
		server.commands.put("CashOutToken", k::token);
		return k;
	}

	private DispatchServer.Reply methods(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : methods)
			if (row.get("city").equals(String.valueOf(driver.city)))
				items.add("{\"id\":" + DispatchServer.json(row.get("id")) + ",\"title\":" + DispatchServer.json(row.get("title")) + "}");
		return new DispatchServer.Reply(200, "{\"s\":true,\"methods\":[" + String.join(",", items) + "]}");
	}

	/** A token for the method: the token and the seconds it lives. */
	private DispatchServer.Reply token(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String method = DispatchServer.required(r, "method");
		boolean offered = false;
		for (Map<String, String> row : methods)
			offered |= row.get("id").equals(method) && row.get("city").equals(String.valueOf(driver.city));
		if (!offered)
			return new DispatchServer.Reply(200, "{\"s\":false,\"m\":\"This cash-out method is not offered in your city\"}");
		final StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 12; i++)
			digits.append(random.nextInt(10));
		final Token token = new Token(digits.toString(), method, System.currentTimeMillis() + seconds * 1000L);
		tokens.put(driver.callsign, token);
		return new DispatchServer.Reply(200, "{\"s\":true,\"token\":" + DispatchServer.json(token.token) + ",\"seconds\":" + seconds + "}");
	}

	/** The part on the running server (for tests: the token made). */
	public static Kaspro of(DispatchServer server) {
		return server.kaspro;
	}
}
