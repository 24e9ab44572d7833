// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The newer address search (AddressSearchActivity) over the city's address table of the order flow
 * ([addresses] of data/orders.txt: kind 1 a street, which wants a house; others places) and the
 * cities of data/core.txt; an address belongs to the city whose centre is nearest.
 * SearchAddresses?city=&query= finds by text: cities (CITY), streets (STREET, whose query goes on
 * with the house), a street with a house number or a place (ENDPOINT, with its hardway key, as
 * the route takes it); the city's own first. NearAddresses?lat=&lon= gives the addresses within
 * 1 km, nearest first (ENDPOINT), or the place itself (LAT_LON) where none is near.
 * Each is {type, name, address, query, city, lat, lon, key}.
 */
class Addresses {
	private static final Pattern HOUSE = Pattern.compile("^(.*?)\\s*(\\d+\\w*)$");

	private final DispatchServer server;

	private Addresses(DispatchServer server) {
		this.server = server;
	}

	static void register(DispatchServer server) {
		final Addresses a = new Addresses(server);
		server.commands.put("SearchAddresses", a::search);
		server.commands.put("NearAddresses", a::near);
	}

	private List<Map<String, String>> addresses() {
		return server.tables.getOrDefault("addresses", new ArrayList<>());
	}

	/** The city whose centre is nearest the place. */
	private DispatchServer.City cityOf(String lat, String lon) {
		DispatchServer.City best = null;
		double bestMeters = Double.MAX_VALUE;
		for (DispatchServer.City c : server.cities.values()) {
			final double m = DispatchServer.meters(c.lat, c.lon, lat, lon);
			if (m < bestMeters) {
				bestMeters = m;
				best = c;
			}
		}
		return best;
	}

	private DispatchServer.Reply search(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String query = r.args.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
		final int city = Integer.parseInt(r.args.getOrDefault("city", "0").isEmpty() ? "0" : r.args.getOrDefault("city", "0"));
		final List<String> own = new ArrayList<>(), other = new ArrayList<>();
		if (query.isEmpty())
			return new DispatchServer.Reply(200, "[]");
		for (DispatchServer.City c : server.cities.values())
			if (c.name.toLowerCase(Locale.ROOT).contains(query))
				(c.id == city ? own : other).add(item("CITY", c.name, c.name + ", " + c.region, "", c, c.lat, c.lon, null));
		final Matcher m = HOUSE.matcher(query);
		final String street = m.matches() ? m.group(1) : query, house = m.matches() ? m.group(2) : null;
		for (Map<String, String> a : addresses()) {
			final String name = a.get("name"), lower = name.toLowerCase(Locale.ROOT);
			final DispatchServer.City c = cityOf(a.get("lat"), a.get("lon"));
			final double lat = Double.parseDouble(a.get("lat")), lon = Double.parseDouble(a.get("lon"));
			final List<String> to = c != null && c.id == city ? own : other;
			final String in = c == null ? "" : ", " + c.name;
			if (a.get("kind").equals("1")) {
				if (house != null && !street.isEmpty() && lower.contains(street))
					to.add(item("ENDPOINT", name + " " + house, name + " " + house + in, "", c, lat, lon, a.get("key") + "/" + house));
				else if (house == null && lower.contains(query))
					to.add(item("STREET", name, name + in, name + " ", c, lat, lon, null));
			} else if (lower.contains(query)) {
				to.add(item("ENDPOINT", name, name + in, "", c, lat, lon, a.get("key")));
			}
		}
		own.addAll(other);
		return new DispatchServer.Reply(200, "[" + String.join(",", own) + "]");
	}

	private DispatchServer.Reply near(DispatchServer.Request r, DispatchServer.Driver driver) {
		final double lat = Double.parseDouble(DispatchServer.required(r, "lat")), lon = Double.parseDouble(DispatchServer.required(r, "lon"));
		final List<String> items = new ArrayList<>();
		for (Map<String, String> a : Orders.near(server, lat, lon)) {
			final DispatchServer.City c = cityOf(a.get("lat"), a.get("lon"));
			items.add(item("ENDPOINT", a.get("name"), a.get("name") + (c == null ? "" : ", " + c.name), "", c,
					Double.parseDouble(a.get("lat")), Double.parseDouble(a.get("lon")), a.get("key")));
		}
		if (items.isEmpty()) {
			final String at = String.format(Locale.ROOT, "%.5f, %.5f", lat, lon);
			items.add(item("LAT_LON", at, at, "", cityOf(String.valueOf(lat), String.valueOf(lon)), lat, lon, null));
		}
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	private static String item(String type, String name, String address, String query, DispatchServer.City city, double lat, double lon, String key) {
		return String.format(Locale.ROOT, "{\"type\":\"%s\",\"name\":%s,\"address\":%s,\"query\":%s,\"city\":%d,\"lat\":%s,\"lon\":%s,\"key\":%s}",
				type, DispatchServer.json(name), DispatchServer.json(address), DispatchServer.json(query), city == null ? 0 : city.id,
				lat, lon, DispatchServer.json(key));
	}
}
