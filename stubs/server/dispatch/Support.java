// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Support (data/support.txt): the support screen's items (SupportItems), the social pages
 * (SocialPages), and the driver's feedback threads with the support service: the subjects
 * (FeedbackTypes), a new thread with its first message (CreateFeedback), a thread (Feedback), a
 * message to it (FeedbackMessage: not to a closed thread, nor empty), and the rating of an answer
 * (FeedbackRate: answers only, once). Each thread is its driver's own.
 */
public class Support {

	public static class Message {
		public long id;
		public boolean answer;
		public String date, alias, text, rating, order;
	}

	public static class Thread {
		public long id;
		public String callsign, type, order;
		public boolean closed;
		public final List<Message> messages = new ArrayList<>();
	}

	private final DispatchServer server;
	final Map<Long, Thread> threads = new LinkedHashMap<>();
	private long lastMessage;

	private Support(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : rows("feedback_threads")) {
			final Thread t = new Thread();
			t.id = Long.parseLong(row.get("id"));
			t.callsign = row.get("callsign");
			t.type = row.get("type");
			t.order = DispatchServer.emptyToNull(row.get("order"));
			t.closed = "1".equals(row.get("closed"));
			threads.put(t.id, t);
		}
		for (Map<String, String> row : rows("feedback_messages")) {
			final Message m = new Message();
			m.id = Long.parseLong(row.get("id"));
			m.answer = "1".equals(row.get("answer"));
			m.date = row.get("date");
			m.alias = row.get("alias");
			m.text = row.get("text");
			m.rating = DispatchServer.emptyToNull(row.get("rating"));
			threads.get(Long.parseLong(row.get("thread"))).messages.add(m);
			lastMessage = Math.max(lastMessage, m.id);
		}
	}

	/** The support part of the server, where a test reads the threads and answers as the support service. */
	public static Support of(DispatchServer server) {
		return server.support;
	}

	/** The driver's newest thread, or null. */
	public synchronized Thread newest(String callsign) {
		Thread newest = null;
		for (Thread t : threads.values())
			if (t.callsign.equals(callsign))
				newest = t;
		return newest;
	}

	/** The support service answers in the thread (what its operators do on the real server). */
	public void answer(long thread, String text) {
		synchronized (server) {
			final Message m = add(threads.get(thread), text, null);
			m.answer = true;
			m.alias = "Support";
		}
	}

	static void register(DispatchServer server) {
		final Support s = new Support(server);
		server.support = s;
		server.commands.put("SupportItems", s::items);
		server.commands.put("SocialPages", s::socialPages);
		server.commands.put("FeedbackTypes", s::types);
		server.commands.put("CreateFeedback", s::create);
		server.commands.put("Feedback", s::feedback);
		server.commands.put("FeedbackMessage", s::message);
		server.commands.put("FeedbackRate", s::rate);
	}

	private List<Map<String, String>> rows(String section) {
		return server.tables.getOrDefault(section, new ArrayList<>());
	}

	/** a link of the data, with {server} for this server's address */
	private String link(String value) {
		return value.replace("{server}", server.url());
	}

	/** [{Title, Subtitle, Type, Value}] */
	private DispatchServer.Reply items(DispatchServer.Request r, DispatchServer.Driver d) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : rows("support_items"))
			items.add("{\"Title\":" + DispatchServer.json(row.get("title")) + ",\"Subtitle\":" + DispatchServer.json(row.get("subtitle"))
					+ ",\"Type\":" + DispatchServer.json(row.get("type")) + ",\"Value\":" + DispatchServer.json(link(row.get("value"))) + "}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/** [{Title: the group, Pages: [{Id, Title, Icon, Url, External}]}], the groups in the order of the data */
	private DispatchServer.Reply socialPages(DispatchServer.Request r, DispatchServer.Driver d) {
		final Map<String, List<String>> groups = new LinkedHashMap<>();
		for (Map<String, String> row : rows("social_pages"))
			groups.computeIfAbsent(row.get("group"), k -> new ArrayList<>()).add("{\"Id\":" + row.get("id")
					+ ",\"Title\":" + DispatchServer.json(row.get("title")) + ",\"Icon\":" + DispatchServer.json(link(row.get("icon")))
					+ ",\"Url\":" + DispatchServer.json(link(row.get("url"))) + ",\"External\":" + row.get("external") + "}");
		final List<String> items = new ArrayList<>();
		for (Map.Entry<String, List<String>> g : groups.entrySet())
			items.add("{\"Title\":" + DispatchServer.json(g.getKey()) + ",\"Pages\":[" + String.join(",", g.getValue()) + "]}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/** {s: true, Types: [{Id, Name, Description, Prompts: [{Name, Url}]}], HelpUrl} */
	private DispatchServer.Reply types(DispatchServer.Request r, DispatchServer.Driver d) {
		final List<String> types = new ArrayList<>();
		for (Map<String, String> row : rows("feedback_types")) {
			final List<String> prompts = new ArrayList<>();
			for (String prompt : row.get("prompts").split(","))
				if (prompt.contains("|"))
					prompts.add("{\"Name\":" + DispatchServer.json(prompt.substring(0, prompt.indexOf('|')))
							+ ",\"Url\":" + DispatchServer.json(link(prompt.substring(prompt.indexOf('|') + 1))) + "}");
			types.add("{\"Id\":" + row.get("id") + ",\"Name\":" + DispatchServer.json(row.get("name"))
					+ ",\"Description\":" + DispatchServer.json(row.get("description")) + ",\"Prompts\":[" + String.join(",", prompts) + "]}");
		}
		return new DispatchServer.Reply(200, "{\"s\":true,\"Types\":[" + String.join(",", types) + "],\"HelpUrl\":"
				+ DispatchServer.json(link("{server}Page?name=help")) + "}");
	}

	private boolean isType(String id) {
		for (Map<String, String> row : rows("feedback_types"))
			if (row.get("id").equals(id))
				return true;
		return false;
	}

	/** A new thread of the driver on a subject (typeid), with its first message and the order it is about (orderid): {s: true, Id}. */
	private synchronized DispatchServer.Reply create(DispatchServer.Request r, DispatchServer.Driver d) {
		final String type = DispatchServer.required(r, "typeid");
		if (!isType(type))
			throw new IllegalArgumentException("no feedback type " + type);
		final String text = DispatchServer.required(r, "message").trim();
		if (text.isEmpty())
			throw new IllegalArgumentException("empty message");
		final Thread t = new Thread();
		t.id = threads.keySet().stream().mapToLong(Long::longValue).max().orElse(300) + 1;
		t.callsign = d.callsign;
		t.type = type;
		t.order = DispatchServer.emptyToNull(r.args.get("orderid"));
		threads.put(t.id, t);
		add(t, text, t.order);
		return new DispatchServer.Reply(200, "{\"s\":true,\"Id\":" + t.id + "}");
	}

	private Thread own(DispatchServer.Request r, DispatchServer.Driver d) {
		final Thread t = threads.get(Long.parseLong(DispatchServer.required(r, "id")));
		if (t == null || !t.callsign.equals(d.callsign))
			throw new IllegalArgumentException("no feedback " + r.args.get("id"));
		return t;
	}

	/** {s: true, Messages: [{Id, Content, Date, IsAnswer, Rating, Alias, Order}], Footer, Capabilities, IsClosed} */
	private synchronized DispatchServer.Reply feedback(DispatchServer.Request r, DispatchServer.Driver d) {
		final Thread t = own(r, d);
		final List<String> messages = new ArrayList<>();
		for (Message m : t.messages)
			messages.add("{\"Id\":" + m.id + ",\"Content\":" + DispatchServer.json(m.text) + ",\"Date\":" + DispatchServer.json(m.date)
					+ ",\"IsAnswer\":" + (m.answer ? 1 : 0) + ",\"Rating\":" + DispatchServer.json(m.rating)
					+ ",\"Alias\":" + DispatchServer.json(m.alias)
					+ (m.order == null ? "" : ",\"Order\":{\"Id\":" + m.order + ",\"DateCompleteInfo\":\"\",\"Addresses\":[]}") + "}");
		final String footer = t.closed ? "{\"Title\":\"The thread is closed\",\"Text\":\"Start a new one if you need more help\"}"
				: "{\"Title\":\"\",\"Text\":\"The support service answers within a day\"}";
		return new DispatchServer.Reply(200, "{\"s\":true,\"Messages\":[" + String.join(",", messages) + "],\"Footer\":" + footer
				+ ",\"Capabilities\":{\"CanPostRatingComment\":0,\"CanRating\":" + (t.closed ? 0 : 1) + "},\"IsClosed\":" + (t.closed ? 1 : 0) + "}");
	}

	/** The driver's message to a thread (message), about an order (orderid) if one is attached. */
	private synchronized DispatchServer.Reply message(DispatchServer.Request r, DispatchServer.Driver d) {
		final Thread t = own(r, d);
		if (t.closed)
			return new DispatchServer.Reply(200, "{\"s\":false,\"m\":\"The thread is closed\"}");
		final String text = DispatchServer.required(r, "message").trim();
		if (text.isEmpty())
			throw new IllegalArgumentException("empty message");
		add(t, text, DispatchServer.emptyToNull(r.args.get("orderid")));
		return new DispatchServer.Reply(200, "{\"s\":true}");
	}

	/** The driver's rating (Good or Bad) of an answer (message) of the thread, once. */
	private synchronized DispatchServer.Reply rate(DispatchServer.Request r, DispatchServer.Driver d) {
		final Thread t = own(r, d);
		final String rating = DispatchServer.required(r, "rating");
		if (!rating.equals("Good") && !rating.equals("Bad"))
			throw new IllegalArgumentException("rating " + rating);
		final long id = Long.parseLong(DispatchServer.required(r, "message"));
		for (Message m : t.messages)
			if (m.id == id) {
				if (!m.answer || m.rating != null || t.closed)
					return new DispatchServer.Reply(200, "{\"s\":false,\"m\":\"This answer cannot be rated\"}");
				m.rating = rating;
				return new DispatchServer.Reply(200, "{\"s\":true}");
			}
		throw new IllegalArgumentException("no message " + id);
	}

	private Message add(Thread t, String text, String order) {
		final Message m = new Message();
		m.id = ++lastMessage;
		m.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		m.alias = t.callsign;
		m.text = text;
		m.order = order;
		t.messages.add(m);
		return m;
	}
}
