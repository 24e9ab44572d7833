// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The zones of each city with their subzones (data/zones.txt), the orders waiting in them (core
 * orders with a zone), the drivers standing in the subzones in queue order, the drivers' tariffs and
 * destination whitelists. Zones/OrderCount feed the zones and orders tabs (ZonesResponse {c:[{i,n}]},
 * KeyValueResponse[] {k zone, v orders, d drivers, s "1" = an order of the driver's tariff, u urgent});
 * Orders/ViewOrder list and show waiting orders; Subzones/NearestSubzones/ChangeZone move the driver.
 */
class Zones {
	private static final double NEAR_METERS = 5000;

	private final DispatchServer server;
	final Map<String, Map<String, String>> zones = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> subzones = new LinkedHashMap<>();
	final Map<String, Map<String, String>> lists = new LinkedHashMap<>();
	/** waiting orders' own cells: tariff, urgent, lat, lon */
	private final Map<String, Map<String, String>> orderRows = new HashMap<>();
	/** callsign → subzone the driver stands in; the map's order is the queue order */
	private final Map<String, String> places = new LinkedHashMap<>();
	final Map<String, Set<String>> tariffs = new HashMap<>();
	private final Map<String, Set<String>> whitelists = new HashMap<>();

	private Zones(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : rows("zones"))
			zones.put(row.get("id"), row);
		for (Map<String, String> row : rows("subzones"))
			subzones.put(row.get("id"), row);
		for (Map<String, String> row : rows("order_lists"))
			lists.put(row.get("id"), row);
		for (Map<String, String> row : rows("orders"))
			if (row.containsKey("zone"))
				orderRows.put(row.get("id"), row);
		for (Map<String, String> row : rows("zone_drivers"))
			places.put(row.get("callsign"), row.get("subzone"));
		for (Map<String, String> row : rows("driver_tariffs"))
			tariffs.put(row.get("callsign"), ids(row.get("tariffs")));
		for (Map<String, String> row : rows("whitelists"))
			whitelists.put(row.get("callsign"), ids(row.get("zones")));
	}

	static void register(DispatchServer server) {
		final Zones z = new Zones(server);
		server.commands.put("Zones", z::zones);
		server.commands.put("OrderCount", z::orderCount);
		server.commands.put("Orders", z::orders);
		server.commands.put("ViewOrder", z::viewOrder);
		server.commands.put("Subzones", z::subzones);
		server.commands.put("NearestSubzones", z::nearestSubzones);
		server.commands.put("ChangeZone", z::changeZone);
		server.commands.put("GetDestinationWhitelist", z::getDestinationWhitelist);
		server.commands.put("SetDestinationWhitelist", z::setDestinationWhitelist);
		Groups.register(server, z);
	}

	/** The city's zones; the orders tab ("orders") gets the order lists first. */
	private DispatchServer.Reply zones(DispatchServer.Request r, DispatchServer.Driver driver) {
		final boolean orders = type(r);
		final List<String> items = new ArrayList<>();
		if (orders)
			for (Map<String, String> list : lists.values())
				items.add("{\"i\":" + json(list.get("id")) + ",\"n\":" + json(list.get("name")) + "}");
		for (Map<String, String> zone : cityZones(driver))
			items.add("{\"i\":" + json(zone.get("id")) + ",\"n\":" + json(zone.get("name")) + "}");
		return ok("{\"c\":[" + String.join(",", items) + "]}");
	}

	/** The counters of each list or zone: waiting orders, and for zones the drivers standing there. */
	private DispatchServer.Reply orderCount(DispatchServer.Request r, DispatchServer.Driver driver) {
		final boolean orders = type(r);
		final List<String> ids = new ArrayList<>();
		if (orders)
			ids.addAll(lists.keySet());
		for (Map<String, String> zone : cityZones(driver))
			ids.add(zone.get("id"));
		final List<String> items = new ArrayList<>();
		for (String id : ids) {
			final Counts c = counts(driver, id, !orders);
			items.add("{\"k\":" + json(id) + ",\"v\":\"" + c.waiting.size() + "\""
					+ (orders ? "" : ",\"d\":\"" + c.standing + "\"")
					+ (c.mine ? ",\"s\":\"1\"" : "") + ",\"u\":\"" + (c.urgent ? 1 : 0) + "\"}");
		}
		return ok("[" + String.join(",", items) + "]");
	}

	/** A list's or zone's counters: its waiting orders, whether one is of the driver's tariffs or urgent, and for a zone the drivers standing there. */
	static final class Counts {
		List<DispatchServer.Order> waiting;
		boolean mine, urgent;
		int standing;
	}

	Counts counts(DispatchServer.Driver driver, String id, boolean zone) {
		final Counts c = new Counts();
		c.waiting = waiting(driver, filter(id, driver));
		for (DispatchServer.Order o : c.waiting) {
			c.mine |= myTariff(driver, o);
			c.urgent |= urgent(o);
		}
		if (zone)
			for (String subzone : places.values())
				c.standing += id.equals(subzones.get(subzone).get("zone")) ? 1 : 0;
		return c;
	}

	/** The orders of a list or zone; zone "0" with near=1 gives those near lat/lon, nearest first. */
	private DispatchServer.Reply orders(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String zone = DispatchServer.required(r, "zone");
		final List<DispatchServer.Order> waiting;
		if ("0".equals(zone) && "1".equals(r.args.get("near"))) {
			final double lat = number(r, "lat"), lon = number(r, "lon");
			waiting = waiting(driver, o -> meters(lat, lon, o) <= NEAR_METERS);
			waiting.sort(Comparator.comparingDouble(o -> meters(lat, lon, o)));
		} else
			waiting = waiting(driver, filter(zone, driver));
		final List<String> items = new ArrayList<>();
		for (DispatchServer.Order o : waiting)
			items.add(order(o, o.text, driver));
		return ok("[" + String.join(",", items) + "]");
	}

	/** One waiting order with its price and tariff; null once it is no longer waiting. */
	private DispatchServer.Reply viewOrder(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = DispatchServer.required(r, "id");
		for (DispatchServer.Order o : waiting(driver, o -> o.id.equals(id)))
			return ok(order(o, String.format(Locale.ROOT, "%s\n%.2f, %s", o.text, o.price, orderRows.get(o.id).get("tariff")), driver));
		return ok("null");
	}

	private DispatchServer.Reply subzones(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String zone = DispatchServer.required(r, "zone");
		if (!cityZones(driver).contains(zones.get(zone)))
			throw new IllegalArgumentException("unknown zone " + zone);
		final List<String> items = new ArrayList<>();
		for (Map<String, String> subzone : subzones.values())
			if (zone.equals(subzone.get("zone")))
				items.add(subzone(subzone));
		return ok("[" + String.join(",", items) + "]");
	}

	/** The city's three subzones nearest to lat/lon. */
	private DispatchServer.Reply nearestSubzones(DispatchServer.Request r, DispatchServer.Driver driver) {
		final double lat = number(r, "lat"), lon = number(r, "lon");
		final List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> subzone : subzones.values())
			if (cityZones(driver).contains(zones.get(subzone.get("zone"))))
				near.add(subzone);
		near.sort(Comparator.comparingDouble(s -> DispatchServer.meters(lat, lon, s.get("lat"), s.get("lon"))));
		final List<String> items = new ArrayList<>();
		for (Map<String, String> subzone : near.subList(0, Math.min(3, near.size())))
			items.add(subzone(subzone));
		return ok("[" + String.join(",", items) + "]");
	}

	/** A free driver stands in a subzone, at the end of its queue; one at home starts the shift there. */
	private DispatchServer.Reply changeZone(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = DispatchServer.required(r, "id");
		final Map<String, String> subzone = subzones.get(id);
		if (subzone == null || !cityZones(driver).contains(zones.get(subzone.get("zone"))))
			return message(false, "Unknown subzone " + id);
		if (!"IN_HOME".equals(driver.status) && !"EMPTY".equals(driver.status) && !"PAUSED".equals(driver.status))
			return message(false, "Finish the order first");
		if ("IN_HOME".equals(driver.status))
			driver.status = "EMPTY";
		places.remove(driver.callsign);
		places.put(driver.callsign, id);
		int place = 0;
		for (String s : places.values())
			place += id.equals(s) ? 1 : 0;
		return message(true, "You are number " + place + " in the queue of " + subzone.get("name"));
	}

	private DispatchServer.Reply getDestinationWhitelist(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (String id : whitelists.getOrDefault(driver.callsign, new HashSet<>()))
			items.add(json(id));
		return ok("[" + String.join(",", items) + "]");
	}

	/** No "zones" clears the whitelist; otherwise each id must be a zone of the driver's city. */
	private DispatchServer.Reply setDestinationWhitelist(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Set<String> ids = ids(r.args.get("zones"));
		final List<String> names = new ArrayList<>();
		for (String id : ids) {
			if (!cityZones(driver).contains(zones.get(id)))
				return message(false, "Unknown zone " + id);
			names.add(zones.get(id).get("name"));
		}
		whitelists.put(driver.callsign, ids);
		return message(true, ids.isEmpty() ? "The destination whitelist is off" : "Destinations: " + String.join(", ", names));
	}

	private List<Map<String, String>> rows(String section) {
		return server.tables.getOrDefault(section, new ArrayList<>());
	}

	List<Map<String, String>> cityZones(DispatchServer.Driver driver) {
		final List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> zone : zones.values())
			if (String.valueOf(driver.city).equals(zone.get("city")))
				result.add(zone);
		return result;
	}

	/** The orders waiting in the driver's city that the predicate takes, in their order. */
	List<DispatchServer.Order> waiting(DispatchServer.Driver driver, Predicate<DispatchServer.Order> which) {
		final List<DispatchServer.Order> result = new ArrayList<>();
		for (DispatchServer.Order o : server.orders.values())
			if (o.zone != null && o.driver == null && o.offeredTo == null
					&& String.valueOf(driver.city).equals(zones.get(o.zone).get("city")) && which.test(o))
				result.add(o);
		return result;
	}

	/** Which waiting orders a list or zone id holds. */
	Predicate<DispatchServer.Order> filter(String id, DispatchServer.Driver driver) {
		final Map<String, String> list = lists.get(id);
		if (list != null)
			switch (list.get("filter")) {
			case "urgent":
				return this::urgent;
			case "tariff":
				return o -> myTariff(driver, o);
			default:
				return o -> true;
			}
		if (!cityZones(driver).contains(zones.get(id)))
			throw new IllegalArgumentException("unknown zone " + id);
		return o -> id.equals(o.zone);
	}

	private boolean urgent(DispatchServer.Order o) {
		return "1".equals(orderRows.get(o.id).get("urgent"));
	}

	private boolean myTariff(DispatchServer.Driver driver, DispatchServer.Order o) {
		return tariffs.getOrDefault(driver.callsign, new HashSet<>()).contains(orderRows.get(o.id).get("tariff"));
	}

	private String order(DispatchServer.Order o, String text, DispatchServer.Driver driver) {
		final Map<String, String> row = orderRows.get(o.id);
		return "{\"k\":" + json(o.id) + ",\"v\":" + json(text) + (myTariff(driver, o) ? ",\"s\":\"1\"" : "")
				+ ",\"u\":\"" + (urgent(o) ? 1 : 0) + "\",\"lat\":" + row.get("lat") + ",\"lon\":" + row.get("lon") + "}";
	}

	private double meters(double lat, double lon, DispatchServer.Order o) {
		return DispatchServer.meters(lat, lon, orderRows.get(o.id).get("lat"), orderRows.get(o.id).get("lon"));
	}

	private static String subzone(Map<String, String> subzone) {
		return "{\"k\":" + json(subzone.get("id")) + ",\"v\":" + json(subzone.get("name")) + "}";
	}

	private static boolean type(DispatchServer.Request r) {
		final String type = r.args.get("type");
		if (type != null && !type.equals("orders"))
			throw new IllegalArgumentException("type " + type);
		return type != null;
	}

	private static double number(DispatchServer.Request r, String name) {
		try {
			return Double.parseDouble(DispatchServer.required(r, name));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + " " + r.args.get(name));
		}
	}

	private static Set<String> ids(String list) {
		final Set<String> ids = new LinkedHashSet<>();
		if (list != null)
			for (String id : list.split("[,|]"))
				if (!id.trim().isEmpty())
					ids.add(id.trim());
		return ids;
	}

	private static DispatchServer.Reply message(boolean success, String text) {
		return ok("{\"s\":" + success + ",\"m\":" + json(text) + "}");
	}

	private static DispatchServer.Reply ok(String body) {
		return new DispatchServer.Reply(200, body);
	}

	private static String json(String s) {
		return DispatchServer.json(s);
	}
}
