// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import dispatch.DispatchServer.Driver;
import dispatch.DispatchServer.Order;
import dispatch.DispatchServer.Reply;
import dispatch.DispatchServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Driving to the order's points in a navigation app: the points of the driver's open order with
 * their positions, and the navigation apps the app may offer (their store pages).
 */
class Navigation {

	private final DispatchServer server;

	private Navigation(DispatchServer server) {
		this.server = server;
	}

	static void register(DispatchServer server) {
		final Navigation n = new Navigation(server);
		server.commands.put("GetOrderAddresses", n::orderAddresses);
		server.commands.put("GetNavigators", n::navigators);
	}

	/** The order's route as Address items: {Index (from 1), MainAddress, Latitude, Longitude}. */
	private Reply orderAddresses(Request r, Driver d) {
		final Order o = server.orders.get(DispatchServer.required(r, "ID"));
		if (o == null || !d.callsign.equals(o.driver) || o.closed != null)
			return new Reply(404, "no such order");
		final List<String> items = new ArrayList<>();
		for (String point : o.points) {
			final int slash = point.indexOf('/');
			final Map<String, String> a = Orders.address(server, point);
			if (a == null)
				continue;
			final String name = a.get("name") + (slash < 0 ? "" : " " + point.substring(slash + 1));
			items.add("{\"Index\":" + (items.size() + 1) + ",\"MainAddress\":" + DispatchServer.json(name)
					+ ",\"Latitude\":" + a.get("lat") + ",\"Longitude\":" + a.get("lon") + "}");
		}
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	/** The navigation apps: {Name, MarketPage}. */
	private Reply navigators(Request r, Driver d) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : server.tables.get("navigators"))
			items.add("{\"Name\":" + DispatchServer.json(row.get("name")) + ",\"MarketPage\":" + DispatchServer.json(row.get("market_page")) + "}");
		return new Reply(200, "[" + String.join(",", items) + "]");
	}
}
