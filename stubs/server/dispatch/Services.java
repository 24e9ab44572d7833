// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The organizations whose services the driver uses (data/services.txt; their names are those of
 * data/phonelogin.txt), for the newer services screens (com.quararo.services): the list with the
 * driver's balance and cars in each (Organizations), and the driver leaving them (OrganizationsRemove),
 * refused while a balance there is not zero. Replies: s true with the data, or s false and m the reason.
 */
public class Services {

	private final DispatchServer server;
	/** the driver's memberships, in the order of priority */
	private final List<Map<String, String>> members, cars;

	private Services(DispatchServer server) {
		this.server = server;
		members = server.tables.get("service_members");
		cars = server.tables.get("service_cars");
	}

	static void register(DispatchServer server) {
		final Services s = new Services(server);
		server.commands.put("Organizations", s::organizations);
		server.commands.put("OrganizationsRemove", s::remove);
	}

	private Map<String, String> organization(String id) {
		for (Map<String, String> row : server.tables.get("organizations"))
			if (row.get("id").equals(id))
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
}
