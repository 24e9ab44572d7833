// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Alarms (data/alarms.txt): a driver in danger starts the alarm button's countdown (PrePanic), then
 * raises the alarm (Panic on=1; on=0 calls it off). While it lasts, every position the driver's app
 * sends is kept as its track, and the poll tells the driver the alarm is on (STATUS panic 1). A new
 * alarm is posted to the city's chat as a panic message (Chat), from which other drivers follow it
 * with GetPanic(id): AlarmResponse {lat, lon, text} at its last position; text null once it is over.
 */
public class Alarms {

	public static class Alarm {
		public final String id, callsign, text;
		/** the positions sent while it lasted, oldest first: {lat, lon} */
		public final List<double[]> positions = new ArrayList<>();
		public boolean over;
		/** when the countdown was started (PrePanic), ms; 0 = raised without one */
		public long countdown;

		Alarm(String id, String callsign, String text) {
			this.id = id;
			this.callsign = callsign;
			this.text = text;
		}
	}

	/** callsign → when the driver started the countdown (PrePanic), ms */
	private final Map<String, Long> countdowns = new java.util.HashMap<>();
	private final DispatchServer server;

	private Alarms(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : server.tables.getOrDefault("alarms", new ArrayList<>())) {
			final Alarm a = new Alarm(row.get("id"), row.get("callsign"), row.get("text"));
			for (String p : row.get("positions").split("\\|")) {
				final String[] ll = p.split(",");
				a.positions.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
			}
			a.over = "1".equals(row.get("over"));
			server.alarms.put(a.id, a);
		}
	}

	static void register(DispatchServer server) {
		final Alarms a = new Alarms(server);
		server.commands.put("PrePanic", a::prePanic);
		server.commands.put("Panic", a::panic);
		server.commands.put("GetPanic", a::getPanic);
	}

	/** The driver's alarm that is on, or null. */
	private static Alarm of(DispatchServer server, String callsign) {
		for (Alarm a : server.alarms.values())
			if (!a.over && a.callsign.equals(callsign))
				return a;
		return null;
	}

	/** The poll's panic flag: "1" while the driver's own alarm is on. */
	static String panic(DispatchServer server, DispatchServer.Driver driver) {
		return of(server, driver.callsign) != null ? "1" : "0";
	}

	/** A position the driver's app sent: added to the track of their alarm, if one is on. */
	static void moved(DispatchServer server, DispatchServer.Driver driver) {
		final Alarm a = of(server, driver.callsign);
		if (a != null && driver.lat != 0) {
			final double[] last = a.positions.isEmpty() ? null : a.positions.get(a.positions.size() - 1);
			if (last == null || last[0] != driver.lat || last[1] != driver.lon)
				a.positions.add(new double[]{driver.lat, driver.lon});
		}
	}

	private DispatchServer.Reply prePanic(DispatchServer.Request r, DispatchServer.Driver driver) {
		countdowns.put(driver.callsign, System.currentTimeMillis());
		return new DispatchServer.Reply(200, "");
	}

	private DispatchServer.Reply panic(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String on = DispatchServer.required(r, "on");
		Alarm a = of(server, driver.callsign);
		if ("0".equals(on)) {
			if (a == null)
				return new DispatchServer.Reply(200, "No alarm is on");
			a.over = true;
			return new DispatchServer.Reply(200, "The alarm is called off");
		}
		if (!"1".equals(on))
			throw new IllegalArgumentException("on " + on);
		if (a == null) {
			if (driver.lat == 0)
				return new DispatchServer.Reply(200, "Your position is not known: turn on GPS");
			a = new Alarm(String.valueOf(7001 + server.alarms.size()), driver.callsign, "ALARM! Driver " + driver.callsign + " needs help");
			final Long countdown = countdowns.remove(driver.callsign);
			a.countdown = countdown == null ? 0 : countdown;
			server.alarms.put(a.id, a);
			moved(server, driver);
			server.chat.panic(driver, a);
		}
		return new DispatchServer.Reply(200, "The alarm is on: the dispatcher and the drivers nearby see where you are");
	}

	private DispatchServer.Reply getPanic(DispatchServer.Request r, DispatchServer.Driver driver) {
		// the old app names the alarm "id", the newer chat screen "ID"
		final String id = DispatchServer.required(r, r.args.containsKey("ID") ? "ID" : "id");
		final Alarm a = server.alarms.get(id);
		if (a == null)
			throw new IllegalArgumentException("unknown alarm " + id);
		final double[] at = a.positions.get(a.positions.size() - 1);
		return new DispatchServer.Reply(200, String.format(Locale.ROOT, "{\"lat\":%s,\"lon\":%s,\"text\":%s,\"status\":\"%s\"}",
				at[0], at[1], DispatchServer.json(a.over ? null : a.text), a.over ? 0 : 1));
	}
}
