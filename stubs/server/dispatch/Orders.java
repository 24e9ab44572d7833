// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import dispatch.DispatchServer.Driver;
import dispatch.DispatchServer.Order;
import dispatch.DispatchServer.Reply;
import dispatch.DispatchServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The order flow: the driver's current order goes assigned → accepted (MISSION_START) → in place
 * (MISSION_PAUSE_1, free wait running) → driving (MISSION_DO) ⇄ waiting on the way (MIS_DO_WAITING)
 * → completed or cancelled, and the driver is free (EMPTY) again. Its extras (paid wait, length,
 * luggage) make its price by the tariff; completing it takes the commission from the driver's
 * balance. Also the route points and the addresses they are picked from, the order's chat with the
 * dispatcher, the client's rating and money the driver hands on to the client.
 */
class Orders {

	private final DispatchServer server;
	private final Map<String, String> tariff;
	/** order id → its chat: JSON ChatMessageResponse {i, m, a, d, n, c} */
	private final Map<String, List<String>> chats = new HashMap<>();
	/** order id → "like keys comment" of the driver's rating of the client */
	final Map<String, String> reviews = new HashMap<>();
	/** order id → the track (JSON lat/lon/time lists) recorded while driving it */
	final Map<String, String> tracks = new HashMap<>();
	/** callsign → the order they completed last, to which the track sent after it belongs */
	private final Map<String, String> lastCompleted = new HashMap<>();
	/** order id → the calls asked for: "callback" (the dispatcher calls the driver), "client" */
	final Map<String, List<String>> calls = new HashMap<>();
	/** order id → the client's phone, also where the driver may not see it */
	private final Map<String, String> phones = new HashMap<>();

	private Orders(DispatchServer server) {
		this.server = server;
		tariff = server.tables.get("order_tariff").get(0);
		for (Map<String, String> row : server.tables.get("trips")) {
			final Order o = server.orders.get(row.get("id"));
			o.type = row.get("type");
			phones.put(o.id, row.get("phone"));
			o.phone = row.get("direct").equals("1") ? row.get("phone") : "";
			o.comment = row.get("comment");
			o.cancel = row.get("cancel");
			o.noWait = row.get("no_wait");
			o.noTransfer = row.get("no_transfer");
			o.zoneChange = row.get("zone_change");
			Collections.addAll(o.points, row.get("points").split("\\|"));
		}
		for (Map<String, String> row : server.tables.get("order_chat"))
			say(row.get("order"), row.get("text"), true, null);
	}

	static void register(DispatchServer server) {
		final Orders o = new Orders(server);
		final Map<String, DispatchServer.Command> c = server.commands;
		c.put("OrderAccept", o::accept);
		c.put("Inplace", o::inplace);
		c.put("Callback", (r, d) -> o.call(r, d, "callback", "The dispatcher will call you back"));
		c.put("DriverToClient", (r, d) -> o.call(r, d, "client", "Connecting you with the client, wait for the call"));
		c.put("Drive", o::drive);
		c.put("DriveWait", o::driveWait);
		c.put("Empty", (r, d) -> o.shift(d, "PAUSED", "EMPTY", "You are free for orders"));
		c.put("Pause", (r, d) -> o.shift(d, "EMPTY", "PAUSED", "No orders will be assigned to you"));
		c.put("StartHere", o::startHere);
		c.put("GetAddPrices", o::getAddPrices);
		c.put("SetAddPrices", o::setAddPrices);
		c.put("Completed", o::completed);
		c.put("OrderRoute", o::orderRoute);
		c.put("AddDelay", o::addDelay);
		c.put("GetHardwayEx", o::getHardway);
		c.put("ReplaceHardwayEx", o::replaceHardway);
		c.put("GetAddresses", o::getAddresses);
		c.put("GetHardwayPoint", o::getHardwayPoint);
		c.put("GetNearAddresses", o::getNearAddresses);
		c.put("OrderCancel", o::cancel);
		c.put("OrderReview", o::review);
		c.put("OrderReviewReasons", o::reviewReasons);
		c.put("OperMessages", o::operMessages);
		c.put("Msg", o::msg);
		c.put("MoneyTransferCli", o::moneyTransferCli);
		c.put("GetAddressesState", o::addressesState);
		c.put("SetAddressesState", o::setAddressesState);
		c.put("MoneyTransferToClient", o::moneyTransferToClient);
		c.put("GetOrderActions", o::actions);
		c.put("OrderStatus", o::status);
		c.put("GetOrderFullInfo", o::fullInfo);
		c.put("GetOrderPriceDetails", o::priceDetails);
	}

	/**
	 * The ASSIGNED entry of the poll: id, text, then how the app answers it by itself (the
	 * assignment table): the seconds it waits for the driver before it cancels the order (0: no
	 * countdown), the reason it cancels it with, and 1 when the driver may not refuse it.
	 */
	static String assigned(DispatchServer server, Order o) {
		final Map<String, String> a = server.tables.get("assignment").get(0);
		return DispatchServer.upd("ASSIGNED", o.id, o.text, a.get("wait"), a.get("k"), a.get("no_refusal"));
	}

	/** The ORDER entry of the poll (see DriverService): the order's fields by position, r = its route. */
	static String item(DispatchServer server, Order o) {
		final String item = DispatchServer.upd("ORDER", o.id, o.text, DispatchServer.money(o.total), "", "1", o.type,
				o.accepted ? "1" : "0", o.cancel, o.phone, o.comment, s(o.driveStart), s(o.driveEnd), s(o.waitStart), s(o.waitEnd),
				o.noWait, o.noTransfer, o.zoneChange);
		final StringBuilder route = new StringBuilder();
		for (String point : o.points) {
			final Map<String, String> a = address(server, point);
			if (a != null)
				route.append(route.length() > 0 ? "," : "").append('[').append(a.get("lat")).append(',').append(a.get("lon")).append(']');
		}
		// rt: on the way to the client, from the driver's last position to the pickup (a straight line)
		final Driver d = server.drivers.get(o.driver);
		final String to = d != null && d.lat != 0 && d.status.startsWith("MISSION_START") && route.length() > 0
				? ",\"rt\":[[" + d.lat + "," + d.lon + "]," + route.substring(0, route.indexOf("]") + 1) + "]" : "";
		return item.substring(0, item.length() - 1) + ",\"r\":[" + route + "]" + to + "}";
	}

	/** The cancel reasons (ordctl) and review tags (ordrtl) of the login reply. */
	static String login(DispatchServer server) {
		return ",\"ordctl\":" + rows(server.tables.get("cancel_reasons")) + ",\"ordrtl\":" + rows(server.tables.get("review_tags"));
	}

	// The states

	private Reply accept(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return text(r, "The order is not yours");
		o.accepted = true;
		// the newer accept button (AcceptOrder) sends the moment of its tap (ms) as "time": no arrival given
		final long time = Long.parseLong(DispatchServer.required(r, newer(r) ? "time" : "minutes"));
		o.minutes = time > 24 * 60 ? 0 : (int) time;
		if (o.minutes > 0) {
			o.driveStart = now();
			o.driveEnd = o.driveStart + 60L * o.minutes;
			return text(r, "You will be there in " + o.minutes + " min");
		}
		return text(r, "The order is accepted");
	}

	private Reply inplace(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null || !d.status.startsWith("MISSION_START"))
			return new Reply(200, o == null ? "The order is not yours" : "You are not on the way to the client");
		d.status = "MISSION_PAUSE_1";
		o.waitStart = now();
		o.waitEnd = o.waitStart + 60L * Integer.parseInt(tariff.get("free_wait"));
		return new Reply(200, "The client is told you are here; free wait " + tariff.get("free_wait") + " min");
	}

	private Reply call(Request r, Driver d, String kind, String answer) {
		final Order o = own(r, d);
		if (o == null)
			return text(r, "The order is not yours");
		if (kind.equals("client") && phones.getOrDefault(o.id, "").isEmpty())
			return text(r, "The client left no phone number");
		calls.computeIfAbsent(o.id, k -> new ArrayList<>()).add(kind);
		return text(r, answer);
	}

	/** Paid wait ends with the drive: asked for (paidwait=1) it goes into the extras, else "ORDWAIT# n" offers it. */
	private Reply drive(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null || !(d.status.startsWith("MISSION_PAUSE") || d.status.equals("MIS_DO_WAITING")))
			return new Reply(200, o == null ? "The order is not yours" : "You cannot start driving now");
		final long paidFrom = d.status.equals("MISSION_PAUSE_1") ? o.waitEnd : d.status.equals("MIS_DO_WAITING") ? o.waitStart : 0;
		final int minutes = paidFrom == 0 || now() <= paidFrom ? 0 : (int) ((now() - paidFrom + 59) / 60);
		d.status = "MISSION_DO";
		o.waitStart = o.waitEnd = 0;
		if (minutes > 0 && "1".equals(r.args.get("paidwait"))) {
			o.wait += minutes;
			price(o);
			return new Reply(200, "On the way; " + minutes + " min of paid wait added");
		}
		return new Reply(200, minutes > 0 && !o.type.equals("1") ? "ORDWAIT# " + minutes : "On the way");
	}

	private Reply driveWait(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null || !d.status.equals("MISSION_DO"))
			return new Reply(200, o == null ? "The order is not yours" : "You are not driving the client");
		if (o.noWait.equals("1"))
			return new Reply(200, "No waiting on the way on this order");
		d.status = "MIS_DO_WAITING";
		o.waitStart = now();
		return new Reply(200, "The wait is counted");
	}

	private Reply shift(Driver d, String from, String to, String answer) {
		if (!d.status.equals(from))
			return new Reply(200, "Not possible while " + d.status);
		d.status = to;
		return new Reply(200, answer);
	}

	private Reply startHere(Request r, Driver d) {
		if (!r.args.containsKey("lat") || !r.args.containsKey("lon"))
			return new Reply(200, "{\"s\":false,\"m\":\"Your location is not known\"}");
		if (!(d.status.equals("IN_HOME") || d.status.equals("EMPTY") || d.status.equals("PAUSED")))
			return new Reply(200, "{\"s\":false,\"m\":" + DispatchServer.json("Not possible while " + d.status) + "}");
		d.status = "EMPTY";
		return new Reply(200, "{\"s\":true,\"m\":\"The shift is started here\"}");
	}

	private Reply completed(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null || !(d.status.equals("MISSION_DO") || d.status.equals("MIS_DO_WAITING")))
			return new Reply(200, o == null ? "The order is not yours" : "You are not driving the client");
		o.total = Double.parseDouble(DispatchServer.required(r, "price"));
		final double commission = o.total * Double.parseDouble(tariff.get("commission")) / 100;
		d.balance -= commission;
		d.status = "EMPTY";
		o.closed = "completed";
		lastCompleted.put(d.callsign, o.id);
		return new Reply(200, "The order is completed, commission " + DispatchServer.money(commission));
	}

	private Reply orderRoute(Request r, Driver d) {
		final String id = lastCompleted.get(d.callsign);
		if (id == null || !r.body.contains("\"lat\":["))
			throw new IllegalArgumentException("no track of a completed order");
		tracks.put(id, r.body);
		return new Reply(200, "");
	}

	/** auto=1: the app cancels an assignment not answered in time, with the assignment's reason, only before it is accepted. */
	private Reply cancel(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return text(r, "The order is not yours");
		final boolean auto = "1".equals(r.args.get("auto"));
		final Map<String, String> reason = find(server.tables.get(auto ? "assignment" : "cancel_reasons"), "k", r.args.get("reason"));
		if (reason == null)
			return text(r, "Choose the reason");
		if (auto && o.accepted)
			return text(r, "The order is already accepted");
		if (!auto && reason.get("u").equals("1") && DispatchServer.emptyToNull(r.args.get("comment")) == null)
			return text(r, "Tell why in the comment");
		o.closed = "cancelled";
		d.status = "EMPTY";
		return text(r, "The order is cancelled: " + reason.get("v"));
	}

	/** An empty reply means the rating is saved. */
	private Reply review(Request r, Driver d) {
		final Order o = server.orders.get(DispatchServer.required(r, "id"));
		final String refusal = reviewRefusal(o, d);
		if (refusal != null)
			return new Reply(200, refusal);
		final String keys = r.args.getOrDefault("keys", "");
		for (String key : keys.split(","))
			if (!key.isEmpty() && find(server.tables.get("review_tags"), "k", key) == null)
				throw new IllegalArgumentException("unknown key " + key);
		reviews.put(o.id, DispatchServer.required(r, "like") + " " + keys + " " + r.args.getOrDefault("comment", ""));
		return new Reply(200, "");
	}

	/**
	 * The review tags offered for rating the client of the order (OrderReviewActivity):
	 * {"s":true,"reasons":[{k, v, d, s}]}, or {"s":false,"m":why} when the order cannot be rated.
	 */
	private Reply reviewReasons(Request r, Driver d) {
		final String refusal = reviewRefusal(server.orders.get(DispatchServer.required(r, "id")), d);
		if (refusal != null)
			return new Reply(200, "{\"s\":false,\"m\":" + DispatchServer.json(refusal) + "}");
		return new Reply(200, "{\"s\":true,\"reasons\":" + rows(server.tables.get("review_tags")) + "}");
	}

	/** Why the driver cannot rate the client of the order, or null: only a completed order of theirs, once. */
	private String reviewRefusal(Order o, Driver d) {
		if (o == null || !d.callsign.equals(o.driver) || !"completed".equals(o.closed))
			return "Only a completed order of yours can be rated";
		if (reviews.containsKey(o.id))
			return "The client is already rated";
		return null;
	}

	/** The newer screen's MoneyTransferCli (MoneyTransferToClientActivity): the same transfer, answered {s, m}; s: the money has left the balance. */
	private Reply moneyTransferToClient(Request r, Driver d) {
		final double before = d.balance;
		final Reply reply = moneyTransferCli(r, d);
		return new Reply(200, "{\"s\":" + (d.balance < before) + ",\"m\":" + DispatchServer.json(reply.body) + "}");
	}

	private Reply moneyTransferCli(Request r, Driver d) {
		final Order o = own(r, d);
		final double sum = Double.parseDouble(DispatchServer.required(r, "sum"));
		if (o == null)
			return new Reply(200, "The order is not yours");
		if (o.noTransfer.equals("1"))
			return new Reply(200, "No money can be handed to the client of this order");
		if (sum <= 0 || sum > d.balance)
			return new Reply(200, "Your balance " + DispatchServer.money(d.balance) + " does not allow it");
		d.balance -= sum;
		return new Reply(200, DispatchServer.money(sum) + " sent to the client");
	}

	// The newer actions popup (OrderActionsPopupFragment)

	/**
	 * The actions the driver's open order allows in its state, in the order shown: [{type, value}]
	 * (value: the status OrderStatus takes, or the note's text); 404 when it is not the driver's.
	 */
	private Reply actions(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		final List<String> items = new ArrayList<>();
		final boolean phone = !phones.getOrDefault(o.id, "").isEmpty();
		if (!o.accepted) {
			action(items, "accept", "");
			action(items, "reject", "");
		} else if (d.status.startsWith("MISSION_START")) {
			action(items, "arrive", "in-start-point");
			action(items, "delay", "");
			if (phone)
				action(items, "call", "");
			action(items, "reject", "");
		} else if (d.status.startsWith("MISSION_PAUSE")) {
			action(items, "start", "drive");
			action(items, "wait", "");
			if (phone)
				action(items, "call", "");
		} else if (d.status.equals("MIS_DO_WAITING")) {
			action(items, "start", "drive");
			action(items, "wait", "");
			action(items, "finish", "completed");
		} else if (d.status.equals("MISSION_DO")) {
			action(items, "finish", "completed");
			action(items, "report", "");
		}
		action(items, "chat", "");
		action(items, "navigate", "");
		if (o.comment != null && !o.comment.isEmpty())
			action(items, "note", o.comment);
		action(items, "close", "");
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	private static void action(List<String> items, String type, String value) {
		items.add("{\"type\":\"" + type + "\",\"value\":" + DispatchServer.json(value) + "}");
	}

	/**
	 * The popup's status change of the order: in-start-point (in place), drive, completed (at the
	 * order's price), as the old commands do; {s: whether the driver's status changed, m: the answer}.
	 * The paid wait is the popup's own action (wait), so a drive's offer of it ("ORDWAIT# n") is not passed on.
	 */
	private Reply status(Request r, Driver d) {
		final String status = DispatchServer.required(r, "status");
		final String before = d.status;
		final Reply reply;
		if (status.equals("in-start-point")) {
			reply = inplace(r, d);
		} else if (status.equals("drive")) {
			reply = drive(r, d);
		} else if (status.equals("completed")) {
			final Order o = own(r, d);
			if (o != null)
				r.args.put("price", String.valueOf(o.total));
			reply = completed(r, d);
		} else {
			throw new IllegalArgumentException("status " + status);
		}
		final String m = reply.body.startsWith("ORDWAIT#") ? "On the way" : reply.body;
		return new Reply(200, "{\"s\":" + !d.status.equals(before) + ",\"m\":" + DispatchServer.json(m) + "}");
	}

	// The extras and the price

	/** [wait, luggage, length] */
	private Reply getAddPrices(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		return new Reply(200, "[\"" + o.wait + "\",\"" + o.luggage + "\",\"" + o.length + "\"]");
	}

	private Reply setAddPrices(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return text(r, "The order is not yours");
		final int wait = Integer.parseInt(DispatchServer.required(r, "wait")), length = Integer.parseInt(DispatchServer.required(r, "length")),
				luggage = Integer.parseInt(DispatchServer.required(r, "luggage"));
		if (wait < 0 || length < 0 || luggage < 0)
			return text(r, "The extras cannot be negative");
		o.wait = wait;
		o.length = length;
		o.luggage = luggage;
		price(o);
		return text(r, "The price is now " + DispatchServer.money(o.total));
	}

	/** The order as the assigned-order controller shows it (OrderFullInfo): {OrderId, PriceDetailsBlock: {PriceInfo: {PriceString, IsPriceDetailsAvailable}}}. */
	private Reply fullInfo(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		return new Reply(200, "{\"OrderId\":" + o.id + ",\"PriceDetailsBlock\":{\"PriceInfo\":{\"PriceString\":"
				+ DispatchServer.json(DispatchServer.money(o.total)) + ",\"IsPriceDetailsAvailable\":true}}}");
	}

	/** How the order's price is made, a line each: the trip, the extras by the tariff, the total (a JSON string). */
	private Reply priceDetails(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		final StringBuilder sb = new StringBuilder("Trip: " + DispatchServer.money(o.price));
		if (o.wait > 0)
			sb.append("\nPaid wait ").append(o.wait).append(" min: ").append(DispatchServer.money(o.wait * Double.parseDouble(tariff.get("wait"))));
		if (o.length > 0)
			sb.append("\nLength ").append(o.length).append(" km: ").append(DispatchServer.money(o.length * Double.parseDouble(tariff.get("km"))));
		if (o.luggage > 0)
			sb.append("\nLuggage ").append(o.luggage).append(": ").append(DispatchServer.money(o.luggage * Double.parseDouble(tariff.get("luggage"))));
		return new Reply(200, DispatchServer.json(sb.append("\nTotal: ").append(DispatchServer.money(o.total)).toString()));
	}

	private void price(Order o) {
		o.total = o.price + o.wait * Double.parseDouble(tariff.get("wait")) + o.length * Double.parseDouble(tariff.get("km"))
				+ o.luggage * Double.parseDouble(tariff.get("luggage"));
	}

	private Reply addDelay(Request r, Driver d) {
		final Order o = own(r, d);
		final String text = DispatchServer.required(r, "minutes");
		if (!text.matches("\\d+"))
			throw new IllegalArgumentException("minutes " + text);
		final int minutes = text.length() > 3 ? 1000 : Integer.parseInt(text);
		if (o == null || !d.status.startsWith("MISSION_START"))
			return new Reply(200, o == null ? "The order is not yours" : "You are no longer on the way to the client");
		if (minutes < 1 || minutes > 120)
			return new Reply(200, "The delay can be 1 to 120 min");
		o.driveStart = o.driveStart == 0 ? now() : o.driveStart;
		o.driveEnd = Math.max(o.driveEnd, now()) + 60L * minutes;
		return new Reply(200, "The client is told you come " + minutes + " min later");
	}

	// The route

	/** The route points {k hardway, v label}. */
	private Reply getHardway(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		final List<String> items = new ArrayList<>();
		for (String point : o.points)
			items.add("{\"k\":" + DispatchServer.json(point) + ",\"v\":" + DispatchServer.json(label(point)) + "}");
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	private Reply replaceHardway(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(200, "The order is not yours");
		final String[] points = DispatchServer.required(r, "hardway").split("\\|");
		for (String point : points)
			if (address(server, point) == null)
				return new Reply(200, "Unknown address " + point);
		if (points.length < 2)
			return new Reply(200, "The route needs a start and a destination");
		o.points.clear();
		Collections.addAll(o.points, points);
		return new Reply(200, "The route is changed: " + points.length + " points");
	}

	/** The addresses whose name holds the text: {k, d name, s kind (or the hardway itself)}. */
	private Reply getAddresses(Request r, Driver d) {
		final String text = r.args.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
		final List<String> items = new ArrayList<>();
		for (Map<String, String> a : server.tables.get("addresses"))
			if (a.get("name").toLowerCase(Locale.ROOT).contains(text))
				items.add(address(a));
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	/** A street with its house ("key/house"), or a place by its id: the hardway, as text. */
	private Reply getHardwayPoint(Request r, Driver d) {
		final String id = DispatchServer.emptyToNull(r.args.get("id"));
		final String point = id != null ? id : DispatchServer.required(r, "key") + "/" + DispatchServer.required(r, "house");
		final Map<String, String> a = address(server, point);
		if (a == null || a.get("kind").equals("1") == (id != null))
			return new Reply(404, "no such address");
		return new Reply(200, point);
	}

	/** The addresses within 1 km of the location, nearest first. */
	private Reply getNearAddresses(Request r, Driver d) {
		final double lat = Double.parseDouble(DispatchServer.required(r, "lat")), lon = Double.parseDouble(DispatchServer.required(r, "lon"));
		final List<String> items = new ArrayList<>();
		for (Map<String, String> a : near(server, lat, lon))
			items.add(address(a));
		return new Reply(200, "[" + String.join(",", items) + "]");
	}

	/** The addresses within 1 km of the location, nearest first (also the newer address search's). */
	static List<Map<String, String>> near(DispatchServer server, double lat, double lon) {
		final List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> a : server.tables.get("addresses"))
			if (km(a, lat, lon) < 1)
				near.add(a);
		near.sort((a, b) -> Double.compare(km(a, lat, lon), km(b, lat, lon)));
		return near;
	}

	private static double km(Map<String, String> a, double lat, double lon) {
		return DispatchServer.meters(lat, lon, a.get("lat"), a.get("lon")) / 1000;
	}

	private static String address(Map<String, String> a) {
		final String kind = a.get("kind");
		return "{\"k\":" + DispatchServer.json(a.get("key")) + ",\"d\":" + DispatchServer.json(a.get("name"))
				+ ",\"s\":" + DispatchServer.json(kind.equals("1") || kind.equals("2") ? kind : a.get("key")) + "}";
	}

	static Map<String, String> address(DispatchServer server, String point) {
		return find(server.tables.get("addresses"), "key", point.split("/")[0]);
	}

	private String label(String point) {
		final int slash = point.indexOf('/');
		return address(server, point).get("name") + (slash < 0 ? "" : " " + point.substring(slash + 1));
	}

	// The order's chat with the dispatcher

	private Reply operMessages(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		final List<String> chat = chats.getOrDefault(o.id, Collections.emptyList());
		final int last = Integer.parseInt(r.args.getOrDefault("last", "0"));
		return new Reply(200, "[" + String.join(",", chat.subList(Math.max(0, Math.min(last, chat.size())), chat.size())) + "]");
	}

	private Reply msg(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(200, "The order is not yours");
		say(o.id, DispatchServer.required(r, "text"), false, d.callsign);
		return new Reply(200, "");
	}

	/** Messages are numbered from 1 in each order's chat. */
	private void say(String orderId, String text, boolean dispatcher, String callsign) {
		final List<String> chat = chats.computeIfAbsent(orderId, k -> new ArrayList<>());
		chat.add("{\"i\":" + (chat.size() + 1) + ",\"m\":" + DispatchServer.json(text) + ",\"a\":" + dispatcher
				+ ",\"d\":" + DispatchServer.json(new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()))
				+ ",\"n\":" + DispatchServer.json(dispatcher ? "Dispatcher" : callsign) + ",\"c\":" + DispatchServer.json(callsign) + "}");
	}

	// Helpers

	/** order id "#" route version → the states of the route's points the driver's app reported (NOT_VISITED, VISITED, LEFT) */
	final Map<String, String[]> pointStates = new HashMap<>();

	/** The route's version: states reported for another route (changed since) are refused. */
	private static int version(Order o) {
		return o.points.hashCode() & 0x7fffffff;
	}

	private String[] states(Order o) {
		return pointStates.computeIfAbsent(o.id + "#" + version(o), k -> {
			final String[] states = new String[o.points.size()];
			Arrays.fill(states, "NOT_VISITED");
			return states;
		});
	}

	/** The newer client's AddressesState of the order: {orderId, orderVersion, pointStates [{pointIndex (from 1), newState, pointLatitude, pointLongitude}]}. */
	private synchronized Reply addressesState(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return new Reply(404, "no such order");
		final String[] states = states(o);
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < states.length; i++) {
			final Map<String, String> a = address(server, o.points.get(i));
			sb.append(i == 0 ? "" : ",").append("{\"pointIndex\":").append(i + 1).append(",\"newState\":\"").append(states[i])
					.append("\",\"pointLatitude\":").append(a.get("lat")).append(",\"pointLongitude\":").append(a.get("lon")).append('}');
		}
		return new Reply(200, "{\"orderId\":" + o.id + ",\"orderVersion\":" + version(o) + ",\"pointStates\":[" + sb + "]}");
	}

	/** The states of all the route's points, in their order ("states": VISITED,NOT_VISITED,...), for the route's version. */
	private synchronized Reply setAddressesState(Request r, Driver d) {
		final Order o = own(r, d);
		if (o == null)
			return text(r, "The order is not yours");
		final String[] sent = DispatchServer.required(r, "states").split(",");
		if (sent.length != o.points.size())
			throw new IllegalArgumentException("states " + sent.length + " for " + o.points.size() + " points");
		for (String state : sent)
			if (!state.matches("NOT_VISITED|VISITED|LEFT"))
				throw new IllegalArgumentException("state " + state);
		if (!String.valueOf(version(o)).equals(r.args.get("version")))
			return text(r, "The route has changed");
		System.arraycopy(sent, 0, states(o), 0, sent.length);
		return text(r, "The route's points are marked");
	}

	/** The newer client's form of an order command (OrderAccept, SetAddPrices, ...): its order is "ID", its arrival "time". */
	private static boolean newer(Request r) {
		return r.args.containsKey("ID");
	}

	/** A text answer: as text to the old client, as a JSON string to the newer one, which decodes its replies as JSON. */
	private static Reply text(Request r, String text) {
		return new Reply(200, newer(r) ? DispatchServer.json(text) : text);
	}

	/** The driver's open order named by the request's id, or null. */
	private Order own(Request r, Driver d) {
		final Order o = server.orders.get(DispatchServer.required(r, newer(r) ? "ID" : "id"));
		return o != null && d.callsign.equals(o.driver) && o.closed == null ? o : null;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> row : rows)
			if (row.get(column).equals(value))
				return row;
		return null;
	}

	private static String rows(List<Map<String, String>> rows) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : rows) {
			final List<String> fields = new ArrayList<>();
			for (Map.Entry<String, String> e : row.entrySet())
				fields.add(DispatchServer.json(e.getKey()) + ":" + DispatchServer.json(e.getValue()));
			items.add("{" + String.join(",", fields) + "}");
		}
		return "[" + String.join(",", items) + "]";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String s(long seconds) {
		return String.valueOf(seconds);
	}
}
