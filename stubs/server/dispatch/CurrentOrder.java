// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import dispatch.DispatchServer.Driver;
import dispatch.DispatchServer.Order;
import dispatch.DispatchServer.Reply;
import dispatch.DispatchServer.Request;

/**
 * The newer status poll of the current-order screen (CurrentOrderOldFragment): UpdateEx gives the
 * driver's state ("Status": its status, balance and the progress line of the order's state) and the
 * driver's open order ("OrderInfo": id, text, price, accepted, arrival), from the state that Orders
 * moves on. Unlike the old poll (Upd) it hands out no offers, assignments or messages.
 */
class CurrentOrder {
	private final DispatchServer server;

	private CurrentOrder(DispatchServer server) {
		this.server = server;
	}

	static void register(DispatchServer server) {
		server.commands.put("UpdateEx", new CurrentOrder(server)::status);
	}

	private Reply status(Request r, Driver d) {
		Order order = null;
		for (Order o : server.orders.values())
			if (d.callsign.equals(o.driver) && o.closed == null) {
				order = o;
				break;
			}
		final StringBuilder sb = new StringBuilder("{\"Status\":{\"Status\":").append(DispatchServer.json(d.status))
				.append(",\"Balance\":").append(DispatchServer.json(DispatchServer.money(d.balance))).append(",\"UpdatePeriod\":30");
		final String progress = order == null ? null : progress(d, order);
		if (progress != null)
			sb.append(",\"ProgressStatusPanel\":").append(progress);
		sb.append('}');
		if (order != null)
			sb.append(",\"OrderInfo\":{\"OrderId\":").append(order.id).append(",\"OrderText\":").append(DispatchServer.json(order.text))
					.append(",\"OrderPrice\":").append(DispatchServer.json(DispatchServer.money(order.total)))
					.append(",\"OrderAccept\":").append(order.accepted ? 1 : 0)
					.append(",\"ArrivalTimeIsLong\":").append(order.driveEnd).append('}');
		return new Reply(200, sb.append('}').toString());
	}

	/** The line of the order's state with its timer (server seconds): on the way to the client, free wait, wait on the way. */
	private static String progress(Driver d, Order o) {
		if (d.status.startsWith("MISSION_START") && o.accepted && o.driveEnd > 0)
			return panel("On the way to the client", o.driveStart, o.driveEnd, "You are late", null);
		if (d.status.equals("MISSION_PAUSE_1") && o.waitEnd > 0)
			return panel("Free wait", o.waitStart, o.waitEnd, "Paid wait", null);
		if (d.status.equals("MIS_DO_WAITING"))
			return panel("Waiting on the way", 0, 0, null, o.waitStart);
		return null;
	}

	private static String panel(String text, long start, long end, String expired, Long stopwatch) {
		return "{\"StatusText\":" + DispatchServer.json(text) + ",\"TimerStartTime\":" + start + ",\"TimerEndTime\":" + end
				+ ",\"TimerExpiredText\":" + DispatchServer.json(expired) + (stopwatch == null ? "" : ",\"StopwatchStartTime\":" + stopwatch) + "}";
	}
}
