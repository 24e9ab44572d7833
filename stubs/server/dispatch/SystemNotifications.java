// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The system notifications (data/system_notifications.txt): the problems open for each driver, read
 * or not, and the actions of their buttons. GetSystemNotifications lists the open problems
 * (ProblemDto: Code, Name, Description, Criticality, Buttons [{Title, Url}]), each button's Url being
 * the command of its action; with unread=1 only those not read), GetSystemNotification gives one;
 * SetSystemNotificationsStatus sets their read state (problems: the app's SystemNotificationListBody,
 * {"problems": [{"code", "status" 1 read, 0 new}]}); SystemNotificationAction runs a button's action
 * and answers {"s", "m"}.
 */
class SystemNotifications {
	private static final Pattern PROBLEM = Pattern.compile("\\{\\s*\"code\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"status\"\\s*:\\s*(-?\\d+)\\s*}");

	private final DispatchServer server;
	/** callsign → code → the problem's row, in the data's order */
	private final Map<String, Map<String, Map<String, String>>> open = new LinkedHashMap<>();
	/** callsign → codes read */
	private final Map<String, List<String>> read = new LinkedHashMap<>();
	/** "code action" → the action's row */
	private final Map<String, Map<String, String>> actions = new LinkedHashMap<>();

	private SystemNotifications(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : rows("system_notifications"))
			open.computeIfAbsent(row.get("callsign"), c -> new LinkedHashMap<>()).put(row.get("code"), row);
		for (Map<String, String> row : rows("system_notification_actions"))
			actions.put(row.get("code") + " " + row.get("action"), row);
	}

	static void register(DispatchServer server) {
		final SystemNotifications n = new SystemNotifications(server);
		server.commands.put("GetSystemNotifications", n::list);
		server.commands.put("GetSystemNotification", n::one);
		server.commands.put("SetSystemNotificationsStatus", n::setStatus);
		server.commands.put("SystemNotificationAction", n::action);
	}

	private DispatchServer.Reply list(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		final boolean unread = "1".equals(r.args.get("unread"));
		for (Map<String, String> problem : problems(driver).values())
			if (!unread || !read(driver).contains(problem.get("code")))
				items.add(problem(problem));
		return ok("[" + String.join(",", items) + "]");
	}

	private DispatchServer.Reply one(DispatchServer.Request r, DispatchServer.Driver driver) {
		return ok(problem(find(r, driver)));
	}

	/** Each problem's status: 1 marks it read, 0 new again; all must be open. */
	private DispatchServer.Reply setStatus(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Matcher m = PROBLEM.matcher(DispatchServer.required(r, "problems"));
		final Map<String, Integer> statuses = new LinkedHashMap<>();
		while (m.find())
			statuses.put(m.group(1), Integer.parseInt(m.group(2)));
		for (Map.Entry<String, Integer> e : statuses.entrySet()) {
			if (!problems(driver).containsKey(e.getKey()))
				throw new IllegalArgumentException("no open notification " + e.getKey());
			if (e.getValue() != 0 && e.getValue() != 1)
				throw new IllegalArgumentException("status " + e.getValue());
		}
		for (Map.Entry<String, Integer> e : statuses.entrySet()) {
			read(driver).remove(e.getKey());
			if (e.getValue() == 1)
				read(driver).add(e.getKey());
		}
		return ok("");
	}

	/** A button's action: its problem is closed ("resolve") or marked read ("read"). */
	private DispatchServer.Reply action(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> problem = problems(driver).get(DispatchServer.required(r, "code"));
		final Map<String, String> action = actions.get(r.args.get("code") + " " + DispatchServer.required(r, "action"));
		if (problem == null)
			return ok("{\"s\":false,\"m\":\"This notification is no longer open\"}");
		if (action == null)
			throw new IllegalArgumentException("unknown action " + r.args.get("action"));
		if ("resolve".equals(action.get("result"))) {
			problems(driver).remove(problem.get("code"));
			read(driver).remove(problem.get("code"));
		} else if (!read(driver).contains(problem.get("code")))
			read(driver).add(problem.get("code"));
		return ok("{\"s\":true,\"m\":" + DispatchServer.json(action.get("message")) + "}");
	}

	private Map<String, String> find(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> problem = problems(driver).get(DispatchServer.required(r, "code"));
		if (problem == null)
			throw new IllegalArgumentException("no open notification " + r.args.get("code"));
		return problem;
	}

	private Map<String, Map<String, String>> problems(DispatchServer.Driver driver) {
		return open.computeIfAbsent(driver.callsign, c -> new LinkedHashMap<>());
	}

	private List<String> read(DispatchServer.Driver driver) {
		return this.read.computeIfAbsent(driver.callsign, c -> new ArrayList<>());
	}

	private static String problem(Map<String, String> row) {
		final List<String> buttons = new ArrayList<>();
		final String list = row.getOrDefault("buttons", "");
		if (!list.isEmpty())
			for (String button : list.split("\\|")) {
				final String[] parts = button.split("=", 2);
				buttons.add("{\"Title\":" + DispatchServer.json(parts[0]) + ",\"Url\":"
						+ DispatchServer.json("SystemNotificationAction?code=" + row.get("code") + "&action=" + parts[1]) + "}");
			}
		return "{\"Code\":" + DispatchServer.json(row.get("code")) + ",\"Name\":" + DispatchServer.json(row.get("name"))
				+ ",\"Description\":" + DispatchServer.json(row.get("description")) + ",\"Criticality\":"
				+ DispatchServer.json(row.get("criticality")) + ",\"Buttons\":[" + String.join(",", buttons) + "]}";
	}

	private List<Map<String, String>> rows(String section) {
		return server.tables.getOrDefault(section, new ArrayList<>());
	}

	private static DispatchServer.Reply ok(String body) {
		return new DispatchServer.Reply(200, body);
	}
}
