// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat (data/chat.txt): the channels of the driver's city and their messages (GetChatChannels,
 * ChatMessagesEx: only those newer than the last one the app has, newest first; PostMessage), the
 * dispatcher's announcements and who has read them (GetAdmMessageList, GetAdmMessageEx; the unread
 * count goes out with the Upd poll), the push messages sent to the drivers, which the app confirms
 * (ConfirmPushMessage), and the push token each driver's app registers (SetPushToken).
 * A new alarm (Alarms) is announced by a panic message in the common channels of its city.
 * A driver with a chat ban may read but not write in the common channels (one-character ids).
 * The newer chat asks for its channel list with unread counts (ChatChannels); a driver's own order
 * has its chat with the dispatcher ("order-" and the order's id); PostMessage may carry the
 * driver's position (lat, lon), sent back with the message.
 */
public class Chat {

	private static class Message {
		int id;
		String channel, callsign, nickname, to, date, text, panic;
		boolean adm;
		/** where the driver was when sending it (PostMessage's lat/lon), or null */
		String lat, lon;
	}

	private static class Announcement {
		String id, title, date, text;
		final Set<String> readBy = new HashSet<>();
	}

	private final DispatchServer server;
	private final Map<String, Map<String, String>> channels = new LinkedHashMap<>();
	private final Map<String, String> nicknames = new HashMap<>();
	private final Set<String> banned = new HashSet<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, Announcement> announcements = new LinkedHashMap<>();
	/** push messages by id: their row, and "confirmed" once the app has confirmed them */
	private final Map<String, Map<String, String>> pushes = new HashMap<>();
	/** callsign → channel → the newest message the driver's app has read there (ChatMessagesEx); a channel in it is opened */
	private final Map<String, Map<String, Integer>> read = new HashMap<>();
	/** callsign → push token of the driver's app */
	final Map<String, String> pushTokens = new HashMap<>();

	private Chat(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : rows("chat_channels"))
			channels.put(row.get("id"), row);
		for (Map<String, String> row : rows("chat_drivers")) {
			nicknames.put(row.get("callsign"), row.get("nickname"));
			if ("1".equals(row.get("ban")))
				banned.add(row.get("callsign"));
		}
		for (Map<String, String> row : rows("chat_messages")) {
			final Message m = new Message();
			m.id = Integer.parseInt(row.get("id"));
			m.channel = row.get("channel");
			m.callsign = row.get("callsign");
			m.nickname = row.get("nickname");
			m.to = DispatchServer.emptyToNull(row.get("to"));
			m.date = row.get("date");
			m.text = row.get("text");
			m.panic = DispatchServer.emptyToNull(row.get("panic"));
			m.adm = "1".equals(row.get("adm"));
			messages.add(m);
		}
		for (Map<String, String> row : rows("announcements")) {
			final Announcement a = new Announcement();
			a.id = row.get("id");
			a.title = row.get("title");
			a.date = row.get("date");
			a.text = row.get("text");
			for (String callsign : row.get("read_by").split(","))
				if (!callsign.isEmpty())
					a.readBy.add(callsign);
			announcements.put(a.id, a);
		}
		for (Map<String, String> row : rows("push_messages"))
			pushes.put(row.get("id"), new HashMap<>(row));
		for (DispatchServer.Driver d : server.drivers.values()) {
			d.chatBan = banned.contains(d.callsign);
			countUnread(d);
		}
	}

	public static Chat of(DispatchServer server) {
		return server.chat;
	}

	/** A message written by a driver (or the dispatcher, "D") to a channel or an order's chat ("order-" and its id), as a test writes it. */
	public void write(String channel, String callsign, String text) {
		synchronized (server) {
			add(channel, callsign, null, text).adm = !server.drivers.containsKey(callsign);
		}
	}

	static void register(DispatchServer server) {
		final Chat chat = new Chat(server);
		server.chat = chat;
		server.commands.put("GetChatChannels", (r, d) -> chat.channels(d));
		server.commands.put("ChatMessagesEx", chat::messages);
		server.commands.put("ChatChannels", (r, d) -> chat.channelList(d));
		server.commands.put("PostMessage", chat::post);
		server.commands.put("GetAdmMessageList", (r, d) -> chat.announcements(d));
		server.commands.put("GetAdmMessageEx", chat::announcement);
		server.commands.put("ConfirmPushMessage", chat::confirm);
		server.commands.put("SetPushToken", (r, d) -> {
			chat.pushTokens.put(d.callsign, DispatchServer.required(r, "push"));
			return new DispatchServer.Reply(200, "");
		});
	}

	private List<Map<String, String>> rows(String section) {
		return server.tables.getOrDefault(section, new ArrayList<>());
	}

	private Map<String, String> channel(String id, DispatchServer.Driver driver) {
		// an order's chat ("order-" and its id): the driver's own order only, the dispatcher on the other side
		if (id.startsWith("order-")) {
			final DispatchServer.Order order = server.orders.get(id.substring(6));
			if (order == null || !driver.callsign.equals(order.driver))
				throw new IllegalArgumentException("no order chat " + id);
			final Map<String, String> chat = new HashMap<>();
			chat.put("id", id);
			chat.put("name", "Order " + order.id);
			chat.put("city", "");
			return chat;
		}
		final Map<String, String> channel = channels.get(id);
		if (channel == null || !(channel.get("city").isEmpty() || channel.get("city").equals(String.valueOf(driver.city))))
			throw new IllegalArgumentException("no channel " + id);
		return channel;
	}

	/** The channels of the driver's city: [{k: id, v: name}]. */
	private DispatchServer.Reply channels(DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> c : channels.values())
			if (c.get("city").isEmpty() || c.get("city").equals(String.valueOf(driver.city)))
				items.add("{\"k\":" + DispatchServer.json(c.get("id")) + ",\"v\":" + DispatchServer.json(c.get("name")) + "}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/**
	 * The newer chat's channel list: the channels of the driver's city ([{id, title, type "0", opened
	 * "1"/"0", unread: the messages of others after the newest the driver has read}]), then the
	 * announcements ("news", unread: those not read).
	 */
	private DispatchServer.Reply channelList(DispatchServer.Driver driver) {
		final Map<String, Integer> mine = read.getOrDefault(driver.callsign, new HashMap<>());
		final List<String> items = new ArrayList<>();
		for (Map<String, String> c : channels.values())
			if (c.get("city").isEmpty() || c.get("city").equals(String.valueOf(driver.city))) {
				final String id = c.get("id");
				final int last = mine.getOrDefault(id, 0);
				int unread = 0;
				for (Message m : messages)
					if (m.channel.equals(id) && m.id > last && !driver.callsign.equals(m.callsign))
						unread++;
				items.add("{\"id\":" + DispatchServer.json(id) + ",\"title\":" + DispatchServer.json(c.get("name"))
						+ ",\"type\":\"0\",\"opened\":\"" + (mine.containsKey(id) ? 1 : 0) + "\",\"unread\":" + unread + "}");
			}
		items.add("{\"id\":\"news\",\"title\":\"\",\"type\":\"\",\"opened\":\"1\",\"unread\":" + driver.unreadAnnouncements + "}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/** The messages of a channel newer than "last" (the latest 50 when last is 0), newest first; the driver has read them. */
	private DispatchServer.Reply messages(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = channel(DispatchServer.required(r, "channel"), driver).get("id");
		final int last = Integer.parseInt(DispatchServer.required(r, "last"));
		final List<String> items = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0 && items.size() < 50; i--) {
			final Message m = messages.get(i);
			if (m.id <= last)
				break;
			if (m.channel.equals(id))
				items.add(json(m));
		}
		if (!messages.isEmpty())
			read.computeIfAbsent(driver.callsign, k -> new HashMap<>()).merge(id, messages.get(messages.size() - 1).id, Math::max);
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	private String json(Message m) {
		final DispatchServer.Driver sender = server.drivers.get(m.callsign);
		final DispatchServer.City city = sender == null ? null : server.cities.get(sender.city);
		return "{\"i\":" + m.id + ",\"m\":" + DispatchServer.json(m.text) + ",\"a\":" + m.adm
				+ ",\"d\":" + DispatchServer.json(m.date) + ",\"n\":" + DispatchServer.json(m.nickname)
				+ ",\"c\":" + DispatchServer.json(m.callsign) + ",\"to\":" + DispatchServer.json(m.to)
				+ ",\"city\":" + DispatchServer.json(city == null ? null : city.name)
				+ ",\"panic\":" + DispatchServer.json(m.panic)
				+ (m.lat == null ? "" : ",\"lat\":" + Double.parseDouble(m.lat) + ",\"lon\":" + Double.parseDouble(m.lon)) + "}";
	}

	/** A message of the driver to a channel, addressed to another driver (to) or to all. */
	private DispatchServer.Reply post(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = channel(DispatchServer.required(r, "channel"), driver).get("id");
		final String text = DispatchServer.required(r, "text").trim();
		if (driver.chatBan && id.length() <= 1)
			return new DispatchServer.Reply(403, "You may not write in the common chat");
		final String to = DispatchServer.emptyToNull(r.args.get("to"));
		if (to != null && !server.drivers.containsKey(to))
			throw new IllegalArgumentException("no driver " + to);
		final Message m = add(id, driver.callsign, to, text);
		if (r.args.get("lat") != null && r.args.get("lon") != null) {
			m.lat = String.valueOf(Double.parseDouble(r.args.get("lat")));
			m.lon = String.valueOf(Double.parseDouble(r.args.get("lon")));
		}
		return new DispatchServer.Reply(200, String.valueOf(m.id));
	}

	/** A new alarm: its panic message goes to the common channels of the driver's city, where other drivers open it. */
	void panic(DispatchServer.Driver driver, Alarms.Alarm alarm) {
		for (Map<String, String> c : channels.values())
			if (c.get("id").length() <= 1 && c.get("city").equals(String.valueOf(driver.city)))
				add(c.get("id"), driver.callsign, null, alarm.text).panic = alarm.id;
	}

	private Message add(String channel, String callsign, String to, String text) {
		final Message m = new Message();
		m.id = messages.isEmpty() ? 1 : messages.get(messages.size() - 1).id + 1;
		m.channel = channel;
		m.callsign = callsign;
		m.nickname = nicknames.getOrDefault(callsign, "");
		m.to = to;
		m.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		m.text = text;
		messages.add(m);
		return m;
	}

	/** The announcements, newest first: [{k: id, v: title, d: "0" unread / "1" read}]. */
	private DispatchServer.Reply announcements(DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Announcement a : announcements.values())
			items.add(0, "{\"k\":" + DispatchServer.json(a.id) + ",\"v\":" + DispatchServer.json(a.title)
					+ ",\"d\":\"" + (a.readBy.contains(driver.callsign) ? 1 : 0) + "\"}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/** One announcement: {k: id, v: text, d: date}; the driver has read it from now on. */
	private DispatchServer.Reply announcement(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Announcement a = announcements.get(DispatchServer.required(r, "id"));
		if (a == null)
			throw new IllegalArgumentException("no announcement " + r.args.get("id"));
		a.readBy.add(driver.callsign);
		countUnread(driver);
		return new DispatchServer.Reply(200, "{\"k\":" + DispatchServer.json(a.id) + ",\"v\":" + DispatchServer.json(a.text)
				+ ",\"d\":" + DispatchServer.json(a.date) + "}");
	}

	private void countUnread(DispatchServer.Driver driver) {
		driver.unreadAnnouncements = 0;
		for (Announcement a : announcements.values())
			if (!a.readBy.contains(driver.callsign))
				driver.unreadAnnouncements++;
	}

	/** The app has shown a push message sent to this driver. */
	private DispatchServer.Reply confirm(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> push = pushes.get(DispatchServer.required(r, "id"));
		if (push == null || !push.get("callsign").equals(driver.callsign))
			throw new IllegalArgumentException("no push message " + r.args.get("id"));
		push.put("confirmed", "1");
		return new DispatchServer.Reply(200, "Confirmed");
	}
}
