// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.List;
import java.util.Map;

/**
 * The order detail screen (OrderDetailActivity): GetOrderDetail?id= gives one order the driver may
 * see: one waiting in a zone of the driver's city, one offered to the driver or one of the driver's
 * own, with its state (waiting, offered, assigned, completed, cancelled). Any other id is refused.
 */
class OrderDetails {
	private final DispatchServer server;

	private OrderDetails(DispatchServer server) {
		this.server = server;
	}

	static void register(DispatchServer server) {
		server.commands.put("GetOrderDetail", new OrderDetails(server)::detail);
	}

	private DispatchServer.Reply detail(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = DispatchServer.required(r, "id");
		final DispatchServer.Order o = server.orders.get(id);
		final String status = o == null ? null : status(o, driver);
		if (status == null)
			throw new IllegalArgumentException("unknown order " + id);
		final DispatchServer.City city = server.cities.get(driver.city);
		final String text = o.text == null ? "" : o.text;
		final int arrow = text.indexOf(" -> ");
		return new DispatchServer.Reply(200, "{\"id\":" + o.id + ",\"title\":" + DispatchServer.json(text)
				+ ",\"address\":" + DispatchServer.json(arrow < 0 ? text : text.substring(0, arrow))
				+ ",\"status\":\"" + status + "\",\"price\":" + o.total
				+ ",\"city\":" + (city == null ? "null" : "{\"name\":" + DispatchServer.json(city.name) + "}") + "}");
	}

	/** The order's state as the driver sees it, or null when it is not the driver's to see. */
	private String status(DispatchServer.Order o, DispatchServer.Driver driver) {
		if (driver.callsign.equals(o.driver))
			return o.closed != null ? o.closed : "assigned";
		if (driver.callsign.equals(o.offeredTo) && o.driver == null)
			return "offered";
		if (o.driver != null || o.offeredTo != null || o.zone == null)
			return null;
		final List<Map<String, String>> zones = server.tables.get("zones");
		if (zones != null)
			for (Map<String, String> zone : zones)
				if (o.zone.equals(zone.get("id")) && String.valueOf(driver.city).equals(zone.get("city")))
					return "waiting";
		return null;
	}
}
