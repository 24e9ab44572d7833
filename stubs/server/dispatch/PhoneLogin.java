// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The phone login (the newer PhoneLoginActivity), without a session: the driver asks for a code for
 * the phone number (PhoneCode phone: the drivers' phones of data/core.txt), which stands in for the
 * SMS gateway by keeping the code (a test reads it: codeOf); the code is checked (PhoneCodeCheck
 * phone, code) and logged in with (PhoneLogin phone, code or password, organization). A phone of
 * drivers of several organizations (data/phonelogin.txt) is answered with the organizations; the
 * login is then repeated with the one picked. Codes expire after CODE_TTL_MS; a new code may be
 * asked for RESEND_MS after the last; MAX_ATTEMPTS wrong tries spend the code.
 * Replies: {success, message} on a refusal; PhoneCode {sid, timeout, resendAfter} (s); PhoneLogin
 * {callsign, sessionSettings {isLoginAllowed, login: the Auth reply, with its token}} or {organizations}.
 */
public class PhoneLogin {

	static final long CODE_TTL_MS = 5 * 60_000, RESEND_MS = 60_000;
	static final int MAX_ATTEMPTS = 5;

	/** A code sent to a phone. */
	static class Code {
		final String code, sid;
		final long sent;
		int wrong;

		Code(String code, String sid, long sent) {
			this.code = code;
			this.sid = sid;
			this.sent = sent;
		}
	}

	private static final Map<DispatchServer, PhoneLogin> parts = Collections.synchronizedMap(new WeakHashMap<>());
	private final DispatchServer server;
	private final SecureRandom random = new SecureRandom();
	/** phone digits → the code sent last */
	private final Map<String, Code> codes = new HashMap<>();
	/** organization id → {title, description} */
	private final Map<String, String[]> organizations = new LinkedHashMap<>();
	/** callsign → organization id */
	private final Map<String, String> organizationOf = new HashMap<>();
	/** how far the clock has been moved on (tests: the code's life passes) */
	private long shift;
	/** how long after a code a new one may be asked for (tests shorten it, as the app counts it down on its own clock) */
	private long resendMs = RESEND_MS;

	private PhoneLogin(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : server.tables.getOrDefault("organizations", new ArrayList<>()))
			organizations.put(row.get("id"), new String[]{row.get("title"), DispatchServer.emptyToNull(row.get("description"))});
		for (Map<String, String> row : server.tables.getOrDefault("organization_drivers", new ArrayList<>()))
			organizationOf.put(row.get("callsign"), row.get("organization"));
	}

	static void register(DispatchServer server) {
		final PhoneLogin p = new PhoneLogin(server);
		parts.put(server, p);
		server.pages.put("PhoneCode", p::sendCode);
		server.pages.put("PhoneCodeCheck", p::checkCode);
		server.pages.put("PhoneLogin", p::login);
	}

	/** This server's phone login. */
	public static PhoneLogin of(DispatchServer server) {
		return parts.get(server);
	}

	/** The code last sent to the phone (what the driver reads in the SMS), or null. */
	public String codeOf(String phone) {
		synchronized (server) {
			final Code c = codes.get(digits(phone));
			return c == null ? null : c.code;
		}
	}

	/** Sets how long after a code a new one may be asked for. */
	public void setResendTime(long ms) {
		synchronized (server) {
			resendMs = ms;
		}
	}

	/** Moves the clock on (the resend timer and the codes' life). */
	public void passTime(long ms) {
		synchronized (server) {
			shift += ms;
		}
	}

	private long now() {
		return System.currentTimeMillis() + shift;
	}

	private DispatchServer.Reply sendCode(DispatchServer.Request r, DispatchServer.Driver none) {
		final String phone = digits(DispatchServer.required(r, "phone"));
		if (drivers(phone).isEmpty())
			return refuse("No driver has this phone number");
		final Code last = codes.get(phone);
		if (last != null && now() < last.sent + resendMs)
			return refuse("A new code may be asked for in " + ((last.sent + resendMs - now() + 999) / 1000) + " s");
		final Code c = new Code(String.format("%06d", random.nextInt(1_000_000)), UUID.randomUUID().toString(), now());
		codes.put(phone, c);
		return new DispatchServer.Reply(200, "{\"success\":true,\"sid\":" + DispatchServer.json(c.sid)
				+ ",\"timeout\":" + RESEND_MS / 1000 + ",\"resendAfter\":" + resendMs / 1000 + "}");
	}

	private DispatchServer.Reply checkCode(DispatchServer.Request r, DispatchServer.Driver none) {
		final String refused = check(digits(DispatchServer.required(r, "phone")), DispatchServer.required(r, "code"));
		return refused != null ? refuse(refused) : new DispatchServer.Reply(200, "{\"success\":true}");
	}

	/** Why the code is not accepted for the phone, or null when it is. */
	private String check(String phone, String code) {
		final Code c = codes.get(phone);
		if (c == null)
			return "Ask for a code first";
		if (now() >= c.sent + CODE_TTL_MS) {
			codes.remove(phone);
			return "The code has expired: ask for a new one";
		}
		if (!c.code.equals(code)) {
			if (++c.wrong >= MAX_ATTEMPTS) {
				codes.remove(phone);
				return "Wrong code, tried too often: ask for a new one";
			}
			return "Wrong code";
		}
		return null;
	}

	private DispatchServer.Reply login(DispatchServer.Request r, DispatchServer.Driver none) {
		final String phone = digits(DispatchServer.required(r, "phone"));
		final String password = DispatchServer.emptyToNull(r.args.get("password"));
		final String organization = DispatchServer.emptyToNull(r.args.get("organization"));
		List<DispatchServer.Driver> drivers = drivers(phone);
		if (drivers.isEmpty())
			return refuse("No driver has this phone number");
		if (password != null) {
			drivers.removeIf(d -> !password.equals(d.password));
			if (drivers.isEmpty())
				return refuse("Wrong phone number or password");
		} else {
			final String refused = check(phone, DispatchServer.required(r, "code"));
			if (refused != null)
				return refuse(refused);
		}
		if (organization != null) {
			drivers.removeIf(d -> !organization.equals(organizationOf.get(d.callsign)));
			if (drivers.isEmpty())
				return refuse("You do not work for this organization");
		}
		final List<String> theirs = new ArrayList<>();
		for (DispatchServer.Driver d : drivers)
			if (!theirs.contains(organizationOf.get(d.callsign)))
				theirs.add(organizationOf.get(d.callsign));
		if (theirs.size() > 1) {
			final StringBuilder sb = new StringBuilder("{\"success\":true,\"organizations\":[");
			for (String id : theirs) {
				final String[] o = organizations.getOrDefault(id, new String[]{id, null});
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(DispatchServer.json(id))
						.append(",\"title\":").append(DispatchServer.json(o[0]))
						.append(o[1] == null ? "" : ",\"description\":" + DispatchServer.json(o[1])).append('}');
			}
			return new DispatchServer.Reply(200, sb.append("]}").toString());
		}
		final DispatchServer.Driver driver = drivers.get(0);
		codes.remove(phone);
		String token = server.sessionOf(driver.callsign);
		if (token == null)
			server.sessions.put(token = UUID.randomUUID().toString(), driver.callsign);
		return new DispatchServer.Reply(200, "{\"success\":true,\"callsign\":" + DispatchServer.json(driver.callsign)
				+ ",\"sessionSettings\":{\"isLoginAllowed\":" + !"BLOCKED".equals(driver.status)
				+ ",\"login\":" + server.login(driver, token) + "}}");
	}

	/** The drivers with this phone number (digits only; a new list). */
	private List<DispatchServer.Driver> drivers(String phone) {
		final List<DispatchServer.Driver> list = new ArrayList<>();
		if (phone.isEmpty())
			return list;
		for (DispatchServer.Driver d : server.drivers.values())
			if (d.phone != null && phone.equals(digits(d.phone)))
				list.add(d);
		return list;
	}

	private static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("\\D", "");
	}

	private static DispatchServer.Reply refuse(String message) {
		return new DispatchServer.Reply(200, "{\"success\":false,\"message\":" + DispatchServer.json(message) + "}");
	}
}
