// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

/**
 * The newer order list (OrderListActivity) over the orders waiting in the zones (Zones' state):
 * an order the driver requested from a zone (Request) and has not accepted yet can be given back
 * (RequestCancel?id=): it waits in its zone again and the driver is free. Answered {s, m}.
 */
class OrderList {
	private final DispatchServer server;

	private OrderList(DispatchServer server) {
		this.server = server;
	}

	static void register(DispatchServer server) {
		server.commands.put("RequestCancel", new OrderList(server)::cancelRequest);
	}

	private DispatchServer.Reply cancelRequest(DispatchServer.Request r, DispatchServer.Driver driver) {
		final DispatchServer.Order o = server.orders.get(DispatchServer.required(r, "id"));
		if (o == null || !driver.callsign.equals(o.driver) || o.zone == null || o.accepted || o.closed != null)
			return message(false, "The order is not yours to give back");
		o.driver = null;
		driver.status = "EMPTY";
		return message(true, "The order " + o.id + " is given back");
	}

	private static DispatchServer.Reply message(boolean success, String text) {
		return new DispatchServer.Reply(200, "{\"s\":" + success + ",\"m\":" + DispatchServer.json(text) + "}");
	}
}
