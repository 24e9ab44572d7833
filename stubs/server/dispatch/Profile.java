// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's profile of the newer profile screen (data/profile.txt;
 * com.priravik.screen.profile_impl): its rows and photo (DriverProfile), a phone changed only with
 * the code sent to the new number (ChangePhone, ConfirmPhone: the code is kept where a test reads
 * it, Profile.of(server).pendingCode(callsign), instead of an SMS gateway), the e-mail (ChangeEmail, an
 * invalid address refused), the profile confirmed (ConfirmProfile), the taxpayer number (ChangeInn,
 * 12 digits), the car (ProfileCars, ProfileCarSet: the cars of data/commissions.txt) and the
 * rating's details (ProfileRating).
 */
public class Profile {

	/** A phone change waiting for its code: the row's type, the new phone, the code sent. */
	private static class PhoneChange {
		final String callsign, type, phone, code;

		PhoneChange(String callsign, String type, String phone, String code) {
			this.callsign = callsign;
			this.type = type;
			this.phone = phone;
			this.code = code;
		}
	}

	private final DispatchServer server;
	/** callsign → the rows, in order */
	private final Map<String, List<Map<String, String>>> rows = new HashMap<>();
	private final Map<String, Map<String, String>> photos = new HashMap<>(), ratings = new HashMap<>();
	/** longCode → a phone change waiting for its code */
	private final Map<String, PhoneChange> changes = new HashMap<>();
	/** callsigns whose profile is confirmed */
	public final List<String> confirmed = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();

	private Profile(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : server.tables.get("profile_rows"))
			rows.computeIfAbsent(row.get("callsign"), k -> new ArrayList<>()).add(row);
		for (Map<String, String> row : server.tables.get("profile_photos")) {
			photos.put(row.get("callsign"), row);
			for (String file : new String[]{row.get("source"), row.get("preview")})
				try {
					server.files.put(file, java.nio.file.Files.readAllBytes(new java.io.File(server.data, file).toPath()));
				} catch (java.io.IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
		}
		for (Map<String, String> row : server.tables.get("profile_rating"))
			ratings.put(row.get("callsign"), row);
	}

	static void register(DispatchServer server) {
		final Profile p = new Profile(server);
		server.profile = p;
		server.commands.put("DriverProfile", p::profile);
		server.commands.put("ChangePhone", p::changePhone);
		server.commands.put("ConfirmPhone", p::confirmPhone);
		server.commands.put("ChangeEmail", p::changeEmail);
		server.commands.put("ConfirmProfile", p::confirmProfile);
		server.commands.put("ChangeInn", p::changeInn);
		server.commands.put("ProfileCars", p::cars);
		server.commands.put("ProfileCarSet", p::setCar);
		server.commands.put("ProfileRating", p::rating);
	}

	/** The part on the running server (for tests: the code sent for a phone change). */
	public static Profile of(DispatchServer server) {
		return server.profile;
	}

	/** The code sent for the driver's last phone change still waiting for it, or null. */
	public synchronized String pendingCode(String callsign) {
		String code = null;
		for (PhoneChange change : changes.values())
			if (change.callsign.equals(callsign))
				code = change.code;
		return code;
	}

	/** The subtitle of the driver's row of the type, or null. */
	public synchronized String valueOf(String callsign, String type) {
		final Map<String, String> row = row(callsign, type);
		return row == null ? null : row.get("subtitle");
	}

	private Map<String, String> row(String callsign, String type) {
		for (Map<String, String> row : rows.getOrDefault(callsign, new ArrayList<>()))
			if (row.get("type").equals(type))
				return row;
		return null;
	}

	private static DispatchServer.Reply status(boolean success, String message) {
		return new DispatchServer.Reply(200, "{\"s\":" + success + ",\"m\":" + DispatchServer.json(message) + "}");
	}

	private DispatchServer.Reply profile(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		synchronized (this) {
			for (Map<String, String> row : rows.getOrDefault(driver.callsign, new ArrayList<>()))
				items.add("{\"Kind\":" + DispatchServer.json(row.get("kind")) + ",\"Title\":" + DispatchServer.json(row.get("title"))
						+ ",\"SubTitle\":" + DispatchServer.json(row.get("subtitle")) + ",\"Type\":" + DispatchServer.json(row.get("type"))
						+ ",\"IsLogin\":" + "1".equals(row.get("login")) + ",\"Hint\":" + DispatchServer.json(row.get("hint")) + "}");
		}
		final Map<String, String> photo = photos.get(driver.callsign);
		final String photoJson = photo == null ? "null" : "{\"Source\":" + DispatchServer.json(server.url() + photo.get("source"))
				+ ",\"Preview\":" + DispatchServer.json(server.url() + photo.get("preview")) + ",\"IsValid\":" + "1".equals(photo.get("valid")) + "}";
		return new DispatchServer.Reply(200, "{\"s\":true,\"confirmed\":" + confirmed.contains(driver.callsign) + ",\"items\":["
				+ String.join(",", items) + "],\"photo\":" + photoJson + "}");
	}

	/** A new phone (digits, 9 to 15) for the row: a code is sent to it; the row changes once the code comes back. */
	private synchronized DispatchServer.Reply changePhone(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String type = DispatchServer.required(r, "type");
		final String phone = r.args.getOrDefault("phone", "").replaceAll("[^0-9]", "");
		if (row(driver.callsign, type) == null || !(type.equals("Driver_PhoneNumber") || type.equals("Driver_BankPhone")))
			return new DispatchServer.Reply(200, "{\"Message\":\"This phone cannot be changed\"}");
		if (phone.length() < 9 || phone.length() > 15)
			return new DispatchServer.Reply(200, "{\"Message\":\"Wrong phone number\"}");
		final String longCode = Long.toHexString(random.nextLong());
		final String code = String.format("%04d", random.nextInt(10000));
		changes.put(longCode, new PhoneChange(driver.callsign, type, phone, code));
		return new DispatchServer.Reply(200, "{\"LongCode\":" + DispatchServer.json(longCode) + ",\"Message\":"
				+ DispatchServer.json("A code has been sent to +" + phone) + "}");
	}

	private synchronized DispatchServer.Reply confirmPhone(DispatchServer.Request r, DispatchServer.Driver driver) {
		final PhoneChange change = changes.get(DispatchServer.required(r, "longCode"));
		if (change == null || !change.callsign.equals(driver.callsign))
			return status(false, "The code has expired, change the phone again");
		if (!change.code.equals(r.args.get("code")))
			return status(false, "Wrong code");
		changes.remove(r.args.get("longCode"));
		row(driver.callsign, change.type).put("subtitle", change.phone);
		return status(true, "The phone is changed");
	}

	private synchronized DispatchServer.Reply changeEmail(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String email = r.args.getOrDefault("email", "");
		final Map<String, String> row = row(driver.callsign, "Driver_Email");
		if (row == null)
			return status(false, "The e-mail cannot be changed");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return status(false, "Wrong e-mail");
		row.put("subtitle", email);
		return status(true, email.isEmpty() ? "The e-mail is removed" : "The e-mail is changed");
	}

	private synchronized DispatchServer.Reply confirmProfile(DispatchServer.Request r, DispatchServer.Driver driver) {
		if (!confirmed.contains(driver.callsign))
			confirmed.add(driver.callsign);
		return status(true, "Thank you, the profile is confirmed");
	}

	private synchronized DispatchServer.Reply changeInn(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String inn = r.args.getOrDefault("inn", "");
		final Map<String, String> row = row(driver.callsign, "Driver_Inn");
		if (row == null)
			return status(false, "The taxpayer number cannot be changed");
		if (!inn.matches("\\d{12}"))
			return status(false, "A taxpayer number has 12 digits");
		row.put("subtitle", inn);
		return status(true, "The taxpayer number is saved");
	}

	/** The driver's cars (data/commissions.txt), the one of the profile selected. */
	private synchronized DispatchServer.Reply cars(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> row = row(driver.callsign, "Driver_Car");
		final List<String> items = new ArrayList<>();
		for (Map<String, String> car : server.tables.getOrDefault("commission_cars", new ArrayList<>()))
			if (car.get("callsign").equals(driver.callsign))
				items.add("{\"id\":" + DispatchServer.json(car.get("id")) + ",\"title\":" + DispatchServer.json(car.get("title"))
						+ ",\"subtitle\":" + DispatchServer.json(car.get("subtitle"))
						+ ",\"selected\":" + (row != null && row.get("subtitle").equals(car.get("title") + ", " + car.get("subtitle"))) + "}");
		return new DispatchServer.Reply(200, "{\"s\":true,\"items\":[" + String.join(",", items) + "]}");
	}

	private synchronized DispatchServer.Reply setCar(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String id = DispatchServer.required(r, "id");
		final Map<String, String> row = row(driver.callsign, "Driver_Car");
		for (Map<String, String> car : server.tables.getOrDefault("commission_cars", new ArrayList<>()))
			if (car.get("callsign").equals(driver.callsign) && car.get("id").equals(id) && row != null) {
				row.put("subtitle", car.get("title") + ", " + car.get("subtitle"));
				return status(true, "The car is " + car.get("title"));
			}
		return status(false, "No such car");
	}

	private DispatchServer.Reply rating(DispatchServer.Request r, DispatchServer.Driver driver) {
		final Map<String, String> row = ratings.get(driver.callsign);
		return row == null ? status(false, "No rating yet") : new DispatchServer.Reply(200, "{\"s\":true,\"m\":" + DispatchServer.json(row.get("text")) + "}");
	}
}
