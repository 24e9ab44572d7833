// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Refuelling with the drivers' fuel card (data/gas_stations.txt). GasStations?lat=&lon=&filters=a,b:
 * the map's filters, and the stations within 20 km that have every filter picked (a fuel, or 24h),
 * nearest first, each with its lowest price. GasStation?id=: its pumps with their fuels, and the
 * driver's virtual-card balance. GasRefuelStart?station=&pump=&fuel=&sum= (or liters=): checks the
 * pump (there, working, free, giving that fuel), the amount (above 0) and the balance, then holds
 * the pump for the refuel. GasRefuel?id=: the refuel. GasRefuelConfirm?id=: the driver confirms it
 * is done: the sum leaves the card and the pump is free again. A refusal is {"s":0,"m":text}.
 */
public class GasStations {
	private static final double NEAR_METERS = 20000;

	public static class Refuel {
		public final String id, callsign, station, pump, fuel;
		public final double liters, sum;
		public String status = "started";

		public Refuel(String id, String callsign, String station, String pump, String fuel, double liters, double sum) {
			this.id = id;
			this.callsign = callsign;
			this.station = station;
			this.pump = pump;
			this.fuel = fuel;
			this.liters = liters;
			this.sum = sum;
		}
	}

	private final DispatchServer server;
	private final Map<String, Map<String, String>> stations = new LinkedHashMap<>();
	/** station → fuel id → price */
	private final Map<String, Map<String, Double>> prices = new HashMap<>();
	private final Map<String, String> fuelNames = new HashMap<>();
	private final Map<String, Map<String, String>> pumps = new LinkedHashMap<>();
	/** callsign → virtual-card balance */
	public final Map<String, Double> balances = new HashMap<>();
	public final Map<String, Refuel> refuels = new LinkedHashMap<>();

	private GasStations(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : rows("gas_stations"))
			stations.put(row.get("uid"), row);
		for (Map<String, String> row : rows("gas_fuels")) {
			prices.computeIfAbsent(row.get("station"), k -> new LinkedHashMap<>()).put(row.get("id"), Double.parseDouble(row.get("price")));
			fuelNames.put(row.get("id"), row.get("name"));
		}
		for (Map<String, String> row : rows("gas_pumps"))
			pumps.put(row.get("id"), new HashMap<>(row));
		for (Map<String, String> row : rows("gas_cards"))
			balances.put(row.get("callsign"), Double.parseDouble(row.get("balance")));
	}

	private List<Map<String, String>> rows(String table) {
		return server.tables.getOrDefault(table, new ArrayList<>());
	}

	static GasStations register(DispatchServer server) {
		final GasStations g = new GasStations(server);
		server.gasStations = g;
		server.commands.put("GasStations", g::list);
		server.commands.put("GasStation", g::station);
		server.commands.put("GasRefuelStart", g::start);
		server.commands.put("GasRefuel", g::refuel);
		server.commands.put("GasRefuelConfirm", g::confirm);
		return g;
	}

	private double balance(DispatchServer.Driver d) {
		return balances.getOrDefault(d.callsign, 0.0);
	}

	private boolean has(String station, String filter) {
		return filter.equals("24h") ? stations.get(station).get("schedule").equals("24/7")
				: prices.getOrDefault(station, Map.of()).containsKey(filter);
	}

	private DispatchServer.Reply list(DispatchServer.Request r, DispatchServer.Driver d) {
		final double lat = Double.parseDouble(DispatchServer.required(r, "lat")), lon = Double.parseDouble(DispatchServer.required(r, "lon"));
		final Set<String> picked = new HashSet<>();
		for (String f : r.args.getOrDefault("filters", "").split(","))
			if (!f.isEmpty())
				picked.add(f);
		final List<String> filters = new ArrayList<>();
		for (Map<String, String> f : rows("gas_filters"))
			filters.add("{\"id\":" + DispatchServer.json(f.get("id")) + ",\"title\":" + DispatchServer.json(f.get("title"))
					+ ",\"selected\":" + picked.contains(f.get("id")) + "}");
		final List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> s : stations.values())
			if (DispatchServer.meters(lat, lon, s.get("lat"), s.get("lon")) <= NEAR_METERS
					&& picked.stream().allMatch(f -> has(s.get("uid"), f)))
				near.add(s);
		near.sort((a, b) -> Double.compare(DispatchServer.meters(lat, lon, a.get("lat"), a.get("lon")),
				DispatchServer.meters(lat, lon, b.get("lat"), b.get("lon"))));
		final List<String> items = new ArrayList<>();
		for (Map<String, String> s : near) {
			final double price = prices.getOrDefault(s.get("uid"), Map.of()).values().stream().mapToDouble(Double::doubleValue).min().orElse(0);
			items.add(String.format(Locale.ROOT, "{\"uid\":%s,\"number\":%s,\"name\":%s,\"address\":%s,\"schedule\":%s,\"price\":%s,\"lat\":%s,\"lon\":%s}",
					DispatchServer.json(s.get("uid")), s.get("number"), DispatchServer.json(s.get("name")), DispatchServer.json(s.get("address")),
					DispatchServer.json(s.get("schedule")), DispatchServer.money(price), s.get("lat"), s.get("lon")));
		}
		return new DispatchServer.Reply(200, "{\"filters\":[" + String.join(",", filters) + "],\"stations\":[" + String.join(",", items) + "]}");
	}

	private DispatchServer.Reply station(DispatchServer.Request r, DispatchServer.Driver d) {
		final Map<String, String> s = stations.get(DispatchServer.required(r, "id"));
		if (s == null)
			return refused("No such gas station");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> p : pumps.values()) {
			if (!p.get("station").equals(s.get("uid")))
				continue;
			final List<String> fuels = new ArrayList<>();
			for (String f : p.get("fuels").split(","))
				fuels.add("{\"id\":" + DispatchServer.json(f) + ",\"name\":" + DispatchServer.json(fuelNames.get(f))
						+ ",\"price\":" + DispatchServer.money(prices.get(s.get("uid")).get(f)) + "}");
			items.add("{\"id\":" + DispatchServer.json(p.get("id")) + ",\"number\":" + p.get("number")
					+ ",\"available\":" + p.get("available").equals("1") + ",\"fuels\":[" + String.join(",", fuels) + "]}");
		}
		return new DispatchServer.Reply(200, "{\"s\":1,\"uid\":" + DispatchServer.json(s.get("uid")) + ",\"name\":" + DispatchServer.json(s.get("name"))
				+ ",\"parking\":" + s.get("parking").equals("1") + ",\"balance\":" + DispatchServer.money(balance(d))
				+ ",\"pumps\":[" + String.join(",", items) + "]}");
	}

	private DispatchServer.Reply start(DispatchServer.Request r, DispatchServer.Driver d) {
		final Map<String, String> s = stations.get(DispatchServer.required(r, "station"));
		final Map<String, String> p = pumps.get(DispatchServer.required(r, "pump"));
		final String fuel = DispatchServer.required(r, "fuel");
		if (s == null || p == null || !p.get("station").equals(s.get("uid")))
			return refused("No such pump at this station");
		if (!p.get("available").equals("1"))
			return refused("Pump " + p.get("number") + " is not working");
		if (!Arrays.asList(p.get("fuels").split(",")).contains(fuel))
			return refused("Pump " + p.get("number") + " has no " + fuelNames.getOrDefault(fuel, fuel));
		for (Refuel f : refuels.values())
			if (f.status.equals("started") && f.pump.equals(p.get("id")))
				return refused("Pump " + p.get("number") + " is busy");
		final double price = prices.get(s.get("uid")).get(fuel);
		final String sumArg = DispatchServer.emptyToNull(r.args.get("sum"));
		final double sum, liters;
		if (sumArg != null) {
			sum = Double.parseDouble(sumArg);
			liters = Math.round(sum / price * 100) / 100.0;
		} else {
			liters = Double.parseDouble(DispatchServer.required(r, "liters"));
			sum = Math.round(liters * price * 100) / 100.0;
		}
		if (!(sum > 0))
			return refused("Enter the sum or the litres");
		if (sum > balance(d))
			return refused("Not enough money on the fuel card: " + DispatchServer.money(balance(d)));
		final Refuel f = new Refuel("r" + (refuels.size() + 1), d.callsign, s.get("uid"), p.get("id"), fuel, liters, sum);
		refuels.put(f.id, f);
		return new DispatchServer.Reply(200, "{\"s\":1,\"id\":" + DispatchServer.json(f.id) + ",\"parking\":" + s.get("parking").equals("1") + "}");
	}

	private Refuel own(DispatchServer.Request r, DispatchServer.Driver d) {
		final Refuel f = refuels.get(DispatchServer.required(r, "id"));
		return f != null && f.callsign.equals(d.callsign) ? f : null;
	}

	private DispatchServer.Reply refuel(DispatchServer.Request r, DispatchServer.Driver d) {
		final Refuel f = own(r, d);
		if (f == null)
			return refused("No such refuel");
		return new DispatchServer.Reply(200, String.format(Locale.ROOT,
				"{\"s\":1,\"id\":%s,\"station\":%s,\"pump\":%s,\"fuel\":%s,\"liters\":%s,\"sum\":%s,\"status\":%s,\"balance\":%s}",
				DispatchServer.json(f.id), DispatchServer.json(stations.get(f.station).get("name")), pumps.get(f.pump).get("number"),
				DispatchServer.json(fuelNames.get(f.fuel)), f.liters, DispatchServer.money(f.sum), DispatchServer.json(f.status),
				DispatchServer.money(balance(d))));
	}

	private DispatchServer.Reply confirm(DispatchServer.Request r, DispatchServer.Driver d) {
		final Refuel f = own(r, d);
		if (f == null)
			return refused("No such refuel");
		if (!f.status.equals("started"))
			return refused("The refuel is already confirmed");
		if (f.sum > balance(d))
			return refused("Not enough money on the fuel card: " + DispatchServer.money(balance(d)));
		balances.put(d.callsign, Math.round((balance(d) - f.sum) * 100) / 100.0);
		f.status = "done";
		return new DispatchServer.Reply(200, "{\"s\":1,\"balance\":" + DispatchServer.money(balance(d)) + "}");
	}

	private static DispatchServer.Reply refused(String message) {
		return new DispatchServer.Reply(200, "{\"s\":0,\"m\":" + DispatchServer.json(message) + "}");
	}
}
