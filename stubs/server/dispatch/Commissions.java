// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The drivers' commissions (data/commissions.txt), for the newer commissions screens
 * (com.quararo.menu, com.quararo.commission.info): the plan and its periods (Commissions), the plan
 * switched off and on (CommissionEnable), a period paid from the balance (CommissionPay), the plan's
 * tariff and the car it counts (CommissionTariffs, CommissionTariffSet, CommissionCars,
 * CommissionCarSet) and the texts about them (CommissionPage: info, support, history, details).
 * Replies are JSON objects: s true with the data, or s false and m the reason.
 */
public class Commissions {

	private final DispatchServer server;
	private final Map<String, Map<String, String>> plans = new HashMap<>();
	private final Map<String, Map<String, String>> tariffs = new LinkedHashMap<>(), pages = new HashMap<>();
	private final List<Map<String, String>> cars, periods;
	/** callsign → the payments made: "title: sum" */
	private final Map<String, List<String>> history = new HashMap<>();

	private Commissions(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : server.tables.get("commission_drivers"))
			plans.put(row.get("callsign"), row);
		for (Map<String, String> row : server.tables.get("commission_tariffs"))
			tariffs.put(row.get("id"), row);
		for (Map<String, String> row : server.tables.get("commission_pages"))
			pages.put(row.get("page"), row);
		cars = server.tables.get("commission_cars");
		periods = server.tables.get("commissions");
	}

	static void register(DispatchServer server) {
		final Commissions c = new Commissions(server);
		server.commands.put("Commissions", c::commissions);
		server.commands.put("CommissionEnable", c::enable);
		server.commands.put("CommissionPay", c::pay);
		server.commands.put("CommissionTariffs", c::tariffs);
		server.commands.put("CommissionTariffSet", c::setTariff);
		server.commands.put("CommissionCars", c::cars);
		server.commands.put("CommissionCarSet", c::setCar);
		server.commands.put("CommissionPage", c::page);
	}

	private static DispatchServer.Reply refused(String message) {
		return new DispatchServer.Reply(200, "{\"s\":false,\"m\":" + DispatchServer.json(message) + "}");
	}

	private static DispatchServer.Reply ok(String fields) {
		return new DispatchServer.Reply(200, "{\"s\":true" + fields + "}");
	}

	private Map<String, String> car(String callsign, String id) {
		for (Map<String, String> row : cars)
			if (row.get("callsign").equals(callsign) && row.get("id").equals(id))
				return row;
		return null;
	}

	private Map<String, String> period(String callsign, String id) {
		for (Map<String, String> row : periods)
			if (row.get("callsign").equals(callsign) && row.get("id").equals(id))
				return row;
		return null;
	}

	/** The plan, its periods (newest last) and the balance; a driver without a plan gets active false. */
	private DispatchServer.Reply commissions(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		if (plan == null)
			return ok(",\"active\":false,\"enabled\":false,\"balance\":" + DispatchServer.json(DispatchServer.money(driver.balance)) + ",\"commissions\":[]");
		final Map<String, String> car = car(driver.callsign, plan.get("car"));
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : periods)
			if (row.get("callsign").equals(driver.callsign))
				items.add("{\"id\":" + row.get("id") + ",\"title\":" + DispatchServer.json(row.get("title"))
						+ ",\"start\":" + DispatchServer.json(row.get("start")) + ",\"end\":" + DispatchServer.json(row.get("end"))
						+ ",\"orders\":" + row.get("orders") + ",\"sum\":" + DispatchServer.json(DispatchServer.money(DispatchServer.parseDouble(row.get("sum"))))
						+ ",\"paid\":" + "1".equals(row.get("paid")) + "}");
		return ok(",\"active\":" + "1".equals(plan.get("active")) + ",\"enabled\":" + "1".equals(plan.get("enabled"))
				+ ",\"balance\":" + DispatchServer.json(DispatchServer.money(driver.balance))
				+ ",\"tariff\":" + DispatchServer.json(tariffs.get(plan.get("tariff")).get("name"))
				+ ",\"car\":" + DispatchServer.json(car == null ? "" : car.get("title"))
				+ ",\"commissions\":[" + String.join(",", items) + "]");
	}

	private DispatchServer.Reply enable(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		if (plan == null || !"1".equals(plan.get("active")))
			return refused("You have no commission plan");
		final String enabled = DispatchServer.required(r, "enabled");
		if (!enabled.equals("0") && !enabled.equals("1"))
			throw new IllegalArgumentException("enabled is 0 or 1");
		plan.put("enabled", enabled);
		return ok(",\"m\":" + DispatchServer.json(enabled.equals("1") ? "The commission is on" : "The commission is off"));
	}

	/** Pays one period from the balance: not twice, and not more than the balance holds. */
	private DispatchServer.Reply pay(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> row = period(driver.callsign, DispatchServer.required(r, "id"));
		if (row == null)
			return refused("No such commission");
		if ("1".equals(row.get("paid")))
			return refused(row.get("title") + " is paid already");
		final double sum = DispatchServer.parseDouble(row.get("sum"));
		if (driver.balance < sum)
			return refused("Not enough money: the balance is " + DispatchServer.money(driver.balance));
		driver.balance -= sum;
		row.put("paid", "1");
		history.computeIfAbsent(driver.callsign, k -> new ArrayList<>()).add(row.get("title") + ": " + DispatchServer.money(sum));
		return ok(",\"m\":" + DispatchServer.json(row.get("title") + " is paid, the balance is " + DispatchServer.money(driver.balance)));
	}

	private DispatchServer.Reply tariffs(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		if (plan == null)
			return refused("You have no commission plan");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : tariffs.values())
			items.add("{\"id\":" + DispatchServer.json(row.get("id")) + ",\"name\":" + DispatchServer.json(row.get("name"))
					+ ",\"description\":" + DispatchServer.json(row.get("description")) + ",\"checked\":" + row.get("id").equals(plan.get("tariff")) + "}");
		return ok(",\"items\":[" + String.join(",", items) + "]");
	}

	private DispatchServer.Reply setTariff(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		final String id = DispatchServer.required(r, "id");
		if (plan == null)
			return refused("You have no commission plan");
		if (!tariffs.containsKey(id))
			return refused("No such tariff");
		plan.put("tariff", id);
		return ok(",\"m\":" + DispatchServer.json("The tariff is " + tariffs.get(id).get("name")));
	}

	private DispatchServer.Reply cars(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		if (plan == null)
			return refused("You have no commission plan");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : cars)
			if (row.get("callsign").equals(driver.callsign))
				items.add("{\"id\":" + DispatchServer.json(row.get("id")) + ",\"title\":" + DispatchServer.json(row.get("title"))
						+ ",\"subtitle\":" + DispatchServer.json(row.get("subtitle")) + ",\"selected\":" + row.get("id").equals(plan.get("car")) + "}");
		return ok(",\"items\":[" + String.join(",", items) + "]");
	}

	private DispatchServer.Reply setCar(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> plan = plans.get(driver.callsign);
		final Map<String, String> car = car(driver.callsign, DispatchServer.required(r, "id"));
		if (plan == null)
			return refused("You have no commission plan");
		if (car == null)
			return refused("No such car");
		plan.put("car", car.get("id"));
		return ok(",\"m\":" + DispatchServer.json("The commission counts " + car.get("title")));
	}

	/** A text about commissions: a page of the data, the payments made (history), or one period (details, id). */
	private DispatchServer.Reply page(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String name = DispatchServer.required(r, "page");
		if (name.equals("history")) {
			final List<String> paid = history.getOrDefault(driver.callsign, new ArrayList<>());
			return ok(",\"title\":\"Payments\",\"text\":" + DispatchServer.json(paid.isEmpty() ? "No payments yet" : String.join("\n", paid)));
		}
		if (name.equals("details")) {
			final Map<String, String> row = period(driver.callsign, DispatchServer.required(r, "id"));
			if (row == null)
				return refused("No such commission");
			return ok(",\"title\":" + DispatchServer.json(row.get("title")) + ",\"text\":" + DispatchServer.json(row.get("start") + " – " + row.get("end")
					+ "\nOrders: " + row.get("orders") + "\nCommission: " + DispatchServer.money(DispatchServer.parseDouble(row.get("sum")))
					+ "\n" + ("1".equals(row.get("paid")) ? "Paid" : "Not paid")));
		}
		final Map<String, String> page = pages.get(name);
		if (page == null)
			return refused("No such page");
		return ok(",\"title\":" + DispatchServer.json(page.get("title")) + ",\"text\":" + DispatchServer.json(page.get("text")));
	}
}
