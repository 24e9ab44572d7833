// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The organizations whose services the driver uses (data/services.txt; their names are those of
 * data/phonelogin.txt), for the newer services screens (com.quararo.services): the list with the
 * driver's balance and cars in each (Organizations), and the driver leaving them (OrganizationsRemove),
 * refused while a balance there is not zero; their order of priority (OrganizationsPriority). One
 * organization (Organization): its details and the driver's transactions there; pausing his work in it
 * (OrganizationPause), leaving it (OrganizationLeave, refused while the balance is not zero), a payout
 * request of the balance (OrganizationPayout), a pending request withdrawn (OrganizationTransactionDelete)
 * and a running service stopped (OrganizationTransactionStop). Replies: s true with the data, or s false
 * and m the reason.
 */
public class Services {

	private final DispatchServer server;
	/** the driver's memberships, in the order of priority */
	private final List<Map<String, String>> members, cars;
	/** the organizations' details, the drivers' transactions in them, the transactions' statuses */
	private final List<Map<String, String>> details, transactions, statuses;

	private Services(DispatchServer server) {
		this.server = server;
		members = server.tables.get("service_members");
		cars = server.tables.get("service_cars");
		details = server.tables.get("service_details");
		transactions = server.tables.get("service_transactions");
		statuses = server.tables.get("service_statuses");
	}

	static void register(DispatchServer server) {
		final Services s = new Services(server);
		server.commands.put("Organizations", s::organizations);
		server.commands.put("OrganizationsRemove", s::remove);
		server.commands.put("OrganizationsPriority", s::priority);
		server.commands.put("Organization", s::organization);
		server.commands.put("OrganizationPause", s::pause);
		server.commands.put("OrganizationLeave", s::leave);
		server.commands.put("OrganizationPayout", s::payout);
		server.commands.put("OrganizationTransactionDelete", s::deleteTransaction);
		server.commands.put("OrganizationTransactionStop", s::stopTransaction);
	}

	/** The organization of the id (data/phonelogin.txt). */
	private Map<String, String> organization(String id) {
		for (Map<String, String> row : server.tables.get("organizations"))
			if (id.equals(row.get("id")))
				return row;
		return null;
	}

	/** The driver's organizations in the order of priority: id, name, description, balance and cars (name, colour). */
	private DispatchServer.Reply organizations(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : members) {
			if (!row.get("callsign").equals(driver.callsign))
				continue;
			final Map<String, String> organization = organization(row.get("organization"));
			final List<String> own = new ArrayList<>();
			for (Map<String, String> car : cars)
				if (car.get("callsign").equals(driver.callsign) && car.get("organization").equals(row.get("organization")))
					own.add("{\"name\":" + DispatchServer.json(car.get("name")) + ",\"color\":" + DispatchServer.json(car.get("color")) + "}");
			items.add("{\"id\":" + row.get("organization") + ",\"name\":" + DispatchServer.json(organization.get("title"))
					+ ",\"description\":" + DispatchServer.json(organization.get("description"))
					+ ",\"balance\":" + DispatchServer.parseDouble(row.get("balance"))
					+ ",\"cars\":[" + String.join(",", own) + "]}");
		}
		return new DispatchServer.Reply(200, "{\"s\":true,\"organizations\":[" + String.join(",", items) + "]}");
	}

	/** The driver leaves his organizations; refused (and none left) while his balance in one is not zero. */
	private DispatchServer.Reply remove(DispatchServer.Request r, DispatchServer.Driver driver) {
		for (Map<String, String> row : members)
			if (row.get("callsign").equals(driver.callsign) && DispatchServer.parseDouble(row.get("balance")) != 0)
				return new DispatchServer.Reply(200, "{\"s\":false,\"m\":" + DispatchServer.json("The balance in "
						+ organization(row.get("organization")).get("title") + " is not zero") + "}");
		members.removeIf(row -> row.get("callsign").equals(driver.callsign));
		cars.removeIf(row -> row.get("callsign").equals(driver.callsign));
		return new DispatchServer.Reply(200, "{\"s\":true}");
	}

	/** The rows of the part's table on the running server (for tests: the memberships, transactions kept). */
	public static List<Map<String, String>> table(DispatchServer server, String name) {
		return server.tables.get(name);
	}

	private static DispatchServer.Reply refused(String message) {
		return new DispatchServer.Reply(200, "{\"s\":false,\"m\":" + DispatchServer.json(message) + "}");
	}

	private static DispatchServer.Reply done() {
		return new DispatchServer.Reply(200, "{\"s\":true}");
	}

	/** The driver's membership in the organization of the request's id, or null. */
	private Map<String, String> member(DispatchServer.Request r, DispatchServer.Driver driver) {
		for (Map<String, String> row : members)
			if (row.get("callsign").equals(driver.callsign) && row.get("organization").equals(r.args.get("id")))
				return row;
		return null;
	}

	/** The new order of priority: the ids of all the driver's organizations, each once, the first the most wanted. */
	private DispatchServer.Reply priority(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> ids = Arrays.asList(String.valueOf(r.args.get("ids")).split(","));
		final List<Integer> places = new ArrayList<>();
		final Map<String, Map<String, String>> own = new HashMap<>();
		for (int i = 0; i < members.size(); i++)
			if (members.get(i).get("callsign").equals(driver.callsign)) {
				places.add(i);
				own.put(members.get(i).get("organization"), members.get(i));
			}
		if (ids.size() != own.size() || !own.keySet().containsAll(ids))
			return refused("The priority must name each of your organizations once");
		for (int i = 0; i < places.size(); i++)
			members.set(places.get(i), own.get(ids.get(i)));
		return done();
	}

	/** The organization: name, the driver's balance, paused; its details; his transactions there, the newest first. */
	private DispatchServer.Reply organization(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> member = member(r, driver);
		if (member == null)
			return refused("You are not in this organization");
		final String id = member.get("organization");
		final List<String> rows = new ArrayList<>();
		for (Map<String, String> d : details)
			if (d.get("organization").equals(id))
				rows.add("{\"kind\":" + DispatchServer.json(d.get("kind")) + ",\"title\":" + DispatchServer.json(d.get("title"))
						+ ",\"value\":" + DispatchServer.json(d.get("value")) + "}");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> t : transactions)
			if (t.get("callsign").equals(driver.callsign) && t.get("organization").equals(id)) {
				final Map<String, String> status = status(t.get("status"));
				items.add(0, "{\"id\":" + t.get("id") + ",\"category\":" + DispatchServer.json(t.get("category"))
						+ ",\"color\":" + DispatchServer.json(t.get("color")) + ",\"title\":" + DispatchServer.json(t.get("title"))
						+ ",\"number\":" + t.get("number") + ",\"date\":" + DispatchServer.json(t.get("date"))
						+ ",\"status\":" + DispatchServer.json(t.get("status")) + ",\"statusTitle\":" + DispatchServer.json(status.get("title"))
						+ ",\"statusColor\":" + DispatchServer.json(status.get("color")) + "}");
			}
		return new DispatchServer.Reply(200, "{\"s\":true,\"organization\":{\"id\":" + id + ",\"name\":"
				+ DispatchServer.json(organization(id).get("title")) + ",\"balance\":" + DispatchServer.parseDouble(member.get("balance"))
				+ ",\"paused\":" + "1".equals(member.get("paused")) + ",\"details\":[" + String.join(",", rows)
				+ "],\"transactions\":[" + String.join(",", items) + "]}}");
	}

	private Map<String, String> status(String code) {
		for (Map<String, String> row : statuses)
			if (row.get("code").equals(code))
				return row;
		throw new IllegalStateException("no status " + code);
	}

	/** The driver's work in the organization is paused: its orders are not offered to him. */
	private DispatchServer.Reply pause(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> member = member(r, driver);
		if (member == null)
			return refused("You are not in this organization");
		member.put("paused", "1");
		return done();
	}

	/** The driver leaves the organization (with his cars there); refused while his balance there is not zero. */
	private DispatchServer.Reply leave(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> member = member(r, driver);
		if (member == null)
			return refused("You are not in this organization");
		final String id = member.get("organization");
		if (DispatchServer.parseDouble(member.get("balance")) != 0)
			return refused("The balance in " + organization(id).get("title") + " is not zero");
		members.remove(member);
		cars.removeIf(row -> row.get("callsign").equals(driver.callsign) && row.get("organization").equals(id));
		return done();
	}

	/** A payout of the driver's balance asked for: a pending transaction, while there is a balance, no request pending and the work is not paused. */
	private DispatchServer.Reply payout(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> member = member(r, driver);
		if (member == null)
			return refused("You are not in this organization");
		final double balance = DispatchServer.parseDouble(member.get("balance"));
		if (balance <= 0)
			return refused("There is nothing to pay out");
		if ("1".equals(member.get("paused")))
			return refused("Your work in this organization is paused");
		int last = 0;
		for (Map<String, String> t : transactions) {
			last = Math.max(last, Integer.parseInt(t.get("id")));
			if (t.get("callsign").equals(driver.callsign) && t.get("organization").equals(member.get("organization"))
					&& t.get("status").equals("pending"))
				return refused("A payout request is already pending");
		}
		final Map<String, String> t = new HashMap<>();
		t.put("id", String.valueOf(last + 1));
		t.put("callsign", driver.callsign);
		t.put("organization", member.get("organization"));
		t.put("category", "Payout");
		t.put("color", "2E7D32");
		t.put("title", String.format(java.util.Locale.US, "Payout of %.2f", balance));
		t.put("number", "0");
		t.put("date", LocalDate.now().toString());
		t.put("status", "pending");
		transactions.add(t);
		return new DispatchServer.Reply(200, "{\"s\":true,\"m\":" + DispatchServer.json("The payout request is sent") + "}");
	}

	/** The driver's transaction of the request in the organization, or null. */
	private Map<String, String> transaction(DispatchServer.Request r, DispatchServer.Driver driver) {
		for (Map<String, String> t : transactions)
			if (t.get("id").equals(r.args.get("transaction")) && t.get("callsign").equals(driver.callsign)
					&& t.get("organization").equals(r.args.get("id")))
				return t;
		return null;
	}

	/** A pending request withdrawn: it is gone. */
	private DispatchServer.Reply deleteTransaction(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> t = transaction(r, driver);
		if (t == null || !t.get("status").equals("pending"))
			return refused("Only a pending request can be withdrawn");
		transactions.remove(t);
		return done();
	}

	/** A running service stopped: it is no longer charged. */
	private DispatchServer.Reply stopTransaction(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> t = transaction(r, driver);
		if (t == null || !t.get("status").equals("active"))
			return refused("Only a running service can be stopped");
		t.put("status", "stopped");
		return done();
	}
}
