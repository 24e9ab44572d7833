// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dispatch-server stand-in's commands for the settings: the offline map files (GetMapsFiles,
 * OfflineMaps for the newer screen, and the files themselves at "maps/…"), and the self-update
 * server the app's UpdateService asks ("update/package-info.php" and the package file). Files are
 * served with Range support.
 */
class Settings {

	/** when the files were last changed: at the server's start */
	static final String LAST_MODIFIED = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	static void register(DispatchServer server) throws IOException {
		final List<Map<String, String>> maps = server.tables.get("maps");
		for (Map<String, String> row : maps)
			server.files.put("maps/" + row.get("file"), Files.readAllBytes(new File(server.data, "maps/" + row.get("file")).toPath()));
		server.commands.put("GetMapsFiles", (r, driver) -> {
			final StringBuilder sb = new StringBuilder("[");
			for (Map<String, String> row : maps) {
				final byte[] bytes = server.files.get("maps/" + row.get("file"));
				sb.append(sb.length() > 1 ? "," : "").append("{\"MD5\":").append(DispatchServer.json(hex("MD5", bytes)))
						.append(",\"Name\":").append(DispatchServer.json(row.get("name")))
						.append(",\"FileName\":").append(DispatchServer.json(row.get("file")))
						.append(",\"Size\":").append(bytes.length)
						.append(",\"Url\":").append(DispatchServer.json(server.url() + "maps/" + row.get("file"))).append('}');
			}
			return new DispatchServer.Reply(200, sb.append(']').toString());
		});

		// the newer offline maps screen: the same files, in the newer reply form, with the region of
		// each map's city ("<city id>.mbtiles")
		server.commands.put("OfflineMaps", (r, driver) -> {
			final Map<String, String> regions = new HashMap<>();
			for (Map<String, String> city : server.tables.get("cities"))
				regions.put(city.get("id") + ".mbtiles", city.get("region"));
			final StringBuilder sb = new StringBuilder("{\"s\":true,\"Sources\":[");
			for (Map<String, String> row : maps) {
				final byte[] bytes = server.files.get("maps/" + row.get("file"));
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"MD5\":").append(DispatchServer.json(hex("MD5", bytes)))
						.append(",\"Name\":").append(DispatchServer.json(row.get("name")))
						.append(",\"RegionName\":").append(DispatchServer.json(regions.getOrDefault(row.get("file"), "")))
						.append(",\"FileName\":").append(DispatchServer.json(row.get("file")))
						.append(",\"Size\":").append(bytes.length)
						.append(",\"Url\":").append(DispatchServer.json(server.url() + "maps/" + row.get("file"))).append('}');
			}
			return new DispatchServer.Reply(200, sb.append("]}").toString());
		});

		// the update server: the package's bytes stand for its build, the same for each start
		final Map<String, Map<String, String>> packages = new HashMap<>();
		for (Map<String, String> row : server.tables.get("update")) {
			final byte[] bytes = new byte[Integer.parseInt(row.get("size"))];
			new Random(Long.parseLong(row.get("version_code"))).nextBytes(bytes);
			server.files.put("update/" + row.get("package") + "-" + row.get("version_code") + ".apk", bytes);
			packages.put(row.get("package"), row);
		}
		server.pages.put("update/package-info.php", (r, driver) -> {
			final Map<String, String> row = packages.get(DispatchServer.required(r, "name"));
			if (row == null)
				return new DispatchServer.Reply(404, "");
			final String file = row.get("package") + "-" + row.get("version_code") + ".apk";
			final byte[] bytes = server.files.get("update/" + file);
			return new DispatchServer.Reply(200, "{\"versionCode\":" + row.get("version_code")
					+ ",\"versionName\":" + DispatchServer.json(row.get("version_name"))
					+ ",\"minSdkVersion\":23,\"checksum\":" + DispatchServer.json(hex("SHA-1", bytes))
					+ ",\"signaturesChecksums\":" + DispatchServer.json(hex("SHA-1", HexFormat.of().parseHex(row.get("signer"))))
					+ ",\"filePath\":" + DispatchServer.json(file) + ",\"fileSize\":" + bytes.length
					+ ",\"lastModified\":" + DispatchServer.json(LAST_MODIFIED) + "}");
		});
	}

	/**
	 * The place of the driver (their city, whose offline map is "<place>.mbtiles") and its dispatch
	 * organization with its currency and the page of its main menu item, for the login reply.
	 */
	static String login(DispatchServer server, DispatchServer.Driver driver) {
		for (Map<String, String> row : server.tables.get("city_organizations"))
			if (row.get("city").equals(String.valueOf(driver.city)))
				return ",\"place\":" + driver.city + ",\"o\":" + DispatchServer.json(row.get("name"))
						+ ",\"c\":" + DispatchServer.json(row.get("currency")) + Account.menu(server, row.get("menu"));
		return ",\"place\":" + driver.city;
	}

	/** Sends a file, or the part of it a "Range: bytes=a-b" asks for (206). */
	static void send(DispatchServer server, HttpExchange exchange, String path, byte[] file) throws IOException {
		final String range = exchange.getRequestHeaders().getFirst("Range");
		final String since = exchange.getRequestHeaders().getFirst("If-Unmodified-Since");
		final Map<String, String> args = new HashMap<>();
		if (range != null)
			args.put("Range", range);
		server.requests.add(new DispatchServer.Request(path, args, ""));
		int status = 200, from = 0, to = file.length - 1;
		synchronized (server) {
			final Matcher m = range == null ? null : RANGE.matcher(range);
			if (since != null && !since.equals(LAST_MODIFIED)) {
				status = 412;
			} else if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty())
					to = Math.min(Integer.parseInt(m.group(2)), file.length - 1);
				status = from > to ? 416 : 206;
			} else if (m != null) {
				status = 416;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
		if (status == 206)
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		final int length = status == 200 || status == 206 ? to - from + 1 : 0;
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (length > 0)
				out.write(file, from, length);
		}
	}

	private static String hex(String algorithm, byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
