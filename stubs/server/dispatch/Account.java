// Part of the dispatch-server stand-in (see DispatchServer.java): the commands of one part of the app.
package dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The drivers' accounts (data/account.txt): the profile (DriverInfo), adding funds by the payment
 * methods and bound cards (GetAccountPayments, AddFunds, DeleteBinding), money sent to another
 * driver (MoneyTransfer), shift tariffs and their purchase (GetSmenaTariffs, BuySmena), the pages
 * the app opens (Page; their links are the app's commands) and SendAction, by which an agreement page
 * is accepted.
 * The billing provider is not rebuilt: its stand-in is the page Pay?id={guid}, and a payment stays
 * unpaid; the account is credited only once a payment is paid.
 */
public class Account {

	/** the scheme of the links by which a page commands the app (WebViewActivity) */
	private static final String APP = "taxseedriver:";

	/** A payment of AddFunds at the billing provider. */
	public static class Payment {
		public final String id, callsign, method;
		public final double sum;
		/** set by the billing provider when the payment is confirmed */
		public boolean paid;
		boolean credited;

		Payment(String id, String callsign, String method, double sum) {
			this.id = id;
			this.callsign = callsign;
			this.method = method;
			this.sum = sum;
		}
	}

	private final DispatchServer server;
	private final Map<String, Map<String, String>> accounts = new HashMap<>();
	/** callsign → rows of the profile, payment methods */
	private final Map<String, List<Map<String, String>>> profile = new HashMap<>(), methods = new HashMap<>();
	private final List<Map<String, String>> tariffs;
	private final Map<String, Map<String, String>> pages = new HashMap<>();

	private Account(DispatchServer server) {
		this.server = server;
		for (Map<String, String> row : server.tables.get("accounts")) {
			accounts.put(row.get("callsign"), row);
			final DispatchServer.Driver driver = server.drivers.get(row.get("callsign"));
			driver.buySmena = "1".equals(row.get("buy_shift"));
			if (!row.get("agreement").isEmpty())
				driver.agreement = "Page?name=" + row.get("agreement");
		}
		for (Map<String, String> row : server.tables.get("profile"))
			profile.computeIfAbsent(row.get("callsign"), k -> new ArrayList<>()).add(row);
		for (Map<String, String> row : server.tables.get("payments"))
			methods.computeIfAbsent(row.get("callsign"), k -> new ArrayList<>()).add(row);
		tariffs = server.tables.get("tariffs");
		for (Map<String, String> row : server.tables.get("pages"))
			pages.put(row.get("name"), row);
	}

	static void register(DispatchServer server) {
		final Account a = new Account(server);
		server.commands.put("DriverInfo", a::driverInfo);
		server.commands.put("GetAccountPayments", a::accountPayments);
		server.commands.put("AddFunds", a::addFunds);
		server.commands.put("DeleteBinding", a::deleteBinding);
		server.commands.put("MoneyTransfer", a::moneyTransfer);
		server.commands.put("MoneyTransferToDriver", a::moneyTransferToDriver);
		server.commands.put("TransferOrganizations", a::transferOrganizations);
		server.commands.put("GetSmenaTariffs", a::smenaTariffs);
		server.commands.put("BuySmena", a::buySmena);
		server.commands.put("SendAction", a::sendAction);
		server.pages.put("Page", a::page);
		server.pages.put("Pay", a::pay);
	}

	/** [0] callsign, [1] account (s "1": funds may be added), [2] balance, then the profile rows (d = page). */
	private DispatchServer.Reply driverInfo(DispatchServer.Request r, DispatchServer.Driver driver) {
		settle();
		final Map<String, String> account = accounts.getOrDefault(driver.callsign, new HashMap<>());
		final List<String> items = new ArrayList<>();
		items.add(item("k", "Callsign", "v", driver.callsign));
		items.add(item("k", "Account", "v", account.get("account"), "s", account.getOrDefault("add_funds", "0")));
		items.add(item("k", "Balance", "v", DispatchServer.money(driver.balance)));
		for (Map<String, String> row : profile.getOrDefault(driver.callsign, new ArrayList<>()))
			items.add(item("k", row.get("key"), "v", row.get("value"), "d", pageUrl(row.get("page"))));
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/** The payment methods (d "1": a bound card that may be unbound) and the "url" link (d = page). */
	private DispatchServer.Reply accountPayments(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : methods.getOrDefault(driver.callsign, new ArrayList<>()))
			items.add(item("k", row.get("key"), "v", row.get("name"),
					"d", "url".equals(row.get("key")) ? pageUrl(row.get("page")) : row.get("bound")));
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	/**
	 * A payment of sum by the named method (none: the first, as the app shows it checked), once per
	 * guid: s "1" and its page at the billing provider in d.
	 */
	private DispatchServer.Reply addFunds(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String guid = DispatchServer.required(r, "guid");
		final double sum = sum(DispatchServer.required(r, "sum"));
		if (!"1".equals(accounts.getOrDefault(driver.callsign, new HashMap<>()).get("add_funds")))
			return new DispatchServer.Reply(200, item("s", "0", "v", "Funds cannot be added to this account"));
		if (sum <= 0)
			return new DispatchServer.Reply(200, item("s", "0", "v", "Wrong sum"));
		Map<String, String> method = null;
		for (Map<String, String> row : methods.getOrDefault(driver.callsign, new ArrayList<>()))
			if (!"url".equals(row.get("key")) && (method == null && r.args.get("payment") == null || row.get("key").equals(r.args.get("payment"))))
				method = row;
		if (method == null)
			return new DispatchServer.Reply(200, item("s", "0", "v", "Unknown payment method"));
		Payment payment = server.payments.get(guid);
		if (payment == null)
			server.payments.put(guid, payment = new Payment(guid, driver.callsign, method.get("name"), sum));
		return new DispatchServer.Reply(200, item("s", "1", "d", server.url() + "Pay?id=" + guid,
				"v", "Payment of " + DispatchServer.money(payment.sum) + " by " + payment.method));
	}

	private DispatchServer.Reply deleteBinding(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String key = DispatchServer.required(r, "key");
		for (Iterator<Map<String, String>> i = methods.getOrDefault(driver.callsign, new ArrayList<>()).iterator(); i.hasNext(); ) {
			final Map<String, String> row = i.next();
			if (key.equals(row.get("key")) && "1".equals(row.get("bound"))) {
				i.remove();
				return new DispatchServer.Reply(200, "{\"s\":true,\"m\":" + DispatchServer.json(row.get("name") + " is unbound") + "}");
			}
		}
		return new DispatchServer.Reply(200, "{\"s\":false,\"m\":\"No such card\"}");
	}

	private DispatchServer.Reply moneyTransfer(DispatchServer.Request r, DispatchServer.Driver driver) {
		final DispatchServer.Driver to = server.drivers.get(DispatchServer.required(r, "callsign"));
		final double sum = sum(DispatchServer.required(r, "sum"));
		if (to == null)
			return new DispatchServer.Reply(200, "Callsign " + r.args.get("callsign") + " is not registered");
		if (to == driver)
			return new DispatchServer.Reply(200, "You cannot send money to yourself");
		if (sum <= 0)
			return new DispatchServer.Reply(200, "Wrong sum");
		if (driver.balance < sum)
			return new DispatchServer.Reply(200, "Not enough money: the balance is " + DispatchServer.money(driver.balance));
		driver.balance -= sum;
		to.balance += sum;
		return new DispatchServer.Reply(200, DispatchServer.money(sum) + " sent to callsign " + to.callsign + ", the balance is " + DispatchServer.money(driver.balance));
	}

	/** The organizations (data/transfers.txt) the driver may send money to another driver from: id, name, and the driver's balance. */
	private DispatchServer.Reply transferOrganizations(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : server.tables.getOrDefault("transfer_organizations", new ArrayList<>()))
			if (row.get("callsign").equals(driver.callsign))
				items.add("{\"id\":" + DispatchServer.json(row.get("id")) + ",\"name\":" + DispatchServer.json(row.get("name"))
						+ ",\"balance\":" + DispatchServer.json(DispatchServer.money(driver.balance)) + "}");
		return new DispatchServer.Reply(200, "{\"s\":true,\"organizations\":[" + String.join(",", items) + "]}");
	}

	/**
	 * The newer screen's MoneyTransfer (MoneyTransferToDriverActivity), from the account of one of the
	 * driver's organizations: the same transfer, answered {s, m}; s: the money has left the balance.
	 */
	private DispatchServer.Reply moneyTransferToDriver(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String organization = DispatchServer.required(r, "organization");
		boolean member = false;
		for (Map<String, String> row : server.tables.getOrDefault("transfer_organizations", new ArrayList<>()))
			member |= row.get("callsign").equals(driver.callsign) && row.get("id").equals(organization);
		if (!member)
			return new DispatchServer.Reply(200, "{\"s\":false,\"m\":\"You do not work for this organization\"}");
		final double before = driver.balance;
		final DispatchServer.Reply reply = moneyTransfer(r, driver);
		return new DispatchServer.Reply(200, "{\"s\":" + (driver.balance < before) + ",\"m\":" + DispatchServer.json(reply.body) + "}");
	}

	/** The tariffs of the driver's city: k id, v name, price. */
	private DispatchServer.Reply smenaTariffs(DispatchServer.Request r, DispatchServer.Driver driver) {
		final List<String> items = new ArrayList<>();
		for (Map<String, String> row : tariffs)
			if (row.get("city").equals(String.valueOf(driver.city)))
				items.add("{\"k\":" + DispatchServer.json(row.get("id")) + ",\"v\":" + DispatchServer.json(row.get("name"))
						+ ",\"price\":" + Integer.parseInt(row.get("price")) + "}");
		return new DispatchServer.Reply(200, "[" + String.join(",", items) + "]");
	}

	private DispatchServer.Reply buySmena(DispatchServer.Request r, DispatchServer.Driver driver) {
		final String key = DispatchServer.required(r, "key");
		if (!driver.buySmena)
			return new DispatchServer.Reply(200, "Shifts cannot be bought on this account");
		for (Map<String, String> row : tariffs)
			if (row.get("id").equals(key) && row.get("city").equals(String.valueOf(driver.city))) {
				final int price = Integer.parseInt(row.get("price"));
				if (driver.balance < price)
					return new DispatchServer.Reply(200, "Not enough money: the balance is " + DispatchServer.money(driver.balance));
				driver.balance -= price;
				return new DispatchServer.Reply(200, row.get("name") + " is bought, the balance is " + DispatchServer.money(driver.balance));
			}
		return new DispatchServer.Reply(200, "No such shift tariff");
	}

	/** The action a page sends: "agreement" accepts the pending agreement. */
	private DispatchServer.Reply sendAction(DispatchServer.Request r, DispatchServer.Driver driver) {
		if (!"agreement".equals(DispatchServer.required(r, "data")))
			throw new IllegalArgumentException("unknown action " + r.args.get("data"));
		if (driver.agreement == null)
			return new DispatchServer.Reply(200, "The agreement was accepted before");
		driver.agreement = null;
		return new DispatchServer.Reply(200, "The agreement is accepted");
	}

	private DispatchServer.Reply page(DispatchServer.Request r, DispatchServer.Driver none) {
		final Map<String, String> page = pages.get(DispatchServer.required(r, "name"));
		if (page == null)
			return new DispatchServer.Reply(404, "no page " + r.args.get("name"));
		final StringBuilder links = new StringBuilder();
		for (String link : page.get("links").split("\\|"))
			if (!link.isEmpty())
				links.append("<p><a href=\"").append(APP).append(link.substring(link.indexOf('=') + 1)).append("\">")
						.append(escape(link.substring(0, link.indexOf('=')))).append("</a></p>");
		return new DispatchServer.Reply(200, html(page.get("title"), page.get("text"), links.toString()));
	}

	/** The page of the main menu (uri) and its title (umi) for the login reply; none for an empty name. */
	static String menu(DispatchServer server, String name) {
		for (Map<String, String> page : server.tables.get("pages"))
			if (page.get("name").equals(name))
				return ",\"uri\":" + DispatchServer.json(server.url() + "Page?name=" + name) + ",\"umi\":" + DispatchServer.json(page.get("title"));
		return "";
	}

	/** The billing provider's page of a payment: its state, which stays UNPAID. */
	private DispatchServer.Reply pay(DispatchServer.Request r, DispatchServer.Driver none) {
		final Payment payment = server.payments.get(DispatchServer.required(r, "id"));
		if (payment == null)
			return new DispatchServer.Reply(404, "no payment " + r.args.get("id"));
		settle();
		return new DispatchServer.Reply(200, html("Payment " + payment.id, DispatchServer.money(payment.sum) + " by " + payment.method
				+ " for callsign " + payment.callsign + ": " + (payment.paid ? "PAID" : "UNPAID"), ""));
	}

	/** Credits each paid payment to its driver, once. */
	private void settle() {
		for (Payment payment : server.payments.values())
			if (payment.paid && !payment.credited) {
				payment.credited = true;
				server.drivers.get(payment.callsign).balance += payment.sum;
			}
	}

	private String pageUrl(String page) {
		return page == null || page.isEmpty() ? null : server.url() + "Page?name=" + page;
	}

	private static double sum(String text) {
		try {
			return Math.round(Double.parseDouble(text.replace(',', '.')) * 100) / 100.0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A JSON object of the given name/value pairs; null values are left out. */
	private static String item(String... pairs) {
		final StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				sb.append(sb.length() > 1 ? "," : "").append(DispatchServer.json(pairs[i])).append(':').append(DispatchServer.json(pairs[i + 1]));
		return sb.append('}').toString();
	}

	private static String html(String title, String text, String links) {
		return "<html><head><title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>"
				+ escape(text) + "</p>" + links + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
