/*
 * Stands in for the taxi dispatch server that the driver app talks to through DriverHelper: one
 * GET (or POST) per command at {base}{Command}?{arguments}&token=…&lang=…&time=…{location}.
 * It keeps its state (cities, drivers, sessions, …) in memory, loaded at start from the small data
 * files in data/ beside this file, checks what it is sent and answers with the JSON or text the app's
 * callers parse (LoginResponse, CityResponse, …). 401 = session unknown (the app logs in again),
 * 400 = bad arguments, 404 = unknown command. The commands of each part of the app stand in a class
 * of their own beside this one (Orders, Zones, Chat, Account, Settings, Alarms), registered below.
 *
 * Run on its own:  javac -d target/server stubs/server/dispatch/*.java
 *                  java -cp target/server dispatch.DispatchServer 8080 stubs/server/dispatch/data
 * then point the app's "server_url" preference at http://<host>:8080/
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DispatchServer {

	public static class City {
		public final int id;
		public final String name, region;
		public final double lat, lon;

		City(Map<String, String> row) {
			id = Integer.parseInt(row.get("id"));
			name = row.get("name");
			region = row.get("region");
			lat = parseDouble(row.get("lat"));
			lon = parseDouble(row.get("lon"));
		}
	}

	public static class Driver {
		public final String callsign, password, phone;
		public int city;
		public double balance;
		public String status, language;
		/** the page (below url()) of an agreement the driver has still to accept, named at login (Account) */
		public String agreement;
		/** the driver may buy shifts (Account) */
		public boolean buySmena;
		/** announcements not yet read, sent by the poll; may not write in the common chat (Chat) */
		public int unreadAnnouncements;
		public boolean chatBan;
		/** the last valid position the app sent with a request (latitude/longitude); 0 = none yet */
		public double lat, lon;

		Driver(Map<String, String> row) {
			callsign = row.get("callsign");
			password = row.get("password");
			phone = row.get("phone");
			city = Integer.parseInt(row.get("city"));
			balance = parseDouble(row.get("balance"));
			status = row.get("status");
		}
	}

	/**
	 * An order: offered to one driver, or taken by one (driver), who accepts it with a feed time;
	 * or waiting in a zone (zone) for any driver who asks for it.
	 */
	public static class Order {
		public final String id, text, zone;
		public final double price;
		public String offeredTo, driver;
		public boolean accepted, offerSent, assignmentSent;
		public int minutes;
		/** the trip, moved on by Orders: type "1" = priced by time; times in server seconds; closed = "completed" or "cancelled" */
		public String type = "0", phone = "", comment = "", closed;
		public long driveStart, driveEnd, waitStart, waitEnd;
		/** the extras: paid wait (min), length (km), luggage (pieces), and the price they make */
		public int wait, length, luggage;
		public double total;
		/** the poll's flags, from the trip: the client asked to cancel; no wait on the way; no money to the client; how the app offers a zone change (0, 1 warn, 2 not) */
		public String cancel = "0", noWait = "0", noTransfer = "0", zoneChange = "0";
		/** the route points: hardway keys of Orders' addresses */
		public final List<String> points = new ArrayList<>();

		Order(Map<String, String> row) {
			id = row.get("id");
			text = row.get("text");
			price = parseDouble(row.get("price"));
			offeredTo = emptyToNull(row.get("offered_to"));
			driver = emptyToNull(row.get("driver"));
			zone = emptyToNull(row.get("zone"));
			total = price;
		}
	}

	/** One request as received: the command and its query arguments. */
	public static class Request {
		public final String command;
		public final Map<String, String> args;
		public final String body;

		Request(String command, Map<String, String> args, String body) {
			this.command = command;
			this.args = args;
			this.body = body;
		}
	}

	/** A command of one part of the app, run for a logged-in driver. */
	interface Command {
		Reply run(Request request, Driver driver);
	}

	static class Reply {
		final int status;
		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	public final Map<Integer, City> cities = new LinkedHashMap<>();
	public final Map<String, Driver> drivers = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	/** callsign → dispatcher messages not yet handed out: {id, title, text} */
	public final Map<String, List<String[]>> messages = new HashMap<>();
	/** token → callsign of a logged-in driver */
	public final Map<String, String> sessions = new HashMap<>();
	/** "callsign mode" of each password sent by SMS or call */
	public final List<String> sentPasswords = new ArrayList<>();
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	/** the rows of each "[section]" of the data files, for the parts' own state */
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** the commands of the parts, by name */
	final Map<String, Command> commands = new HashMap<>();
	/** the web pages the parts serve, by name: opened by the app's WebView, without a session (driver null) */
	final Map<String, Command> pages = new HashMap<>();
	/** the payments of AddFunds at the billing provider's stand-in, by guid (Account) */
	public final Map<String, Account.Payment> payments = new LinkedHashMap<>();
	/** the drivers' alarms, by id (Alarms) */
	public final Map<String, Alarms.Alarm> alarms = new LinkedHashMap<>();
	/** the cash-out tokens (Kaspro) */
	Kaspro kaspro;
	/** the profiles' pending changes (Profile) */
	Profile profile;
	/** the chat, where a new alarm is announced (Chat, Alarms) */
	Chat chat;
	/** the support items, social pages and feedback threads (Support) */
	Support support;
	/** the gas stations, fuel cards and refuels (GasStations) */
	public GasStations gasStations;
	/** the files served as they are, with Range, by path (Settings); and the data directory they come from */
	final Map<String, byte[]> files = new HashMap<>();
	final File data;
	private final HttpServer http;

	public DispatchServer(int port, File data) throws IOException {
		this.data = data.isDirectory() ? data : data.getParentFile();
		for (File file : data.isDirectory() ? data.listFiles((dir, name) -> name.endsWith(".txt")) : new File[]{data})
			load(file);
		build();
		Orders.register(this);
		Zones.register(this);
		Chat.register(this);
		Account.register(this);
		Settings.register(this);
		Alarms.register(this);
		PhoneLogin.register(this);
		SystemNotifications.register(this);
		Commissions.register(this);
		kaspro = Kaspro.register(this);
		Profile.register(this);
		Addresses.register(this);
		GasStations.register(this);
		Support.register(this);
		OrderDetails.register(this);
		Navigation.register(this);
		Services.register(this);
		OrderList.register(this);
		CurrentOrder.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		// an exchange waiting for the server's lock (a test holding a reply back) must not keep the others from being received
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public DispatchServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		((ExecutorService) http.getExecutor()).shutdownNow();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The seconds an assignment gives the driver's app to answer it (Orders' assignment table; 0: no countdown), as a test sets it. */
	public void setAssignmentAnswerTime(int seconds) {
		tables.get("assignment").get(0).put("wait", String.valueOf(seconds));
	}

	/** The token of the driver's open session, or null. */
	public synchronized String sessionOf(String callsign) {
		for (Map.Entry<String, String> e : sessions.entrySet())
			if (e.getValue().equals(callsign))
				return e.getKey();
		return null;
	}

	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final File data = new File(args.length > 1 ? args[1] : "stubs/server/dispatch/data");
		final DispatchServer server = new DispatchServer(port, data).start();
		System.out.println("dispatch server at " + server.url());
	}

	// Data file: "[section]" lines, then a header row and ";"-separated rows; "#" starts a comment.
	private void load(File file) throws IOException {
		List<Map<String, String>> rows = null;
		String[] header = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				rows = tables.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>());
				header = null;
			} else if (header == null) {
				header = line.split(";", -1);
			} else {
				final String[] cells = line.split(";", -1);
				final Map<String, String> row = new HashMap<>();
				for (int i = 0; i < header.length && i < cells.length; i++)
					row.put(header[i].trim(), cells[i].trim());
				rows.add(row);
			}
		}
	}

	// The core state from the tables: cities, drivers, orders, messages.
	private void build() {
		for (Map<String, String> row : tables.getOrDefault("cities", Collections.emptyList())) {
			final City c = new City(row);
			cities.put(c.id, c);
		}
		for (Map<String, String> row : tables.getOrDefault("drivers", Collections.emptyList())) {
			final Driver d = new Driver(row);
			drivers.put(d.callsign, d);
		}
		for (Map<String, String> row : tables.getOrDefault("orders", Collections.emptyList())) {
			final Order o = new Order(row);
			orders.put(o.id, o);
			if (o.driver != null)
				drivers.get(o.driver).status = "MISSION_START";
		}
		for (Map<String, String> row : tables.getOrDefault("messages", Collections.emptyList()))
			messages.computeIfAbsent(row.get("callsign"), k -> new ArrayList<>())
					.add(new String[]{row.get("id"), row.get("title"), row.get("text")});
	}

	private void handle(HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath().substring(1);
		if (files.containsKey(path)) {
			Settings.send(this, exchange, path, files.get(path));
			return;
		}
		Reply reply;
		try {
			final String command = path;
			final Map<String, String> args = parseQuery(exchange.getRequestURI().getRawQuery());
			final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			final Request request = new Request(command, args, body);
			requests.add(request);
			synchronized (this) {
				reply = answer(request);
			}
		} catch (IllegalArgumentException e) {
			reply = new Reply(400, String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			reply = new Reply(500, String.valueOf(e));
		}
		final byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.body.startsWith("<") ? "text/html; charset=utf-8"
				: reply.body.startsWith("{") || reply.body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply answer(Request r) {
		switch (r.command) {
		case "Auth":
			return auth(r);
		case "SendPass":
			return sendPass(r);
		}
		if (pages.containsKey(r.command))
			return pages.get(r.command).run(r, null);
		final String callsign = sessions.get(r.args.get("token"));
		if (callsign == null)
			return new Reply(401, "");
		final Driver driver = drivers.get(callsign);
		if (r.args.containsKey("latitude") && r.args.containsKey("longitude")) {
			driver.lat = parseDouble(r.args.get("latitude"));
			driver.lon = parseDouble(r.args.get("longitude"));
			Alarms.moved(this, driver);
		}
		switch (r.command) {
		case "Reauth":
			return reauth(r, driver);
		case "Cities":
			return cities();
		case "LogOut":
			sessions.remove(r.args.get("token"));
			return new Reply(200, "");
		case "Upd":
			return upd(driver);
		case "Request":
			return request(r, driver);
		}
		final Command command = commands.get(r.command);
		if (command != null)
			return command.run(r, driver);
		return new Reply(404, "unknown command " + r.command);
	}

	private Reply auth(Request r) {
		final Driver driver = drivers.get(required(r, "callsign"));
		if (driver == null || !driver.password.equals(required(r, "password")))
			return new Reply(200, "{\"s\":0,\"m\":" + json("Wrong callsign or password") + "}");
		final int cityId = Integer.parseInt(required(r, "cityid"));
		if (cityId > 0 && !cities.containsKey(cityId))
			return new Reply(200, "{\"s\":0,\"m\":" + json("Unknown city") + "}");
		if (cityId > 0)
			driver.city = cityId;
		if (r.args.containsKey("language"))
			driver.language = r.args.get("language");
		String token = sessionOf(driver.callsign);
		if (token == null)
			sessions.put(token = UUID.randomUUID().toString(), driver.callsign);
		return new Reply(200, login(driver, token));
	}

	private Reply reauth(Request r, Driver driver) {
		final int cityId = Integer.parseInt(required(r, "cityid"));
		if (cityId != -1) {
			if (!cities.containsKey(cityId))
				return new Reply(200, "{\"s\":0,\"m\":" + json("Unknown city") + "}");
			driver.city = cityId;
		}
		if (r.args.containsKey("language"))
			driver.language = r.args.get("language");
		return new Reply(200, login(driver, r.args.get("token")));
	}

	String login(Driver driver, String token) {
		final City city = cities.get(driver.city);
		return "{\"s\":1,\"token\":" + json(token)
				+ ",\"u\":30,\"pb\":1,\"t\":\"5;10;15\",\"ts\":" + System.currentTimeMillis() / 1000
				+ ",\"cityLat\":" + (city == null ? 0 : city.lat)
				+ ",\"cityLon\":" + (city == null ? 0 : city.lon) + (driver.buySmena ? ",\"bs\":1" : "") + (driver.chatBan ? ",\"chatBan\":1" : "")
				+ (driver.agreement == null ? "" : ",\"agreementurl\":" + json(url() + driver.agreement)) + Orders.login(this) + Settings.login(this, driver) + "}";
	}

	private Reply cities() {
		final StringBuilder sb = new StringBuilder("[");
		for (City c : cities.values())
			sb.append(sb.length() > 1 ? "," : "").append("{\"ID\":").append(c.id)
					.append(",\"Name\":").append(json(c.name)).append(",\"Region\":").append(json(c.region)).append('}');
		return new Reply(200, sb.append(']').toString());
	}

	/**
	 * The status poll: an array of {c, a} entries (the app's DriverService reads a by position).
	 * Offers, assignments and messages are handed out once.
	 */
	private Reply upd(Driver driver) {
		final List<String> items = new ArrayList<>();
		items.add(upd("STATUS", driver.status, money(driver.balance), "0", "",
				String.valueOf(driver.unreadAnnouncements), String.valueOf(System.currentTimeMillis() / 1000), Alarms.panic(this, driver), "0"));
		for (Order o : orders.values()) {
			if (driver.callsign.equals(o.driver) && o.closed == null) {
				items.add(Orders.item(this, o));
				if (!o.assignmentSent) {
					o.assignmentSent = true;
					items.add(Orders.assigned(this, o));
				}
			} else if (driver.callsign.equals(o.offeredTo) && !o.offerSent) {
				o.offerSent = true;
				items.add(upd("OFFER", o.id, o.text));
			}
		}
		final List<String[]> queued = messages.remove(driver.callsign);
		if (queued != null)
			for (String[] m : queued)
				items.add(upd("MESSAGE", m));
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	static String upd(String command, String... args) {
		final StringBuilder sb = new StringBuilder("{\"c\":").append(json(command)).append(",\"a\":[");
		for (int i = 0; i < args.length; i++)
			sb.append(i > 0 ? "," : "").append(json(args[i]));
		return sb.append("]}").toString();
	}

	/** The driver asks for an offered order, or one waiting in a zone, and gets it: it is theirs, to be accepted. */
	private Reply request(Request r, Driver driver) {
		final Order o = orders.get(required(r, "id"));
		if (o == null || o.driver != null || !(driver.callsign.equals(o.offeredTo) || o.offeredTo == null && o.zone != null))
			return new Reply(200, "The order is no longer offered to you");
		o.offeredTo = null;
		o.driver = driver.callsign;
		driver.status = "MISSION_START";
		return new Reply(200, "The order " + o.id + " is yours");
	}

	private Reply sendPass(Request r) {
		final String mode = required(r, "mode");
		final Driver driver = drivers.get(required(r, "callsign"));
		if (!mode.equals("SMS") && !mode.equals("CALL"))
			throw new IllegalArgumentException("mode " + mode);
		if (driver == null)
			return new Reply(200, "Callsign " + r.args.get("callsign") + " is not registered");
		if (driver.phone == null || driver.phone.isEmpty())
			return new Reply(200, "No phone number is on record for callsign " + driver.callsign);
		sentPasswords.add(driver.callsign + " " + mode);
		final String phone = "***" + driver.phone.substring(Math.max(0, driver.phone.length() - 4));
		return new Reply(200, mode.equals("SMS")
				? "The password has been sent by SMS to " + phone
				: "You will get a call with the password at " + phone);
	}

	static String required(Request r, String name) {
		final String value = r.args.get(name);
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("missing " + name);
		return value;
	}

	/** A name sent twice keeps its first value: a command's own argument (the newer OrderAccept's time) comes before the common ones. */
	private static Map<String, String> parseQuery(String query) {
		final Map<String, String> args = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0)
					args.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return args;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	static double parseDouble(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	static String money(double sum) {
		return String.format(java.util.Locale.ROOT, "%.2f", sum);
	}

	/** Metres between two points, flat-earth, which is close enough within a city. */
	static double meters(double lat, double lon, String lat2, String lon2) {
		final double dLat = Math.toRadians(parseDouble(lat2) - lat);
		final double dLon = Math.toRadians(parseDouble(lon2) - lon) * Math.cos(Math.toRadians(lat));
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	static String json(String s) {
		if (s == null)
			return "null";
		final StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
