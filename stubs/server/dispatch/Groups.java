// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The groups screens (com.quararo.zones_groups), over Zones' state: GetGroups gives the groups
 * "orders" (the order lists) and "zones" (the city's zones), each with its items {id, name} (with
 * fullinfo=1, else only the counts) and their infos {id, ordersCount, driversCount, tariffType,
 * mine: an order of the driver's tariffs waits there, urgent: an urgent one};
 * the items come in the order the driver saved (GetGroupsSort/SetGroupsSort, per type). The tariff
 * filter (GetTariffFilter/SetTariffFilter) is the driver's tariffs, which the list "My tariffs"
 * and the orders' tariff flag follow. The advertising onboarding (GetAdvertisingOnboarding,
 * ApproveAdvertisingOnboarding) is shown to a driver until approved. GetAutoAssignment tells whether
 * the driver's orders are auto-assigned; GetOrdersRecommendation the recommendation of the city.
 */
class Groups {
	private final DispatchServer server;
	private final Zones zones;
	/** "callsign type" → the item ids in the driver's order */
	private final Map<String, List<String>> sorts = new HashMap<>();
	private final Map<String, String> tariffNames = new LinkedHashMap<>();
	/** the advertising onboarding, and the drivers who approved it */
	private final Map<String, String> advertising;
	private final Set<String> approved = new LinkedHashSet<>();

	private Groups(DispatchServer server, Zones zones) {
		this.server = server;
		this.zones = zones;
		for (Map<String, String> row : server.tables.getOrDefault("tariff_filter", new ArrayList<>()))
			tariffNames.put(row.get("id"), row.get("name"));
		advertising = server.tables.getOrDefault("advertising", new ArrayList<>()).get(0);
	}

	static void register(DispatchServer server, Zones zones) {
		final Groups g = new Groups(server, zones);
		server.commands.put("GetGroups", g::groups);
		server.commands.put("GetGroupsSort", g::getSort);
		server.commands.put("SetGroupsSort", g::setSort);
		server.commands.put("GetTariffFilter", g::getTariffFilter);
		server.commands.put("SetTariffFilter", g::setTariffFilter);
		server.commands.put("GetAdvertisingOnboarding", g::getAdvertising);
		server.commands.put("ApproveAdvertisingOnboarding", g::approveAdvertising);
		server.commands.put("GetAutoAssignment", g::autoAssignment);
		server.commands.put("GetOrdersRecommendation", g::recommendation);
	}

	private DispatchServer.Reply groups(DispatchServer.Request r, DispatchServer.Driver driver) {
		final boolean full = "1".equals(r.args.get("fullinfo"));
		return ok("[" + group(driver, "orders", "Orders", full) + "," + group(driver, "zones", "Zones", full) + "]");
	}

	private String group(DispatchServer.Driver driver, String type, String name, boolean full) {
		final List<String> items = new ArrayList<>(), infos = new ArrayList<>();
		for (Map<String, String> item : items(driver, type)) {
			final String id = item.get("id");
			items.add("{\"id\":" + DispatchServer.json(id) + ",\"name\":" + DispatchServer.json(item.get("name")) + "}");
			final Zones.Counts c = zones.counts(driver, id, "zones".equals(type));
			infos.add("{\"id\":" + DispatchServer.json(id) + ",\"ordersCount\":" + c.waiting.size()
					+ ",\"driversCount\":" + c.standing + ",\"tariffType\":"
					+ DispatchServer.json("zones".equals(type) ? "zone" : item.get("filter")) + ",\"mine\":" + c.mine + ",\"urgent\":" + c.urgent + "}");
		}
		return "{\"type\":" + DispatchServer.json(type) + ",\"name\":" + DispatchServer.json(name)
				+ (full ? ",\"items\":[" + String.join(",", items) + "]" : "") + ",\"infos\":[" + String.join(",", infos) + "]}";
	}

	/** The group's items, those the driver sorted first, in that order. */
	private List<Map<String, String>> items(DispatchServer.Driver driver, String type) {
		final List<Map<String, String>> all = new ArrayList<>();
		if ("orders".equals(type))
			all.addAll(zones.lists.values());
		else if ("zones".equals(type))
			all.addAll(zones.cityZones(driver));
		else
			throw new IllegalArgumentException("unknown group type " + type);
		final List<Map<String, String>> sorted = new ArrayList<>();
		for (String id : sorts.getOrDefault(driver.callsign + " " + type, new ArrayList<>()))
			for (Map<String, String> item : all)
				if (id.equals(item.get("id")))
					sorted.add(item);
		all.removeAll(sorted);
		sorted.addAll(all);
		return sorted;
	}

	/** The group's items in the driver's order; custom: the driver has sorted them. */
	private DispatchServer.Reply getSort(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String type = DispatchServer.required(r, "type");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> item : items(driver, type))
			items.add("{\"id\":" + DispatchServer.json(item.get("id")) + ",\"name\":" + DispatchServer.json(item.get("name")) + "}");
		return ok("{\"custom\":" + sorts.containsKey(driver.callsign + " " + type) + ",\"items\":[" + String.join(",", items) + "]}");
	}

	/** ids: the group's items in the driver's order, joined by commas; none puts back the server's order. */
	private DispatchServer.Reply setSort(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String type = DispatchServer.required(r, "type");
		final Set<String> known = new LinkedHashSet<>();
		for (Map<String, String> item : items(driver, type))
			known.add(item.get("id"));
		final List<String> ids = new ArrayList<>();
		for (String id : r.args.getOrDefault("ids", "").split(","))
			if (!id.isEmpty()) {
				if (!known.contains(id) || ids.contains(id))
					return message(false, "Unknown or repeated item " + id);
				ids.add(id);
			}
		if (ids.isEmpty())
			sorts.remove(driver.callsign + " " + type);
		else
			sorts.put(driver.callsign + " " + type, ids);
		return message(true, "");
	}

	private DispatchServer.Reply getTariffFilter(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Set<String> mine = zones.tariffs.getOrDefault(driver.callsign, new LinkedHashSet<>());
		final List<String> items = new ArrayList<>();
		for (Map.Entry<String, String> t : tariffNames.entrySet())
			items.add("{\"id\":" + DispatchServer.json(t.getKey()) + ",\"name\":" + DispatchServer.json(t.getValue())
					+ ",\"checked\":" + mine.contains(t.getKey()) + "}");
		return ok("[" + String.join(",", items) + "]");
	}

	/** tariffs: the ids of those checked, joined by commas. */
	private DispatchServer.Reply setTariffFilter(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Set<String> ids = new LinkedHashSet<>();
		for (String id : r.args.getOrDefault("tariffs", "").split(","))
			if (!id.isEmpty()) {
				if (!tariffNames.containsKey(id))
					return message(false, "Unknown tariff " + id);
				ids.add(id);
			}
		zones.tariffs.put(driver.callsign, ids);
		return message(true, "");
	}

	/** The advertising onboarding's texts; approved: the driver has approved it. */
	private DispatchServer.Reply getAdvertising(DispatchServer.Request r, DispatchServer.Driver driver) {
		return ok("{\"title\":" + DispatchServer.json(advertising.get("title")) + ",\"text\":" + DispatchServer.json(advertising.get("text"))
				+ ",\"negative\":" + DispatchServer.json(advertising.get("negative")) + ",\"approved\":" + approved.contains(driver.callsign) + "}");
	}

	private DispatchServer.Reply approveAdvertising(DispatchServer.Request r, DispatchServer.Driver driver) {
		approved.add(driver.callsign);
		return message(true, advertising.get("approved_message"));
	}

	/** Whether the driver's orders are auto-assigned, and the seconds until the next round (by the server's clock). */
	private DispatchServer.Reply autoAssignment(DispatchServer.Request r, DispatchServer.Driver driver) {
		for (Map<String, String> row : server.tables.getOrDefault("auto_assign", new ArrayList<>()))
			if (driver.callsign.equals(row.get("callsign"))) {
				final long round = Long.parseLong(row.get("round"));
				return ok("{\"enabled\":true,\"seconds\":" + (round - System.currentTimeMillis() / 1000 % round) + "}");
			}
		return ok("{\"enabled\":false}");
	}

	/** The recommendation for the drivers of the driver's city, or null. */
	private DispatchServer.Reply recommendation(DispatchServer.Request r, DispatchServer.Driver driver) {
		for (Map<String, String> row : server.tables.getOrDefault("orders_recommendations", new ArrayList<>()))
			if (String.valueOf(driver.city).equals(row.get("city")))
				return ok("{\"text\":" + DispatchServer.json(row.get("text")) + ",\"link\":" + DispatchServer.json(row.get("link")) + "}");
		return ok("null");
	}

	private static DispatchServer.Reply message(boolean success, String text) {
		return ok("{\"s\":" + success + ",\"m\":" + DispatchServer.json(text) + "}");
	}

	private static DispatchServer.Reply ok(String body) {
		return new DispatchServer.Reply(200, body);
	}
}
